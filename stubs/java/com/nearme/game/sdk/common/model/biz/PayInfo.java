// Stand-in for the store's game SDK payment request.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private final String order;
    private final String attach;
    private final int amount;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private boolean useCachedChannel;
    private int type;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setUseCachedChannel(boolean useCachedChannel) {
        this.useCachedChannel = useCachedChannel;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "order=" + order + " attach=" + attach + " amount=" + amount + " name=" + productName
                + " desc=" + productDesc + " callback=" + callbackUrl + " cached=" + useCachedChannel
                + " type=" + type;
    }
}
