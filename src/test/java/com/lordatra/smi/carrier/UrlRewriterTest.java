package com.lordatra.smi.carrier;

import static org.junit.Assert.assertTrue;

import com.lordatra.smi.net.RequestMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: a URL routed through the carrier's proxy keeps its port and its query. */
@RunWith(RobolectricTestRunner.class)
public class UrlRewriterTest {

    @After
    public void tearDown() {
        ProvisionThread.session = null;
    }

    @Test
    public void theProxyUrlKeepsThePortAndTheQuery() {
        ProvisionThread.session = new ServerConfig(null, null, null, "proxy.example/");
        String rewritten = UrlRewriter.filterUrl("http://api.example:8080/v1/items?id=7", RequestMode.modeFull, 0);
        assertTrue(rewritten, rewritten.endsWith("proxy.example/api.example:8080/v1/items?id=7"));
    }
}
