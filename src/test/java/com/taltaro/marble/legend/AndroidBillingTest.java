/*
 * Robolectric tests of the launcher's billing, built on the start, logs and drain helpers of
 * AndroidLauncherTest. The billing package is instrumented so that FailingSetup can replace
 * IabHelper.startSetup. The tests cover a setup that fails, a purchase already owned at the start,
 * and a purchase that appears only later, announced by the store's update broadcast. Consumption
 * is detected through the activity's log messages.
 */
package com.taltaro.marble.legend;

import static com.taltaro.marble.legend.AndroidLauncherTest.drain;
import static com.taltaro.marble.legend.AndroidLauncherTest.logs;
import static com.taltaro.marble.legend.AndroidLauncherTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.os.Looper;

import com.taltaro.common.billing.IabHelper;
import com.taltaro.common.billing.IabResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The billing rules under the purchase job: setup, owned purchases and the store's update broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class,
        instrumentedPackages = {"com.badlogic.gdx.backends.android", "com.taltaro.common.billing"})
public class AndroidBillingTest {
    // The broadcast action whose receiver the launcher registers after a successful setup; a
    // failed setup must register none.
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /** The billing service answers that setup failed. */
    @Implements(IabHelper.class)
    public static class FailingSetup {
        /**
         * Calls the listener at once with a failed result built from false and a message. The code
         * then runs its setup-failure path with no real service.
         */
        @Implementation
        public void startSetup(IabHelper.SetupFinishedListener listener) {
            listener.onIabSetupFinished(ReflectionHelpers.callConstructor(IabResult.class,
                    from(boolean.class, false), from(String.class, "billing unavailable")));
        }
    }

    // True once the activity has logged its consumption message under the "CooYoGameActivity" tag.
    private static boolean consumed() {
        return logs("CooYoGameActivity").contains("Consumption successful. Provisioning.");
    }

    @Test
    @Config(shadows = FailingSetup.class)
    public void failedSetupQueriesNothingAndListensForNoUpdates() {
        AndroidLauncher a = start();
        List<String> billing = logs("CooYoGameActivity");
        // The failure message is matched by substring, and the whole log goes into the failure
        // text.
        assertTrue(billing.toString(), billing.stream().anyMatch(m -> m.contains("Problem setting up in-app billing")));
        assertFalse(billing.contains("Setup successful. Querying inventory."));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(UPDATED)).size());
        assertFalse(a.isBuyer());
    }

    @Test
    public void paidSkuOwnedAtStartIsConsumedAtSetup() {
        // Marked before start(), so the purchase is already owned when the setup's first inventory
        // query runs.
        IabHelper.markPaidForTest("jml_buyitem199");
        AndroidLauncher a = start();
        assertTrue(consumed());
        List<Object> bought = new ArrayList<>();
        // No answer after the drain: the purchase was consumed at setup, so nothing is owned any
        // more.
        a.fetchValue("jml_buyitem199", bought::add); // consumed: buying again needs a new payment
        drain(a);
        assertTrue(bought.isEmpty());
    }

    @Test
    public void storeUpdateBroadcastQueriesAgainAndConsumes() {
        AndroidLauncher a = start();
        // Marked after the start, once the setup query has run, so nothing has been consumed yet.
        IabHelper.markPaidForTest("jml_buyitem499");
        assertFalse(consumed());
        a.sendBroadcast(new Intent(UPDATED));
        // Runs the main looper's queue so the registered receiver handles the broadcast before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consumed());
    }
}
