/*
 * Robolectric tests that hand throwables straight to the JVM's default uncaught-exception handler
 * as it stands once OmegaTestApp has started. They then check the crash files under the app's
 * files dir, the throwables recorded in OmegaTestApp.passedOn, and the multipart requests that a
 * loopback HttpServer receives. Tests change static Config fields and put them back in finally
 * blocks, because those statics outlive a single test. The OOM test needs a fixed order: the
 * handler runs first and leaves a message id in SharedPrefs, then the dump file is written, then
 * UploadDumpService handles two intents, the first with part 2 refused and the second with it
 * accepted.
 */
package com.didichuxing.omega.sdk.crash;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.didichuxing.omega.sdk.OmegaTestApp;
import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.SharedPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Uncaught exceptions are saved and passed on; an OOM's heap dump is uploaded in parts. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = OmegaTestApp.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, after the runner has set up OmegaTestApp, so it is
     * whatever default handler that app left in place.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // Clears the JVM-wide default so a handler from this test does not remain the default for
        // later tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashIsSavedAndPassedOnAlsoOverTheLimit() throws Exception {
        Throwable first = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), first);
        File[] saved = new File(app.getFilesDir(), "omega/crash").listFiles();
        assertEquals(1, saved.length);
        // The saved crash is read back as UTF-8 JSON, and its message and className fields must
        // match the thrown exception.
        JSONObject crash = new JSONObject(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
        assertEquals("boom", crash.getString("message"));
        assertEquals(IllegalStateException.class.getName(), crash.getString("className"));

        Throwable second = new IllegalStateException("again");
        int limit = Config.maxBufferedEvents;
        // A limit of 0 should keep the second crash off disk while still letting it be passed on.
        Config.maxBufferedEvents = 0;
        try {
            handler.uncaughtException(Thread.currentThread(), second);
        } finally {
            // Restored in finally so a throwing call cannot leave the limit at 0 for the tests
            // that follow.
            Config.maxBufferedEvents = limit;
        }
        assertEquals(1, new File(app.getFilesDir(), "omega/crash").listFiles().length);
        // Throwable does not override equals, so this checks for the very same two instances, in
        // call order.
        assertEquals(Arrays.asList(first, second), OmegaTestApp.passedOn);
    }

    @Test
    public void crashIsPassedOnWithReportingOff() {
        Throwable crash = new IllegalStateException("off");
        Config.networkEnabled = false;
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            Config.networkEnabled = true;
        }
        // The list must hold exactly this one throwable: a disabled network does not stop the
        // crash from being handed on.
        assertEquals(Arrays.asList(crash), OmegaTestApp.passedOn);
    }

    @Test
    public void oomDumpIsUploadedInPartsAndAcceptedPartsDeleted() throws Exception {
        Map<String, Map<String, String>> received = new TreeMap<>();
        // A one-element array so the handler lambda can read a flag that the test flips later; a
        // plain local would have to be effectively final.
        boolean[] refuseSecond = {true};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/upload_oom", exchange -> {
            Map<String, String> fields = fields(exchange);
            // While the flag is set, only the part named 2.temp gets a 500 and is left out of
            // received; the TreeMap keeps parts sorted by name.
            boolean accepted = !(refuseSecond[0] && fields.get("part").equals("2.temp"));
            if (accepted) {
                received.put(fields.get("part"), fields);
            }
            // The length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(accepted ? 200 : 500, 2);
            exchange.getResponseBody().write("ok".getBytes(ISO_8859_1));
            exchange.close();
        });
        server.start();
        String url = Config.uploadUrl;
        long partBytes = Config.defaultMaxStorageBytes;
        Config.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/upload_oom";
        // Used here as the part size: a 2500-byte dump at 1000 bytes a part gives three parts,
        // 1.temp to 3.temp.
        Config.defaultMaxStorageBytes = 1000;
        try {
            handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("heap"));
            String msgId = new SharedPrefs(app).getString("key_crash_msg_id");
            // Robolectric's VM writes no heap dump: put there the file Android would have written.
            byte[] dump = new byte[2500];
            // A fixed seed makes the dump bytes the same on every run.
            new Random(7).nextBytes(dump);
            Files.write(DumpFiles.getHprofFile(app).toPath(), dump);

            UploadDumpService service = Robolectric.setupService(UploadDumpService.class);
            // Called directly, so every upload has finished when the call returns.
            service.onHandleIntent(new Intent());
            // Part 3 was still sent after part 2 was refused.
            assertEquals("[1.temp, 3.temp]", received.keySet().toString());
            Map<String, String> part = received.get("1.temp");
            // The three form fields are joined with "|" so that one assertion checks the message
            // id, the platform and the package name together.
            assertEquals(msgId + "|android|" + app.getPackageName(), part.get("msgid") + "|" + part.get("ot") + "|" + part.get("an"));
            // Only the refused part stays in the upload dir; the accepted parts were deleted.
            assertArrayEquals(new String[]{msgId + "-omg-hprof-2.temp"}, DumpFiles.getUploadDir(app).list());

            // The refused part is left for the next run, which sends it again.
            refuseSecond[0] = false;
            service.onHandleIntent(new Intent());
            assertEquals(0, DumpFiles.getUploadDir(app).list().length);
            String joined = "";
            for (Map<String, String> p : received.values()) {
                joined += p.get("filename");
            }
            // The parts' filename fields, joined in key order 1, 2, 3, must rebuild the dump;
            // ISO-8859-1 maps each byte to one char and back, so binary data survives the round
            // trip.
            assertArrayEquals(dump, joined.getBytes(ISO_8859_1));
        } finally {
            server.stop(0);
            Config.uploadUrl = url;
            Config.defaultMaxStorageBytes = partBytes;
        }
    }

    /** The form fields of a multipart/form-data request, bytes kept as ISO-8859-1 characters. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        // Takes everything after "boundary=" (9 characters) to the end of the header; body
        // delimiters carry a "--" prefix.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // Pattern.quote stops characters in the boundary from acting as regex syntax; the
        // ISO-8859-1 decode keeps one char per byte.
        for (String part : new String(bytes.toByteArray(), ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            // The preamble and the closing "--\r\n" piece have no blank line, so head is -1 and
            // they are skipped.
            if (head > 0 && name.find()) {
                // Skips the CRLFCRLF and drops the CRLF before the next delimiter, e.g.
                // "…name=\"ot\"\r\n\r\nandroid\r\n" gives "android"; a repeated name keeps its
                // last value.
                fields.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        return fields;
    }
}
