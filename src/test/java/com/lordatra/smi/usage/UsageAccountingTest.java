package com.lordatra.smi.usage;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.UsageLogFlag;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net2.LocalProxy;
import com.lordatra.smi.net2.LocalProxyTest;
import com.lordatra.smi.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Issue 9: SmiManager.setEnabled (the app's foreground/background switch) drives the usage accounting; the totals
 * survive a restart, simulated as the statics a new process starts with and the same SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageAccountingTest {

    @Before
    public void freshProcess() throws Exception {
        SdSession.enabled = false; // sponsored data off, whatever an earlier test left
        restart();
    }

    @After
    public void sponsoredDataOff() {
        SdSession.enabled = false;
        UsageLogFlag.getInstance().setFlag(false);
    }

    @Test
    public void countsForegroundTimeAndProxyBytesAcrossARestart() throws Exception {
        UsageLogFlag.getInstance().setFlag(true); // as the carrier provisioning sets it: keep the usage logs
        SmiManager.getInstance().setEnabled(true);
        LocalProxy proxy = new LocalProxy(null);
        int port = proxy.getLocalPort();
        proxy.start();
        try {
            long in = LocalProxy.getBytesIn();
            LocalProxyTest.relay(port, new byte[3 << 20]);
            LocalProxyTest.awaitCount(0, in + (3 << 20));
        } finally {
            proxy.stop();
        }
        SystemClock.sleep(180_000);
        SmiManager.getInstance().setEnabled(false);

        restart();
        assertEquals(3, SessionTracker.getInstance().getTimeRecorder().getTotalMinutes());
        assertEquals(3, UsageTotals.getUsageMegabytes());
        // not synced: the session went to the monthly log, whose hour-of-day entry is read back as such
        assertEquals(String.valueOf(new GregorianCalendar().get(Calendar.HOUR_OF_DAY)),
                SessionTracker.getInstance().getTimeRecorder().getUsageStats().getMonthlyHours());
    }

    @Test
    public void withSponsoredDataOnTheTimeGoesToTheDailyTotal() throws Exception {
        SdSession.enabled = true;
        SmiManager.getInstance().setEnabled(true);
        SystemClock.sleep(120_000);
        SmiManager.getInstance().setEnabled(false);

        restart();
        assertEquals(2, SessionTracker.getInstance().getTimeRecorder().getTotalMinutes());
    }

    @Test
    public void resetClearsTheDailyTotalForGood() {
        UsageLogFlag.getInstance().setFlag(true);
        UsageTracker tracker = new UsageTracker();
        tracker.recordUsageIfDue(false, 3_600_000L); // an hour, over the session threshold: the daily total
        tracker.reset();
        assertEquals(0, tracker.getTotal());
        tracker.recordUsageIfDue(false, 3_600_000L);
        assertEquals(3600, new UsageTracker().getTotal()); // as saved
    }

    /** A new process: the singletons and static totals start empty, the SharedPreferences are those written. */
    private static void restart() throws Exception {
        set(SessionTracker.class, "instance", null);
        set(UsageTotals.class, "storedTotal", 0L);
        set(UsageTotals.class, "sessionTotal", 0L);
        set(UsageTotals.class, "lastSampledBytes", 0L);
        set(UsageTimeRecorder.class, "lastElapsed", 0L);
        set(PreferenceStore.class, "prefs", null);
        LocalProxy.setTotalBytes(0L);
        SmiManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
