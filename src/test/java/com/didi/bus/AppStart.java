/*
 * Drives one full app launch in Robolectric. The splash activity is set up and its looper is run
 * for one simulated second. The intent it started then opens the main activity, and a single GPS
 * fix is fed in. The test polls the main looper until the nearby list shows rows or 20 seconds of
 * real time pass. It then prints the city, each row's texts (or the error view's texts), the
 * privacy flag and the path of a screenshot. BusTestEnv.reset runs before any activity is built,
 * so the app's API client is created against the local transit server.
 */
package com.didi.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.didi.bus.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import transit.TransitServer;

/**
 * The app's start (README): runs DDGJApplication and the launcher SplashActivity in Robolectric as
 * Android would, against the transit stand-in, with one location fix at -Dlat/-Dlng. Prints the
 * nearby rows and saves target/screen.png. Not part of the test run (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A non-numeric -Dlat or -Dlng makes parseDouble throw before anything starts.
        double lat = Double.parseDouble(System.getProperty("lat", String.valueOf(TransitServer.SAMPLE_LAT)));
        double lng = Double.parseDouble(System.getProperty("lng", String.valueOf(TransitServer.SAMPLE_LNG)));
        // Starts the transit stand-in, points bus.api.baseUrl at it, grants the permissions and turns GPS on.
        Application app = BusTestEnv.reset("{}");

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the main looper's tasks that fall due within one simulated second, including
        // anything the splash posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the main activity is built by hand below.
        Intent main = shadowOf(app).getNextStartedActivity();
        if (main == null) {
            throw new IllegalStateException("the splash screen did not open the main screen");
        }
        // Building from the splash's intent keeps any extras the splash put into it.
        DDGJMainActivity activity = Robolectric.buildActivity(DDGJMainActivity.class, main).setup().get();
        BusTestEnv.idle();
        // The fix comes only after the main activity is set up and idle, so listeners registered
        // during setup receive it.
        BusTestEnv.fix(lat, lng);

        RecyclerView list = activity.findViewById(R.id.real_time_recycler_view);
        long deadline = System.currentTimeMillis() + 20000;
        // Replies arrive on other threads, so each pass sleeps in real time and then moves the
        // looper 100 ms forward. The loop ends at the first row or after 20 seconds.
        while (list.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        TextView city = activity.findViewById(R.id.location_city_tv);
        System.out.println("city: " + city.getText() + "  (fix " + lat + ", " + lng + ")");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + BusTestEnv.texts(list.getChildAt(i)));
        }
        // With no rows, the error view's texts show the reason; texts returns "" when that view is
        // not visible.
        if (list.getChildCount() == 0) {
            System.out.println("no rows: " + BusTestEnv.texts(activity.findViewById(R.id.real_time_error_view)));
        }
        System.out.println("privacy statement accepted: " + CommonPrefs.getInstance().isPrivacyAccepted());
        System.out.println("screenshot: " + screenshot(activity.getWindow().getDecorView()));
    }

    private static File screenshot(View root) throws Exception {
        // Math.max(1, …) keeps createBitmap from throwing on a zero width or height when the view
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
