package com.lanrato.riversdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.gameserver.GameServer;

/**
 * The one setting that points every request of the shared client at the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonInterceptorTest {

    private GameServer server;
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CommonInterceptor()).build();

    @Before
    public void setUp() throws Exception {
        // Created but not started, so each test decides when start runs relative to its own setup.
        server = new GameServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withTheSettingAnSdkUrlReachesTheStandInServer() throws Exception {
        server.start();
        Request request = new Request.Builder().url("https://eventsapi.gameportal.example/common/time?x=1").build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            assertEquals(1, json.getInt("result"));
            assertTrue(json.getJSONObject("data").getLong("timestamp") > 0);
            // response.request() is the request after interception, so its host is the local
            // server while the SDK host survives in X-Original-Host.
            assertEquals("127.0.0.1", response.request().url().host());
            assertEquals("eventsapi.gameportal.example", response.request().header("X-Original-Host"));
            // The rewrite keeps the query string.
            assertEquals("1", response.request().url().queryParameter("x"));
        }
    }

    @Test
    public void withoutTheSettingRequestsPassUnchanged() throws Exception {
        String url = server.start() + "/common/time";
        // Cleared after start, since start is what sets it.
        System.clearProperty(CommonInterceptor.SERVER_URL_PROPERTY);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, response.request().url().toString());
            assertEquals(null, response.request().header("X-Original-Host"));
        }
    }
}
