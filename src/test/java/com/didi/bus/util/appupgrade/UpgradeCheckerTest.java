/*
 * Tests the upgrade download that the main activity offers when its toggles file names a newer
 * version, against a loopback HTTP server serving random bytes. The handler counts requests and
 * answers 500 while failuresLeft is positive. Otherwise it sends half the body, waits on
 * secondHalf, then sends the rest, so a test can see progress midway. Tests check the downloaded
 * file, the dialog's progress and button texts, and the installer intent, which only appears once
 * the main looper runs.
 */
package com.didi.bus.util.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.bus.DDGJMainActivity;
import com.didi.bus.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The upgrade download: the upgrade dialog's "update" as DDGJMainActivity shows it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {
    /**
     * MIME type used to pick the installer intent out of the started activities.
     */
    private static final String INSTALLER_TYPE = "application/vnd.android.package-archive";

    /**
     * Filled from a fixed seed, so the bytes are the same on every run.
     */
    private final byte[] apk = new byte[20000];
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * With 6, requests one to six see 6 to 1 and fail; the seventh sees 0 and succeeds.
     */
    private final AtomicInteger failuresLeft = new AtomicInteger();
    /**
     * Released by the test; the handler waits at most 10 s for it.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private File apkFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically; each test has its own external storage dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        new Random(1).nextBytes(apk);
        // Port 0 takes a free port, which clickUpdate reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                boolean fail = failuresLeft.getAndDecrement() > 0;
                // Length -1 sends no body for the 500; the 200 declares the full length.
                exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : apk.length);
                if (!fail) {
                    // Half, then the rest when the test has seen progress.
                    exchange.getResponseBody().write(apk, 0, apk.length / 2);
                    exchange.getResponseBody().flush();
                    try {
                        secondHalf.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    exchange.getResponseBody().write(apk, apk.length / 2, apk.length - apk.length / 2);
                }
                exchange.close();
            }
        });
        server.start();
        // The expected download target. It is deleted first, so its existence means the download
        // wrote it.
        apkFile = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/app.apk");
        apkFile.delete();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and ends a handler still waiting.
        server.stop(0);
    }

    @Test
    public void updateDownloadsOnMainThreadAndStartsInstaller() throws Exception {
        DownLoadFragment dialog = clickUpdate();
        final TextView progressText = dialog.getView().findViewById(R.id.down_load_progress_tv);

        // A percentage in the progress text means the first half has arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progressText.getText().toString().matches("\\d+%");
            }
        });
        String halfway = progressText.getText().toString();
        // Lets the handler send the second half.
        secondHalf.countDown();

        // The download runs in the background; its callbacks wait for the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the file, not the looper, because the download writes from the background. The
        // extra sleep lets the write finish.
        while (!apkFile.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        // The paused main looper has not run the callbacks yet, so progress is unchanged and no
        // installer has started.
        assertEquals(halfway, progressText.getText().toString());
        assertNull(installerIntent());

        // Running the main looper delivers completion: 100%, then the installer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) dialog.getView().findViewById(R.id.down_load_progress_bar)).getProgress());
        assertEquals("100%", progressText.getText().toString());
        Intent installer = installerIntent();
        assertNotNull(installer);
        // The data URI ends with the file's name.
        assertTrue(installer.getData().toString().endsWith("app.apk"));
        assertEquals(1, requests.get());
    }

    @Test
    public void failureAfterLastRetryOffersRetryThatInstallsOnce() throws Exception {
        // 5 retries plus the first try makes 6 failures before any success.
        failuresLeft.set(6); // the first try and UpgradeChecker's 5 retries
        // Released up front so a successful answer is not held back.
        secondHalf.countDown(); // served whole
        final DownLoadFragment dialog = clickUpdate();
        final TextView button = dialog.getView().findViewById(R.id.down_load_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "更新失败，点击重试".equals(button.getText().toString());
            }
        });
        // All six tries failed, leaving no file and no installer.
        assertEquals(6, requests.get());
        assertFalse(apkFile.exists());
        assertNull(installerIntent());

        // The retry's request is the seventh and succeeds.
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installerIntent() != null;
            }
        });
        // After the first installer intent is taken, the looper is drained to see whether a second
        // one follows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(installerIntent()); // the retry's listener replaced the first one
        assertEquals(7, requests.get());
    }

    private DownLoadFragment clickUpdate() throws IOException {
        // Names version 99.0 and the loopback address. The file is written before the activity is
        // built, which then reads it.
        String toggles = "{\"DDGJ_Version_upgrades\": {\"allow\": true, \"params\": {\"current_version\": \"99.0\","
                + " \"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk\","
                + " \"instructions\": [\"fixes\"]}}}";
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "apollo_toggles.json"))) {
            out.write(toggles.getBytes("UTF-8"));
        }
        // setup runs the activity through resume; idling then shows the dialog.
        DDGJMainActivity activity = Robolectric.buildActivity(DDGJMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownLoadFragment dialog = (DownLoadFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DownLoadFragment.class.getName());
        // The dialog's title is built from the version in the toggles.
        assertEquals("V99.0版本更新说明",
                ((TextView) dialog.getView().findViewById(R.id.down_load_title_view)).getText().toString());
        dialog.getView().findViewById(R.id.down_load_btn).performClick();
        return dialog;
    }

    private Intent installerIntent() {
        Intent intent;
        // getNextStartedActivity consumes each intent. Later calls only see newer ones, which the
        // checks for no installer rely on.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && INSTALLER_TYPE.equals(intent.getType())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Checks the condition every 20 ms for up to 10 s, idling the main looper in between so its
     * callbacks run, then asserts the last result.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        boolean done;
        while (!(done = condition.call()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done);
    }
}
