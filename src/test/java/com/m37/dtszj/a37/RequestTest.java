/*
 * Tests the SDK's request layer through its singletons: HostDRManager builds URLs from a function
 * number and a path, and DoRequestUtil posts them to routes registered on GameHost's server. The
 * fields answer and error are filled by the shared callback keep, so a test tells success from
 * failure by which of the two is set. The queue test uses NetRequestMessageQueue on its own, and
 * the cookie test uses the OkHttp client's CookieJar directly, with no request sent.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.config.HostDRManager;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetRequestMessageQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import standin.gameserver.GameServer;

/**
 * The SDK's requests: a URL of a function and path, a POST that reaches the stand-in server and
 * brings its answer back, the error path of a failing server, the queue's order and the cookies.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends GameHost {

    /**
     * JUnit makes a new test object for each method, so these references start empty in every test
     * and need no clearing.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final AtomicReference<String> error = new AtomicReference<>();
    /**
     * Routes both outcomes of a request into the two references above; exactly one of them is
     * expected to be set once a request ends.
     */
    private final ResultCallback4<JSONObject> keep = new ResultCallback4<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject result) {
            answer.set(result);
        }

        @Override
        public void callbackError(String message) {
            error.set(message);
        }
    };

    /**
     * Function number 5 with the path gives the store host's URL with the path appended after a
     * slash.
     */
    @Test
    public void urlOfAFunctionAndPath() {
        assertEquals("https://mstore.gameportal.example/google_play/submit", HostDRManager.getInstance().getUrl(5, "google_play/submit"));
    }

    @Test
    public void postReachesTheServerAndItsAnswerComesBack() throws Exception {
        // The last assert reads the echoed name from the answer's "data" object.
        server.route("echo", request -> GameServer.ok(new JSONObject().put("name", request.params.get("name"))));
        String url = HostDRManager.getInstance().getUrl(7, "echo");
        Map<String, String> params = new HashMap<>();
        params.put("name", "Ann");
        DoRequestUtil.getInstance().postWithContext(game, url, params, keep);
        // The callback is not expected before settle(), so answer is read only after it.
        settle();
        assertNotNull(answer.get());
        assertEquals("Ann", answer.get().getJSONObject("data").getString("name"));
    }

    /**
     * The second message is added later but keeps the default priority, which must outrank
     * PRIORITY_IDLE; so the queue's order is not first-in, first-out.
     */
    @Test
    public void higherPriorityLeavesTheQueueFirst() {
        NetRequestMessageQueue queue = new NetRequestMessageQueue();
        NetRequestMessage<Object> idle = new NetRequestMessage<>();
        idle.setPriority(NetRequestMessage.Priority.PRIORITY_IDLE);
        NetRequestMessage<Object> high = new NetRequestMessage<>();
        queue.add(idle);
        queue.add(high);
        assertSame(high, queue.poll());
    }

    @Test
    public void requestsKeepTheCookiesThatAServerSets() {
        // This is the jar of the shared client, so cookies saved here are the ones sent by
        // DoRequestUtil's requests.
        CookieJar jar = DoRequestUtil.getInstance().getOkHttpClient().cookieJar();
        HttpUrl url = HttpUrl.get(HostDRManager.getInstance().getUrl(7, "echo"));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=abc")));
        List<Cookie> sent = jar.loadForRequest(url);
        assertEquals(1, sent.size());
        assertEquals("abc", sent.get(0).value());
    }

    /**
     * The route throws on every call, so no attempt can succeed and only the error path can end
     * the request.
     */
    @Test
    public void failingServerEndsInCallbackErrorAfterTheRetries() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server.route("broken", request -> {
            calls.incrementAndGet();
            throw new IllegalStateException("down");
        });
        DoRequestUtil.getInstance().postWithContext(game, HostDRManager.getInstance().getUrl(7, "broken"), new HashMap<String, String>(), keep);
        settle();
        // The second settle gives a retry queued during the first one time to run before the
        // asserts.
        settle();
        assertNotNull(error.get());
        // Only "at least one call" is checked, not an exact retry count; the message shows the
        // count if it fails.
        assertTrue(String.valueOf(calls.get()), calls.get() >= 1);
        assertEquals(null, answer.get());
    }
}
