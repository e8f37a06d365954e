/*
 * Stand-in for the app store's billing service. No store is contacted and nothing can be bought
 * here: every purchase answers "not purchased". Only a test's own call to setPurchasedForTest
 * marks a product as owned.
 */
package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean purchased);
    }

    private static final Set<String> sOwnedProducts = new HashSet<>();

    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            sOwnedProducts.add(productId);
        } else {
            sOwnedProducts.remove(productId);
        }
    }

    public boolean isPurchased(String productId) {
        return sOwnedProducts.contains(productId);
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(productId, isPurchased(productId));
    }
}
