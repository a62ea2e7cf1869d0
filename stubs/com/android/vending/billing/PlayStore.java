// Stand-in for the Play Store's billing service (not rebuilt), selling the products given: it answers unpaid and signs nothing.
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class PlayStore extends IInAppBillingService.Stub {
    private final Application device;
    private final List<String> products;

    /** Installs the store on the Robolectric device. */
    public PlayStore(Application device, String... products) {
        this.device = device;
        this.products = List.of(products);
        shadowOf(device).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), this);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return type.equals("inapp") ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        if (skusBundle.getStringArrayList("ITEM_ID_LIST").isEmpty()) {
            return answer(5); // developer error
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.contains(sku)) {
                details.add(new JSONObject(Map.of("productId", sku, "type", type, "description", sku.replace('_', ' '))).toString());
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.contains(sku)) {
            return answer(4); // item unavailable
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle answer = answer(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(device, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Always returns empty lists here, whereas the real service lists the owned items with
        // their signatures.
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns 8 for every token, even for an owned item, whereas the real service consumes the
        // item and answers 0.
        return 8; // not owned
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
