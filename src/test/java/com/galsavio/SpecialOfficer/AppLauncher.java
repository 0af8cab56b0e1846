/*
 * Drives the app once under Robolectric. launch sets up the phone and builds MainActivity. It then
 * idles the main looper until another activity is started or the time runs out. It renders
 * whichever screen it ended on, and print walks that screen's view tree depth first, writing the
 * visible text.
 */
package com.galsavio.SpecialOfficer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsavio.SpecialOfficer.activities.HomeScreen;
import com.galsavio.SpecialOfficer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host does (scripts/start.sh): the launcher activity on a phone with the app's
 *  permissions granted and a device id, against the backend stand-in already running; prints what the
 *  screen it reaches shows and draws it to target/home-screen.png. Not part of the test suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Grants exactly the permissions the manifest requests, so the app's permission checks
        // pass without any prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        // The imei system property can override the default device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(System.getProperty("imei", "358240051111110"));

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = null;
        // Each pass runs pending main-thread work, such as a login reply posted back, then sleeps
        // 20 ms so background threads can progress. The loop ends at the first started activity or
        // after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            // The started intent is built as a HomeScreen whatever component it names.
            screen = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the size the decor view got when setup laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name tells which screen was reached. The target directory must already exist
        // for the stream to open.
        File png = new File("target/" + (next != null ? "home-screen" : "login-screen") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png);
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println(((Spinner) view).getSelectedItem() + " (spinner)");
            // The spinner's children are not visited, so its selected item is printed once rather
            // than again through its item view.
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
