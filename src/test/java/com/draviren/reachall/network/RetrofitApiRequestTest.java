package com.draviren.reachall.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.AnalyticsGatewayStandIn;

/** University list and student counts from the analytics gateway stand-in (data: stubs/standin/analytics-gateway.json). */
@RunWith(RobolectricTestRunner.class)
public class RetrofitApiRequestTest {
    private static AnalyticsGatewayStandIn gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new AnalyticsGatewayStandIn(AnalyticsGatewayStandIn.DEFAULT_DATA);
        // Read once, when IRetrofitApi loads.
        System.setProperty("reachall.analytics.gateway", gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Test
    public void universityList() throws Exception {
        AtomicReference<String[]> names = new AtomicReference<>();
        RetrofitApiRequest.getInstance().getUniversityList(model ->
                names.set(model.universities.stream().map(u -> u.name).sorted().toArray(String[]::new)));
        assertArrayEquals(new String[]{"UNESP", "UNICAMP", "USP"}, await(names));
    }

    @Test
    public void studentCount() throws Exception {
        assertArrayEquals(new String[]{"42", "1250"}, count("USP", "sd1"));
    }

    @Test
    public void unknownUniversityGivesEmptyValues() throws Exception {
        assertArrayEquals(new String[]{"", ""}, count("NOWHERE", "sd1"));
    }

    @Test
    public void errorStatusEndsBothRequestsAsFailures() throws Exception {
        gateway.status = 500;
        try {
            AtomicReference<String[]> list = new AtomicReference<>();
            RetrofitApiRequest.getInstance().getUniversityList(model -> list.set(new String[]{String.valueOf(model)}));
            assertArrayEquals(new String[]{"null"}, await(list));
            assertArrayEquals(new String[]{null, null}, count("USP", "sd1"));
        } finally {
            gateway.status = 200;
        }
    }

    private static String[] count(String university, String sd) throws InterruptedException {
        AtomicReference<String[]> result = new AtomicReference<>();
        RetrofitApiRequest.getInstance().getStudentCount(university, sd,
                (active, total) -> result.set(new String[]{active, total}));
        return await(result);
    }

    private static String[] await(AtomicReference<String[]> result) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; result.get() == null; Thread.sleep(10)) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
