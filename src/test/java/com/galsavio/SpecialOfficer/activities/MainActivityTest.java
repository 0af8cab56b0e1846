package com.galsavio.SpecialOfficer.activities;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.SessionManager;
import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void knownDeviceLogsInAndHomeShowsUserAndPanchayats() throws Exception {
        HomeScreen home = login();

        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.username)).getText().toString());
        Spinner spinner = home.findViewById(R.id.taskspinner);
        assertEquals(4, spinner.getCount());
        assertEquals("Chilavuru", spinner.getItemAtPosition(0));
        assertEquals("Select Panchayat", spinner.getSelectedItem());
        assertEquals("9000000001", new SessionManager(app).getStrVal("mobile"));
        assertEquals(KNOWN_IMEI, server.requests().get(0).get("imei"));
    }

    @Test
    public void unknownDeviceShowsLoginFailedWithServerError() throws Exception {
        setDeviceId("000000000000000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView error = main.findViewById(R.id.tverror);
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
        assertTrue(server.requests().isEmpty());
    }
}
