/*
 * Declares one public class with no fields, methods or behavior.
 */
package com.bytedance.a.a

public class ExternalSynthetic0 {
}
