/*
 * Tests the background task that fetches a Fallout banner item from the local server and hands the
 * filled adapter to its callback. It also checks how each failure sets the adapter's error code
 * and how the response body is decoded.
 */
package com.lanveto.square.tasks;

import com.lanveto.square.TestSupport;
import com.lanveto.square.adapters.FalloutBannerItemRequestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import fallout.FalloutBannerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FalloutBannerItemRequestTaskTest {

    private FalloutBannerServer server;
    /**
     * Set by the callback lambda; request() clears it first, so a callback that never fires shows
     * as null instead of an earlier answer.
     */
    private FalloutBannerItemRequestAdapter answered;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        server = FalloutBannerServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FalloutBannerItemRequestAdapter request(String path) {
        FalloutBannerItemRequestAdapter request = new FalloutBannerItemRequestAdapter();
        request.request_url = "http://localhost:" + server.getPort() + path;
        answered = null;
        new FalloutBannerItemRequestTask(adapter -> answered = adapter, request).execute();
        // The task's work and its callback are expected to be done once runTasks returns, so
        // answered is read right after.
        TestSupport.runTasks();
        return answered;
    }

    @Test
    public void readsTheBannerItem() {
        FalloutBannerItemRequestAdapter item = request("/banner");
        assertEquals(0, item.error);
        assertEquals("1", item.item_data.id);
        assertEquals(320, item.item_data.width);
        assertEquals(50, item.item_data.height);
        // url_banner points back at the same server, so only its end is compared, because the port
        // changes on each run.
        assertTrue(item.item_data.url_banner.endsWith(":" + server.getPort() + "/banner/1.png"));

        // The answer is UTF-8
        FalloutBannerItemRequestTask task = new FalloutBannerItemRequestTask(adapter -> { }, new FalloutBannerItemRequestAdapter());
        // parseStream decodes UTF-8 and ends each line with a newline, so one line of input comes
        // back with a trailing "\n".
        assertEquals("Café crème\n", task.parseStream(new ByteArrayInputStream("Café crème".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void tellsEachFailureByItsCode() {
        // On a failed fetch, error holds the HTTP status.
        assertEquals(404, request("/nothing").error);
        // A body that is an image rather than JSON is reported as 500, and item_data stays null.
        FalloutBannerItemRequestAdapter notJson = request("/banner/1.png");
        assertEquals(500, notJson.error);
        assertNull(notJson.item_data);

        FalloutBannerItemRequestAdapter request = new FalloutBannerItemRequestAdapter();
        FalloutBannerItemRequestTask task = new FalloutBannerItemRequestTask(adapter -> { }, request);
        // Width "12.5" is not an integer, so parsing fails: parseJson returns null and sets error
        // to -1 on the adapter passed to the constructor.
        assertNull(task.parseJson("{\"id\": \"1\", \"label\": \"x\", \"width\": \"12.5\", \"height\": \"50\", "
                + "\"url_banner\": \"u\", \"url_target\": \"t\"}"));
        assertEquals(-1, request.error);
    }
}
