package com.example.qwanapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.insthub.BeeFramework.model.BaseModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.QwanServer;

/** Starts the replacement server in this process at server_url's port, seeded afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        QwanServer.start(Uri.parse(url).getPort());
        QwanServer.reset();
        BaseModel.PENDING.set(0);
    }

    /** Runs the main looper until every request sent so far, and those its replies send, is answered. */
    public static void awaitReplies() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (BaseModel.PENDING.get() == 0) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the server did not answer");
    }
}
