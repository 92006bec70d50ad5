// Stand-in for the store's ad SDK splash request parameters; the stand-in's ads are plain, so it
// keeps none of them.
package com.heytap.msp.mobad.api.params;

public class SplashAdParams {
    public static class Builder {
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDesc(String desc) {
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams();
        }
    }
}
