// Stand-in for the ByteDance AppLog SDK used in builds and tests: accepts the events and sends nothing; not
// shipped with the product.
package com.ss.android.common.lib;

/**
 * AppLog events. Nothing is sent anywhere.
 */
public class EventUtils {

    public static void setRegister(String type, boolean isSuccess) {
    }

    public static void setPurchase(String contentType, String contentName, String contentId,
                                   int contentNumber, String paymentChannel, String currency,
                                   boolean isSuccess, int currencyAmount) {
    }
}
