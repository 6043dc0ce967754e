/*
 * Connects to Google Play Billing, loads in-app product details, starts purchases and processes
 * purchase results for a native game layer reached through NIFCallWrapper. whenConnected builds a
 * BillingClient that reports purchases back to this object, and it runs a queued task once setup
 * succeeds. RequestPurchase and consumption run directly when ready is set and go through that
 * path otherwise. UpdateProductList must run before purchases are handled, because
 * onPurchasesUpdated skips every purchase while consumableFlags is empty and reads productPrices
 * for revenue. The lock guards ready and the connection hand-off, and firstUpdate keeps the first
 * batch of purchase results from reporting revenue.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.singular.sdk.Singular;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.AcknowledgeListener;
import unnamed.ConfigProvider2;
import unnamed.ConsumeTask;
import unnamed.PurchaseTask;
import unnamed.SignatureVerifier;

public class leBillingV4 implements PurchasesUpdatedListener {

    /**
     * Price of one product as reported by Play: a currency code and an amount in micros,
     * millionths of the currency unit, so 9.99 is stored as 9990000.
     */
    public final class ProductPrice
    {
        public String currencyCode;
        public long amountMicros;
    }

    public String publicKey = "";
    public final Activity activity;
    /**
     * Every product id passed to UpdateProductList, in call order; repeated calls append again, so
     * an id can appear more than once.
     */
    public final ArrayList productIds = new ArrayList();
    public final ArrayList purchasedIds = new ArrayList();
    /**
     * Keyed by product id; true marks a consumable product (its entry had a second ';' field),
     * false a one-time product. While empty, onPurchasesUpdated treats the product list as not yet
     * known.
     */
    public final HashMap<String, Boolean> consumableFlags = new HashMap();
    /**
     * Filled from product detail responses and read when revenue is reported for a later purchase.
     */
    public final HashMap<String, ProductPrice> productPrices = new HashMap();
    public final HashMap<String, ProductDetails> productDetailsMap = new HashMap();
    public BillingClient billingClient = null;
    public boolean firstUpdate = true;
    /**
     * Kept so onBillingServiceDisconnected can restart the connection with the same listener.
     */
    public BillingClientStateListener connectionListener = null;

    /**
     * Set by a successful setup callback and cleared on disconnect; read and written only under
     * lock.
     */
    public boolean ready;
    /**
     * Purchase tokens already handed to a ConsumeTask; created on the first consumable purchase
     * and used so one token is never scheduled for consumption twice.
     */
    public HashSet consumingTokens;
    public final Object lock = new Object();

    /**
     * The config object is the first task run once billing setup succeeds.
     */
    public leBillingV4(Activity steamActivity, ConfigProvider2 billingConfig)
    {
        this.publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        this.activity = steamActivity;
        this.whenConnected(billingConfig);
    }
    public void RequestPurchase(String productId)
    {
        PurchaseTask purchaseTask = new PurchaseTask(this, productId);
        // The lock keeps a disconnect from clearing ready between the check and the action; when
        // not ready the task waits for a fresh connection.
        synchronized(this.lock) {
            if (this.ready) {
                purchaseTask.run();
            } else {
                this.whenConnected(purchaseTask);
            }

        }
    }
    /**
     * Each entry is "id" or "id;flag". Example: {"coins;c", "noads"} records coins as consumable
     * and noads as not, then asks Play for details of both as INAPP products. The query is skipped
     * when no client exists.
     */
    public void UpdateProductList(String[] products)
    {
        ArrayList<QueryProductDetailsParams.Product> productIdList = new ArrayList();
        String[] productIds = new String[products.length];

        for (int i = 0; i < products.length; ++i) {
            String[] productKeys = products[i].split(";");
            productIds[i] = productKeys[0];
            this.productIds.add(productIds[i]);
            productIdList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIds[i]).setProductType(BillingClient.ProductType.INAPP).build());
            // Any second field, whatever its text, marks the product consumable.
            if (productKeys.length > 1) {
                this.consumableFlags.put(productKeys[0], true);
            } else {
                this.consumableFlags.put(productKeys[0], false);
            }
        }

        QueryProductDetailsParams queryProductDetailsParams;

        if((this.billingClient != null) && (false == this.productIds.isEmpty())) {
            queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productIdList).build();
            Log.i("leBillingV4", "UpdateProductList: isReady: " + this.billingClient.isReady());
            Log.i("leBillingV4", "UpdateProductList: getConnectionState: " + this.billingClient.getConnectionState());
            Log.i("leBillingV4", "UpdateProductList: isFeatureSupported: " + this.billingClient.isFeatureSupported("fff"));

            this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                    Log.i("leBillingV4", "onProductDetailsResponse");
                    List productDetailsList = productDetailsResult.getProductDetailsList();
                    Log.i("leBillingV4", "(1) getResponseCode: " + String.valueOf(billingResult.getResponseCode()));
                    if(null != productDetailsList) Log.i("leBillingV4", "(2) productDetailsList != null");

                    Log.i("leBillingV4", "(3) HasIf: " + String.valueOf(NIFCallWrapper.HasIf()));
                    // Results are used only for an OK response (code 0) with a list, and only when
                    // the native interface exists, since each product is pushed to it.
                    if ((0 == billingResult.getResponseCode()) && (null != productDetailsList) && NIFCallWrapper.HasIf()) {
                        Iterator iterator = productDetailsList.iterator();

                        while(true) {
                            if (!iterator.hasNext()){
                                break;
                            }
                            ProductDetails productDetails = (ProductDetails) iterator.next();
                            String productId = productDetails.getProductId();
                            String productType = productDetails.getProductType();
                            // Only one-time offer details are read, matching the INAPP type
                            // requested above.
                            String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            long priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            String priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

                            String title = productDetails.getTitle();
                            String description = productDetails.getDescription();
                            // Native code receives the display strings; the numeric price and the
                            // full details stay here for revenue reporting and later lookups.
                            NIFCallWrapper.GetIf().SetProductInfo(productId, productType, formattedPrice, title, description);
                            ProductPrice productPrice = new ProductPrice();
                            productPrice.currencyCode = priceCurrencyCode;
                            productPrice.amountMicros = priceAmountMicros;
                            leBillingV4.this.productPrices.put(productId, productPrice);
                            leBillingV4.this.productDetailsMap.put(productId, productDetails);
                        }
                    }

                }
            });
        }
    }

    /**
     * Each call builds a new BillingClient, replacing the previous one, and starts connecting. r
     * runs in the setup callback only for response code 0 (OK), under lock and after ready is set,
     * so it sees a connected client; on any other code r does not run and ready stays as it was.
     */
    public final void whenConnected(Runnable r) {
        // Pending purchases are enabled for one-time products, so results can arrive in a PENDING
        // state; onPurchasesUpdated skips those.
        this.billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this).build();
        BillingClientStateListener startConnectionListener = new BillingClientStateListener() {
            public final void onBillingSetupFinished(BillingResult billingResult) {
                Object lock = leBillingV4.this.lock;
                synchronized(lock) {
                    billingResult.getResponseCode();
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 0) {
                        ready = true;
                        r.run();
                    }

                    billingResult.getResponseCode();
                }

            }

            // Clears ready so new requests queue through whenConnected, then restarts the
            // connection on the current client with the stored listener.
            public final void onBillingServiceDisconnected() {
                Object lock = leBillingV4.this.lock;
                synchronized(lock) {
                    ready = false;
                    BillingClient client = leBillingV4.this.billingClient;
                    if (client != null) {
                        BillingClientStateListener listener = leBillingV4.this.connectionListener;
                        if (listener != null) {
                            client.startConnection(listener);
                        }
                    }
                }

            }
        };
        this.connectionListener = startConnectionListener;
        this.billingClient.startConnection(this.connectionListener);
    }

    /**
     * Linear scan with equals; returns false for an empty list or an id that is not present.
     */
    public boolean isProductIdPurchased(String productId) {
        Iterator iterator = this.purchasedIds.iterator();

        String s;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            s = (String)iterator.next();
        } while(!((String)s).equals(productId));

        return true;
    }


    /**
     * Each purchase is checked and reported to native code. Consumables are consumed once per
     * token and others are acknowledged, and revenue goes to Singular for every OK batch after the
     * first.
     */
    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseHistory) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Iterator iterator = purchaseHistory.iterator();

            while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                HashMap ProduktPriserMap = this.productPrices;
                HashMap ConsumebleFlagsMap = this.consumableFlags;

                String producktsIDmenade = purchase.getOriginalJson();
                String SignatureValue = purchase.getSignature();

                // An IOException from verification counts as a failed check.
                boolean verified = false;
                try {
                    // The signature is checked over the exact original JSON with publicKey.
                    verified = SignatureVerifier.verify(this.publicKey, producktsIDmenade, SignatureValue);
                } catch (IOException e) {
                }

                // Only handle verified, completed purchases once the product list is known
                if (!verified || ConsumebleFlagsMap.isEmpty() || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }


                List producktsID = purchase.getProducts();

                Iterator productIterator = producktsID.iterator();

                while(productIterator.hasNext()) {
                    String Producktsid = (String)productIterator.next();
                    // Reported once for each product in the purchase, with firstUpdate passed
                    // through.
                    NIFCallWrapper.GetIf().ProcessPurchase(Producktsid, 0, true, this.firstUpdate);
                }

                List sku = purchase.getProducts();
                // Consumable status is taken from the first product only.
                boolean consumable = ((Boolean)ConsumebleFlagsMap.get(sku.get(0))).booleanValue();

                // The labelled block lets a duplicate token skip consumption while still reaching
                // revenue reporting below.
                handleToken: {
                    if (consumable) {
                        String token = purchase.getPurchaseToken();
                        HashSet tokens;
                        if (this.consumingTokens == null) {
                            tokens = new HashSet();
                            this.consumingTokens = tokens;
                        } else {
                            tokens = this.consumingTokens;
                            if (tokens.contains(token)) {
                                Log.i("leBillingV4", "Token was already scheduled to be consumed - skipping...");
                                break handleToken;
                            }
                        }

                        // Recorded before the task runs, so a second callback for the same token
                        // while consumption is under way is skipped.
                        this.consumingTokens.add(token);
                        ConsumeTask consumeTask = new ConsumeTask(this, token);
                        synchronized(this.lock) {
                            if (this.ready) {
                                consumeTask.run();
                            } else {
                                this.whenConnected((Runnable)consumeTask);
                            }
                        }
                    } else {
                        purchase.getPurchaseToken();
                        String token;
                        // Only unacknowledged purchases are acknowledged; AcknowledgeListener
                        // receives the result.
                        if (this.billingClient != null &&
                                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            token = purchase.getPurchaseToken();
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            this.billingClient.acknowledgePurchase(params, new AcknowledgeListener());
                        }
                    }
                }
                // The amount is micros divided by one million, so 4990000 in USD is sent as 4.99
                // with the purchase attached.
                if (!this.firstUpdate) {
                    List prodids = purchase.getProducts();
                    String ProductPurchasekey = (String)prodids.get(0);
                    Singular.revenue(((ProductPrice) ProduktPriserMap.get(ProductPurchasekey)).currencyCode, (double) ((ProductPrice)ProduktPriserMap.get(ProductPurchasekey)).amountMicros / (double)1000000.0F, purchase);
                }
            }
            // Cleared only after an OK batch; cancelled or failed results leave it set.
            this.firstUpdate = false;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("leBillingV4", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("leBillingV4", "onPurchasesUpdated() got unknown response: " + billingResult.getDebugMessage());
        }

    }

}
