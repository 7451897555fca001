package com.lorvelia.mh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.stub.StubServer;
import com.lorvelia.mh.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server once per JVM and points the app at it (the "mh.server" property must be set
 * before ApiClient is first built), mounts external storage, and waits for work that runs on io threads and ends on the
 * paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer s = new StubServer().start(0);
            System.setProperty("mh.server", s.getBaseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** StorageUtils keeps the storage folder of the first test in this JVM; Robolectric gives each test its own: keep the first, emptied. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File appFolder = new File(StorageUtils.getSubDirectory(0));
        ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().toPath());
        delete(appFolder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Robolectric never destroys a test's activities: end their timers and bus subscriptions before the next test. */
    @After
    public void stopLeftoverWork() {
        ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
        Schedulers.shutdown();
        Schedulers.start();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
