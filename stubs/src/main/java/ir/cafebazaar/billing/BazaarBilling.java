package ir.cafebazaar.billing;

import android.app.Activity;

/**
 * Stand-in for Cafe Bazaar's in-app billing, which can't be had here. It charges nobody: every
 * purchase answers unpaid, unless a test's own call to setPaid(true) says it was paid.
 */
public class BazaarBilling {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(sku, paid);
    }
}
