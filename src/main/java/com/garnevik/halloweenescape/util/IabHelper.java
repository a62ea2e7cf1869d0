/*
 * Talks to the Play Store's in-app billing service for one-time products. startSetup binds to the
 * service and checks support. launchPurchaseFlow, queryInventoryAsync and consumeAsync then call
 * the service directly on the calling thread, one at a time: flagStartAsync claims a single slot,
 * and report frees it and calls the listener on the main looper's next turn. A purchase flow ends
 * only when the activity passes its result to handleActivityResult. Purchase data, whether from a
 * purchase or from the owned list, is kept only if its RSA signature verifies against the given
 * public key.
 */
package com.garnevik.halloweenescape.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Play billing version 3; purchases count only when their signature verifies. */
public class IabHelper {
    /**
     * IabResult.isSuccess tests against OK. The negative codes are raised by this helper itself,
     * while other codes are the store's response codes passed through unchanged.
     */
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ERROR = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;
    private static final String TAG = "IabHelper", INAPP = "inapp", DATA = "INAPP_PURCHASE_DATA", SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so every listener runs on the main thread after the starting call
     * has returned, whichever thread started it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog, setupDone, disposed;
    /**
     * Names the operation holding the one async slot, or is null when idle. A successful purchase
     * launch keeps it set until its activity result is handled.
     */
    private String asyncOperation;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Throws after a successful setup or after dispose. A failed setup leaves setupDone false, so
     * every later async call throws IllegalStateException.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed || setupDone) {
            throw new IllegalStateException("IAB helper is set up or disposed of.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the service gone, later calls dereference null inside their try blocks and
                // report ERROR.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_UNAVAILABLE;
                try {
                    // An exception, or a missing binder, leaves BILLING_UNAVAILABLE, so setup
                    // completes only when the store answers OK for version 3 in-app items.
                    response = service == null ? response : service.isBillingSupported(3, context.getPackageName(), INAPP);
                } catch (Exception e) {
                    Log.e(TAG, "Billing service failed: " + e);
                }
                setupDone = response == OK;
                listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing service unavailable on device."));
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            // When binding is refused, the callback runs at once with no binder, so the listener
            // still hears BILLING_UNAVAILABLE instead of waiting forever.
            connection.onServiceConnected(null, null);
        }
    }

    public void dispose() {
        if (connection != null) {
            // After dispose, startSetup throws, and with setupDone false every async call throws
            // too. Clearing purchaseListener makes a late activity result return false.
            context.unbindService(connection);
        }
        setupDone = false;
        disposed = true;
        connection = null;
        purchaseListener = null;
    }

    private void flagStartAsync(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up: can't " + operation);
        }
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't " + operation + " during " + asyncOperation);
        }
        asyncOperation = operation;
    }

    /**
     * Public because a launched purchase flow holds the slot until handleActivityResult reports.
     * If no result arrives, only this call frees it.
     */
    public void flagEndAsync() {
        asyncOperation = null;
    }

    /** Ends the async operation at the main looper's next turn, then calls its listener. */
    private void report(IabResult result, Runnable callListener) {
        if (debugLog) {
            Log.d(TAG, asyncOperation + ": " + result);
        }
        // The slot is freed only when this runs, so a second async call made before the main
        // looper turns throws IllegalStateException.
        handler.post(() -> {
            flagEndAsync();
            callListener.run();
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == OK) {
                this.requestCode = requestCode;
                purchaseListener = listener;
                // Success reports nothing yet. The store's screen answers in the activity's
                // onActivityResult, which has to hand the result to handleActivityResult to end
                // the flow.
                activity.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy " + sku);
        } catch (Exception e) {
            result = new IabResult(ERROR, "Can't buy: " + e);
        }
        reportPurchase(listener, result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Returns false for other request codes or when no flow is pending, leaving the result to
        // the activity.
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        // Cleared first, so a repeated result with the same code returns false instead of
        // reporting twice.
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            reportPurchase(listener, new IabResult(USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", OK) != OK) {
            reportPurchase(listener, new IabResult(BAD_RESPONSE, "Purchase not completed."), null);
        } else {
            Purchase purchase = verified(data.getStringExtra(DATA), data.getStringExtra(SIGNATURE));
            reportPurchase(listener, purchase == null ? new IabResult(VERIFICATION_FAILED, "Signature verification failed.") : new IabResult(OK, "Success"), purchase);
        }
        return true;
    }

    private void reportPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        report(result, () -> listener.onIabPurchaseFinished(result, purchase));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        Inventory inventory = new Inventory();
        int response;
        try {
            // Runs on the calling thread. Any exception, including bad JSON or a missing details
            // list, becomes ERROR.
            response = queryInventory(inventory, querySkuDetails, moreSkus);
        } catch (Exception e) {
            response = ERROR;
        }
        IabResult result = new IabResult(response, response == OK ? "Inventory refresh successful." : "Error refreshing inventory.");
        report(result, () -> listener.onQueryInventoryFinished(result, inventory));
    }

    private int queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) throws Exception {
        Bundle owned = service.getPurchases(3, context.getPackageName(), INAPP, null);
        ArrayList<String> data = owned.getStringArrayList(DATA + "_LIST"), signatures = owned.getStringArrayList(SIGNATURE + "_LIST");
        int response = owned.getInt("RESPONSE_CODE");
        if (response != OK || data == null || signatures == null) {
            // The store's own error code wins; an OK answer missing either list becomes
            // BAD_RESPONSE.
            return response == OK ? BAD_RESPONSE : response;
        }
        // Entries whose signature fails are dropped, and a later entry for the same product
        // replaces an earlier one.
        for (int i = 0; i < data.size(); i++) {
            Purchase purchase = verified(data.get(i), signatures.get(i));
            if (purchase != null) {
                inventory.purchases.put(purchase.sku, purchase);
            }
        }
        if (!querySkuDetails) {
            return OK;
        }
        ArrayList<String> skus = new ArrayList<>(inventory.purchases.keySet());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With nothing owned and no extra ids, getSkuDetails is never called and the query
        // succeeds with an empty inventory.
        if (skus.isEmpty()) {
            return OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = service.getSkuDetails(3, context.getPackageName(), INAPP, query);
        response = answer.getInt("RESPONSE_CODE");
        if (response != OK) {
            return response;
        }
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            inventory.skuDetails.put(details.sku, details);
        }
        return OK;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        int response;
        try {
            response = service.consumePurchase(3, context.getPackageName(), purchase.token);
        } catch (Exception e) {
            response = ERROR;
        }
        IabResult result = new IabResult(response, "Consuming " + purchase.sku);
        report(result, () -> listener.onConsumeFinished(purchase, result));
    }

    private Purchase verified(String signedData, String signature) {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // The key is parsed again on every call, as base64 of an X.509-encoded RSA public key;
            // decoding or parsing errors land in the catch and give null.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(signatureBase64))));
            check.update(signedData.getBytes(StandardCharsets.UTF_8));
            // Verifies the exact UTF-8 bytes of the JSON string. The Purchase is built only on
            // success, and a JSONException from it also yields null.
            return check.verify(Base64.getDecoder().decode(signature)) ? new Purchase(signedData) : null;
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return null;
        }
    }
}
