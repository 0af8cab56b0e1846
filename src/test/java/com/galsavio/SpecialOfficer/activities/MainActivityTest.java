/*
 * Checks the launch screen's login against the test server in five cases. A known device reaches
 * the home screen and an unknown one gets the server's error. No network and refused permissions
 * send nothing, and an HTML error page still ends in a failed login. Each test builds MainActivity
 * through Robolectric's full setup, then reads views and the requests the server recorded.
 */
package com.galsavio.SpecialOfficer.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void knownDeviceLogsInAndHomeShowsUserAndPanchayats() throws Exception {
        HomeScreen home = login();

        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.username)).getText().toString());
        Spinner spinner = home.findViewById(R.id.taskspinner);
        // There are four entries, with a panchayat name first, yet the prompt is the selected
        // entry, so the prompt is not at position 0.
        assertEquals(4, spinner.getCount());
        assertEquals("Chilavuru", spinner.getItemAtPosition(0));
        assertEquals("Select Panchayat", spinner.getSelectedItem());
        // The mobile number from the login reply ends up in the session store.
        assertEquals("9000000001", new SessionManager(app).getStrVal("mobile"));
        // The first recorded request is the one that carries the device id.
        assertEquals(KNOWN_IMEI, server.requests().get(0).get("imei"));
    }

    @Test
    public void unknownDeviceShowsLoginFailedWithServerError() throws Exception {
        setDeviceId("000000000000000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView error = main.findViewById(R.id.tverror);
        // Setup returns before the reply arrives, so the test waits until the error view has text.
        waitFor(() -> error.getText().length() > 0);

        assertEquals("Login \nFailed", ((TextView) main.findViewById(R.id.tvProcessingTitle)).getText().toString());
        assertEquals("This device is not registered", error.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnTryAgainMain).getVisibility());
    }

    @Test
    public void noNetworkShowsFailedScreenWithoutRequest() throws Exception {
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.btnTryAgainMain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFailedIcon).getVisibility());
        // The failed screen is already up right after setup, and no request reached the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void anErrorPageInsteadOfAReplyShowsLoginFailed() throws Exception {
        // Frees the port so the error page below can bind the same address.
        server.stop();
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            // The reply is a 502 status with an HTML body, not JSON.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> main.findViewById(R.id.btnTryAgainMain).getVisibility() == View.VISIBLE);
            assertEquals("Login \nFailed", ((TextView) main.findViewById(R.id.tvProcessingTitle)).getText().toString());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            errorPage.stop(0);
        }
    }

    @Test
    public void refusedPermissionsSendNoLogin() throws Exception {
        // 4096 is PackageManager.GET_PERMISSIONS, the flag that fills requestedPermissions; every
        // one of them is denied.
        shadowOf(app).denyPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        // The telephony shadow keeps its own phone-state flag, so it is turned off too.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // One denied result per permission the activity asked for, matching the lengths the
        // callback expects.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertTrue(server.requests().isEmpty());
    }
}
