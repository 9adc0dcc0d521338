package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.buy.product.BaseBuy;
import prj.iyinghun.platform.sdk.buy.product.H5Buy;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;

/**
 * Creates a new payer for each payment; every buy type goes through the H5 cashier.
 */
public final class BuyRouter {

    public enum BuyType {
        UNKNOWN
    }

    private BuyRouter() {
    }

    /**
     * Runs before every payment: forgets the result the last pay page reported.
     */
    public static void init() {
        // This reset must happen before a new pay page opens, so the result of the previous
        // payment is not read again.
        BuyJSInterface.buyCode = -1;
    }

    /**
     * Returns null for a type without a payer, which BuyManager reports as unsupported.
     */
    public static BaseBuy create(BuyType buyType) {
        // UNKNOWN is the only type and maps to a new H5Buy on every call. A null buyType returns
        // null.
        if (buyType == BuyType.UNKNOWN) {
            return new H5Buy();
        }
        return null;
    }
}
