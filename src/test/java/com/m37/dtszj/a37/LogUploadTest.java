package com.m37.dtszj.a37;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeSet;

/**
 * Log upload: when the init stage answer asks for the SDK's log, the SDK zips it and uploads it
 * to the server in parts.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends GameHost {

    @Override
    protected void beforeLaunch() {
        server.askForLog = true;
    }

    @Test
    public void initStageAskingForTheLogGetsItUploaded() throws Exception {
        settle();
        settle();
        assertFalse(server.uploadedParts.isEmpty());
        Map.Entry<String, TreeSet<Integer>> upload = server.uploadedParts.entrySet().iterator().next();
        assertFalse(upload.getValue().isEmpty());
        ByteArrayOutputStream bytes = server.uploadedBytes.get(upload.getKey());
        byte[] zip = bytes.toByteArray();
        // A zip archive starts with "PK".
        assertTrue(zip.length > 2 && zip[0] == 'P' && zip[1] == 'K');
    }
}
