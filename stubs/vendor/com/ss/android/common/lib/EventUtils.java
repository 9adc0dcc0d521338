// Stand-in for the ByteDance AppLog SDK used in builds and tests: records the events in memory, no I/O; not
// shipped with the product.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * AppLog events. Each call is recorded in order; the getters let a test read them.
 */
public class EventUtils {

    /** One recorded register event. */
    public static class Register {
        public final String type;
        public final boolean isSuccess;

        Register(String type, boolean isSuccess) {
            this.type = type;
            this.isSuccess = isSuccess;
        }
    }

    /** One recorded purchase event. */
    public static class Purchase {
        public final String contentType;
        public final String contentName;
        public final String contentId;
        public final int contentNumber;
        public final String paymentChannel;
        public final String currency;
        public final boolean isSuccess;
        public final int currencyAmount;

        Purchase(String contentType, String contentName, String contentId, int contentNumber,
                 String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
            this.contentType = contentType;
            this.contentName = contentName;
            this.contentId = contentId;
            this.contentNumber = contentNumber;
            this.paymentChannel = paymentChannel;
            this.currency = currency;
            this.isSuccess = isSuccess;
            this.currencyAmount = currencyAmount;
        }
    }

    private static final List<Register> registers = new ArrayList<Register>();
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    public static synchronized void setRegister(String type, boolean isSuccess) {
        registers.add(new Register(type, isSuccess));
    }

    public static synchronized void setPurchase(String contentType, String contentName, String contentId,
                                                int contentNumber, String paymentChannel, String currency,
                                                boolean isSuccess, int currencyAmount) {
        purchases.add(new Purchase(contentType, contentName, contentId, contentNumber, paymentChannel,
                currency, isSuccess, currencyAmount));
    }

    /** The register events recorded so far, oldest first. */
    public static synchronized List<Register> getRegisters() {
        return new ArrayList<Register>(registers);
    }

    /** The purchase events recorded so far, oldest first. */
    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
