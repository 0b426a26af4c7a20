/*
 * Robolectric tests of the shared utilities: resource lookup by name, request signing, the
 * CryptoHelper round trip, SharedPreferences values kept per file, and TaskExecutor posting. The
 * resource and store tests use the one application context held in a field. Together they fix the
 * fallbacks that callers rely on: id 0 and an empty string for an unknown resource, an empty
 * string for text that cannot be decrypted, and the given default for a missing key.
 */
package com.lanrato.riversdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.util.CryptoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shared base that every screen, request and store rests on. It needs no game Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesResolveByNameFromRes() {
        assertEquals("OK", ResourceUtils.getString(context, "a1_sdk_confirm"));
        assertEquals(1, context.getResources().getInteger(
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        // An unknown name gives id 0 rather than an exception, and getString turns that into an
        // empty string.
        assertEquals(0, ResourceUtils.getStringId(context, "no_such_string"));
        assertEquals("", ResourceUtils.getString(context, "no_such_string"));
    }

    @Test
    public void signIsTheMd5OfTheSortedValuesAndSecret() {
        // encrypt is expected to give a 32-character lowercase hex digest, the MD5 that the test
        // name refers to.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.encrypt("abc"));
        Map<String, String> entity = new HashMap<>();
        entity.put("timeStamp", "3");
        entity.put("gameId", "1");
        entity.put("gameCode", "2");
        // buildSign sorts entries by key (gameCode, gameId, timeStamp) and joins their values 2, 1
        // and 3, then appends the secret, which gives "213secret".
        assertEquals("213secret", SignUtils.buildSign(entity, "secret"));
        // sign digests the joined string with the same function as encrypt.
        assertEquals(EncryptUtils.encrypt("213secret"), SignUtils.sign(SignUtils.buildSign(entity, "secret")));
    }

    @Test
    public void cryptoHelperRoundTripsAndHidesTheText() {
        String stored = CryptoHelper.getInstance().encrypt("pass word 密码");
        assertNotEquals("pass word 密码", stored);
        assertEquals("pass word 密码", CryptoHelper.getInstance().decrypt(stored));
        // Text that was never encrypted decrypts to an empty string rather than throwing.
        assertEquals("", CryptoHelper.getInstance().decrypt("not encrypted"));
    }

    @Test
    public void spUtilsKeepsValuesPerFileName() {
        SpUtils.put(context, "FILE_A", "key", "a");
        SpUtils.put(context, "FILE_B", "key", 7);
        assertEquals("a", SpUtils.get(context, "FILE_A", "key", ""));
        // Each file name is its own store, so the same key holds "a" in FILE_A and 7 in FILE_B.
        assertEquals(Integer.valueOf(7), SpUtils.get(context, "FILE_B", "key", 0));
        // getString on a file and key never written gives an empty string.
        assertEquals("", SpUtils.getString(context, "FILE_C", "key"));
        SpUtils.remove(context, "FILE_A", "key");
        assertEquals("gone", SpUtils.get(context, "FILE_A", "key", "gone"));
        // Removing the key from FILE_A leaves FILE_B's value in place.
        assertEquals(Integer.valueOf(7), SpUtils.get(context, "FILE_B", "key", 0));
    }

    @Test
    public void postRunsOnTheMainLooperWhenIdled() throws Exception {
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        // post is called from a worker thread; the task waits in the main looper's queue, so it
        // has not run once join returns.
        Thread worker = new Thread(() -> TaskExecutor.getInstance().post(() -> ranOn.set(Looper.myLooper())));
        worker.start();
        worker.join();
        assertEquals(null, ranOn.get());
        // The main looper runs its queued tasks only when the test idles it; only then does the
        // posted task set ranOn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper(), ranOn.get());
        // The test thread itself counts as the main thread under Robolectric.
        assertTrue(TaskExecutor.isMainThread());
    }
}
