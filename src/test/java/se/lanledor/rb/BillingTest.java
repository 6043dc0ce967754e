/*
 * Checks in-app purchases through the activity's static calls, the same ones the engine uses. A
 * store set on MarketBillingService plays the paid side: PaidStore approves every purchase and
 * counts restore requests. An @After hook resets the store to none. The tests then read the
 * engine's purchase reports from the shared heard list and ownership from isPlayerOnline.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In-app purchases, started as the engine starts them. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** A store that is paid for every purchase and reports the given products as bought. */
    static class PaidStore implements MarketBillingService.Store {
        /**
         * Returned unchanged on every restore; Arrays.asList gives a fixed-size list backed by the
         * constructor's arguments.
         */
        final List<String> bought;
        /**
         * Counts calls to purchasedProducts, so a test can tell whether the store was asked at
         * all.
         */
        int restores = 0;

        PaidStore(String... bought) {
            this.bought = Arrays.asList(bought);
        }

        @Override
        public boolean purchase(String packageName, String productId, String developerPayload) {
            return true;
        }

        @Override
        public List<String> purchasedProducts(String packageName) {
            restores++;
            return bought;
        }
    }

    @Before
    public void clearHeard() {
        Engine.heard.clear();
    }

    @After
    public void unpaid() {
        // The store setting is static, so each test ends with none set and the next test starts
        // unpaid unless it sets its own.
        MarketBillingService.setStore(null);
    }

    /** What the engine heard of purchases, in order (or nothing). */
    private static void assertHeard(String... calls) {
        List<String> expected = Arrays.asList(calls);
        List<String> purchases = new ArrayList<>();
        // Copies the list before looping, because the synchronized list can still be appended to
        // from other threads. Only "<id> bought <bool>" and "restored <bool>" entries are kept, in
        // order.
        for (String call : new ArrayList<>(Engine.heard))
            if (call.contains(" bought ") || call.startsWith("restored "))
                purchases.add(call);
        assertEquals(expected, purchases);
    }

    @Test
    public void purchaseWithTheStoreUnpaidStoresNothing() throws Exception {
        Game.layExpansionFile(Game.OBB_SIZE);
        RobberybobActivity activity = Game.launch().get();
        // The static instance is set by hand; before the startup delay has passed, billing is not
        // yet set up and the request returns false.
        RobberybobActivity.mInstance = activity;
        assertFalse("before billing is set up", RobberybobActivity.requestPurchase("any"));

        // After 2500 ms billing is bound, so the same call now returns true.
        Game.idle(2500);
        String id = activity.getPackageName() + ".unlockall";
        assertTrue(RobberybobActivity.requestPurchase(id));
        Game.idle(100);

        // With no store set, the purchase comes back not bought, so the product stays unowned and
        // the engine hears false.
        assertFalse(RobberybobActivity.isPlayerOnline(id));
        assertHeard(id + " bought false");
    }

    @Test
    public void paidAdRemoverIsStoredAndRemovesTheAds() throws Exception {
        MarketBillingService.setStore(new PaidStore());
        RobberybobActivity activity = Game.startGame();
        assertNotNull(activity.mAdManager);
        String id = activity.getPackageName() + ".luxurypack";

        assertTrue(RobberybobActivity.requestPurchase(id));
        Game.idle(100);

        // The paid ad remover is stored as owned, and the ads are dropped in the same step.
        assertTrue(RobberybobActivity.isPlayerOnline(id));
        assertNull("ads removed", activity.mAdManager);
        assertHeard(id + " bought true");
    }

    @Test
    public void restoreStoresWhatTheStoreReportsBought() throws Exception {
        String id = RuntimeEnvironment.getApplication().getPackageName() + ".guide";
        PaidStore store = new PaidStore(id);
        MarketBillingService.setStore(store);
        Game.startGame();

        RobberybobActivity.restorePurchases();
        Game.idle(100);

        // Restoring asks the store exactly once. Each product it reports is stored and announced
        // as bought, and then restored true follows.
        assertEquals(1, store.restores);
        assertTrue(RobberybobActivity.isPlayerOnline(id));
        assertHeard(id + " bought true", "restored true");
    }

    @Test
    public void unreachableStoreIsNotAsked() throws Exception {
        // Making the billing bind action unbindable means the service never connects: the restore
        // is dropped, the purchase returns false, the store is never called, and nothing is heard.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(MarketBillingService.BIND_ACTION);
        PaidStore store = new PaidStore();
        MarketBillingService.setStore(store);
        Game.startGame();

        RobberybobActivity.restorePurchases();
        assertFalse(RobberybobActivity.requestPurchase(RobberybobActivity.Products[1]));
        Game.idle(100);

        assertEquals(0, store.restores);
        assertHeard();
    }

    @Test
    public void destroyUnbindsFromTheStore() throws Exception {
        Game.layExpansionFile(Game.OBB_SIZE);
        ActivityController<RobberybobActivity> controller = Game.launch();
        Game.idle(2500);
        BillingService billing = controller.get().getBillingService();
        // The billing service is the connection bound during startup, and destroying the activity
        // must unbind that same connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(billing));

        controller.pause().stop().destroy();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(billing));
    }
}
