/*
 * Tests the logged-in screens end to end. Each test logs in through AppTestCase and drives screens
 * by touching the spinner that every screen shares under one id and by clicking cards. It then
 * checks what SessionManager holds, which parameters reach the server (read back through last) and
 * what the lists and figure fields show. The helpers idle the main looper until a condition holds,
 * since replies come back from background work. In the sample data, spinner positions 0, 1 and 2
 * are panchayats 101, 102 and 103, and position 3 changes no panchayat.
 */
package com.galsavio.SpecialOfficer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.tasks.TasksScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home menu, staff, the gram panchayat dashboard and its seven report screens. */
public class HomeStaffAndReportsTest extends AppTestCase {

    /** The touch flags are static and outlive a test; the other tests log in with untouched spinners. */
    @Before
    @After
    public void untouchSpinners() {
        HomeScreen.isSpinnerTouched = false;
        GPActivity.isSpinnerTouched = false;
    }

    @Test
    public void homeSpinnerStoresChosenPanchayatAndCardsOpenTheirScreens() throws Exception {
        HomeScreen home = login();
        choose(home, 1);

        SessionManager session = new SessionManager(app);
        // Position 1 stores panchayat 102, and spinpos keeps the position itself as a string.
        assertEquals("102", session.getStrVal("panchayat"));
        assertEquals("1", session.getStrVal("spinpos"));
        // cards and screens are parallel arrays: the card at index i must start the screen at
        // index i.
        int[] cards = {R.id.cvstaff, R.id.cvgp, R.id.cvAlert, R.id.cvMyTask};
        Class<?>[] screens = {Staff_Info.class, GPActivity.class, Alerts_Screen.class, TasksScreen.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i].getName(), click(home, cards[i]).getComponent().getClassName());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffListComesFromPanchayatAndPhoneDialsAndPhotoOpensViewer() throws Exception {
        HomeScreen home = login();
        choose(home, 0);
        Staff_Info staff = open(Staff_Info.class, click(home, R.id.cvstaff));
        // Panchayat 101 has two servants, so exactly two rows must appear.
        RecyclerView list = rows(staff, 2);

        Map<String, String> request = last();
        assertEquals("true", request.get("getPublicServants"));
        assertEquals("101", request.get("panchayat"));
        assertEquals("K. Srinivas", text(list.getChildAt(0), R.id.name));
        assertEquals("Panchayat Secretary", text(list.getChildAt(0), R.id.profile));
        assertEquals("9100000012", text(list.getChildAt(1), R.id.phone));
        // The sample photo (stubs/backend/staff/S1011.jpg) is solid blue; user_icon is grey.
        ImageView shown = list.getChildAt(0).findViewById(R.id.image);
        // The photo loads after the row is shown, so this waits until the drawable's centre is
        // blue rather than the grey placeholder.
        waitFor(() -> shown.getDrawable() != null && Color.blue(centre(shown)) > 200);
        // A transparent top-left pixel on a solid blue photo shows that the shown bitmap has its
        // corners cleared and is not the photo as loaded.
        assertEquals(Color.TRANSPARENT, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));

        list.getChildAt(0).findViewById(R.id.phone).performClick();
        // Clicking a row's phone opens the dialer, not a call, with that row's own number.
        Intent dial = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9100000011", dial.getDataString());
        list.getChildAt(0).findViewById(R.id.image).performClick();
        Intent photo = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        // The photo opens by its URL on the server, for any app that views images.
        assertEquals("http://127.0.0.1:8089/staff/S1011.jpg", photo.getDataString());
        assertEquals("image/*", photo.getType());
        list.getChildAt(1).findViewById(R.id.image).performClick();
        // Clicking the second servant's image starts nothing.
        assertNull(shadowOf(staff).getNextStartedActivity());
    }

    @Test
    public void closingTheStaffScreenWhileItsListLoadsClosesTheDialogAndFillsNoViews() throws Exception {
        HomeScreen home = login();
        choose(home, 0);
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued here instead of run, so the staff fetch stays pending while the
        // screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<Staff_Info> staff = Robolectric.buildActivity(Staff_Info.class, click(home, R.id.cvstaff)).setup();
        assertTrue(staff.get().progress.isShowing());

        // Destroying the screen mid-load must close its loading dialog.
        staff.pause().stop().destroy();
        assertFalse(staff.get().progress.isShowing());
        // Running the held fetch after destroy, then idling to deliver its result, checks that a
        // late reply fills no views: the list keeps no adapter.
        fetches.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) staff.get().findViewById(R.id.myrecyclerView)).getAdapter());
    }

    @Test
    public void offlineShowsCachedStaffAndTaxesAndSendsNoRequest() throws Exception {
        HomeScreen home = login();
        choose(home, 0);
        // Visiting both lists once while online fills what the app keeps for offline use. sent
        // counts the requests made up to here.
        rows(open(Staff_Info.class, click(home, R.id.cvstaff)), 2);
        GPActivity gp = open(GPActivity.class, click(home, R.id.cvgp));
        rows(open(TaxCollection.class, click(gp, R.id.cvtax)), 2);
        int sent = server.requests().size();

        goOffline();
        // Offline, the same screens show the earlier rows again.
        assertEquals("K. Srinivas", text(rows(open(Staff_Info.class, click(home, R.id.cvstaff)), 2).getChildAt(0), R.id.name));
        assertEquals("House Tax", text(rows(open(TaxCollection.class, click(gp, R.id.cvtax)), 2).getChildAt(0), R.id.taxtype));
        open(DemandIssue.class, click(gp, R.id.cvdemand));
        // No screen opened while offline, DemandIssue included, may send a request.
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void gpSpinnerFollowsHomeAndCardsOpenTheSevenReports() throws Exception {
        HomeScreen home = login();
        choose(home, 1);
        GPActivity gp = open(GPActivity.class, click(home, R.id.cvgp));
        // The dashboard opens on the panchayat chosen at home, position 1.
        assertEquals("Pedapalem", ((Spinner) gp.findViewById(R.id.taskspinner)).getSelectedItem());

        choose(gp, 2);
        // A choice in the dashboard updates the same session value that home writes.
        assertEquals("103", new SessionManager(app).getStrVal("panchayat"));
        int[] cards = {R.id.cvtax, R.id.cvdemand, R.id.cvDrain, R.id.cvBuilding, R.id.cvrfid, R.id.cvMeeting, R.id.cvDryday};
        Class<?>[] screens = {TaxCollection.class, DemandIssue.class, DrainCleaningStatus.class, Building_Plan.class,
                Rfid_swm.class, Meetings_Gramasabha.class, DryDay.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i].getName(), click(gp, cards[i]).getComponent().getClassName());
        }
    }

    @Test
    public void homeShowsThePanchayatChosenInTheDashboard() throws Exception {
        HomeScreen home = login();
        choose(open(GPActivity.class, click(home, R.id.cvgp)), 2);
        // Resuming home by hand, as returning to it would, must bring its spinner to the
        // dashboard's choice.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);

        assertEquals("Kolakaluru", ((Spinner) home.findViewById(R.id.taskspinner)).getSelectedItem());
        assertEquals("2", new SessionManager(app).getStrVal("spinpos"));
    }

    @Test
    public void taxRowsFollowTheSpinnerUntilNoTaxFound() throws Exception {
        TaxCollection tax = report(TaxCollection.class, R.id.cvtax, 0);
        RecyclerView list = rows(tax, 2);
        // Each report identifies itself by the count parameter: 1 for tax, 2 for demand and 8 for
        // dry day.
        assertEquals("1", last().get("count"));
        String[] house = {"House Tax", "250000", "180000", "70000"};
        int[] cells = {R.id.taxtype, R.id.demval, R.id.collection, R.id.balance};
        // The columns are type, demand, collection and balance, and 250000 minus 180000 gives the
        // 70000 balance.
        for (int i = 0; i < cells.length; i++) assertEquals(house[i], text(list.getChildAt(0), cells[i]));

        choose(tax, 1);
        // The same RecyclerView stays on screen, so waiting on its adapter's count sees the new
        // reply.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("90000", text(rows(tax, 1).getChildAt(0), R.id.balance));
        assertEquals("102", last().get("panchayat"));

        choose(tax, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Panchayat 103 has no taxes: the list empties and a dialog says so.
        assertEquals("No Tax Found", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void demandIssueShowsTotalIssuedAndBalance() throws Exception {
        DemandIssue demand = report(DemandIssue.class, R.id.cvdemand, 0);
        // 420 demanded less 310 issued leaves a balance of 110.
        assertFigures(demand, new int[] {R.id.totaldemandtxt, R.id.demandissuetxt, R.id.balancetxt}, "420", "310", "110");
        assertEquals("2", last().get("count"));
    }

    @Test
    public void drainCleaningShowsEachKindOfDrain() throws Exception {
        DrainCleaningStatus drains = report(DrainCleaningStatus.class, R.id.cvDrain, 0);
        // Each kind of drain (all, pakka and UG) shows total, cleaned and balance, and every
        // balance is total minus cleaned, for example 60 minus 52 gives 8.
        assertFigures(drains, new int[] {R.id.totaldraintxt, R.id.cleanedtxt, R.id.balancetxt, R.id.pakkadraintxt,
                        R.id.pakkacleanedtxt, R.id.pakkabalancetxt, R.id.ugtotaldraintxt, R.id.ugcleanedtxt, R.id.ugbalancetxt},
                "40", "25", "15", "60", "52", "8", "12", "4", "8");
    }

    @Test
    public void buildingPlanShowsApplicationsApprovedAndNoAction() throws Exception {
        Building_Plan plans = report(Building_Plan.class, R.id.cvBuilding, 1);
        // 7 applications split into 2 approved and 5 with no action.
        assertFigures(plans, new int[] {R.id.applicationnumber, R.id.approvednumber, R.id.noactoion_num}, "7", "2", "5");
    }

    @Test
    public void rfidShowsTargetAchievedAndPercentage() throws Exception {
        Rfid_swm swm = report(Rfid_swm.class, R.id.cvrfid, 0);
        // 512 of 640 is 0.8, shown as a percentage with one decimal, 80.0.
        assertFigures(swm, new int[] {R.id.target_num, R.id.collected_num, R.id.percenatge_num}, "640", "512", "80.0");
    }

    @Test
    public void meetingsAndGramasabhasShowTheirAgendaTotals() throws Exception {
        Meetings_Gramasabha meetings = report(Meetings_Gramasabha.class, R.id.cvMeeting, 0);
        assertFigures(meetings, new int[] {R.id.totalmeeting_num, R.id.meetingpassed_num, R.id.meetingreject_num,
                R.id.totalgramasabha_num, R.id.gramapassed_num, R.id.gramareject_num}, "3", "15", "3", "2", "5", "1");
    }

    @Test
    public void dryDayPercentageIsAchievedOverTargetAndZeroForNoTarget() throws Exception {
        DryDay dryDay = report(DryDay.class, R.id.cvDryday, 0);
        int[] figures = {R.id.target_num, R.id.collected_num, R.id.percenatge_num};
        // 6 of 8 gives 75.0.
        assertFigures(dryDay, figures, "8", "6", "75.0");
        assertEquals("8", last().get("count"));

        choose(dryDay, 1);
        // Panchayat 102 has a target of 0, and the percentage must read 0 rather than the result
        // of dividing by it.
        assertFigures(dryDay, figures, "0", "0", "0");
    }

    @Test
    public void placeholderChoiceKeepsPanchayatAndSendsNoRequest() throws Exception {
        HomeScreen home = login();
        choose(home, 0);
        // Picking position 3 after 0 must leave the stored panchayat at 101.
        choose(home, 3);
        SessionManager session = new SessionManager(app);
        assertEquals("0", session.getStrVal("checkspin"));
        assertEquals("101", session.getStrVal("panchayat"));

        Building_Plan plans = open(Building_Plan.class, click(open(GPActivity.class, click(home, R.id.cvgp)), R.id.cvBuilding));
        int[] figures = {R.id.applicationnumber, R.id.approvednumber, R.id.noactoion_num};
        // With 101 still stored, the report opens on 101's figures.
        assertFigures(plans, figures, "18", "11", "7");
        int sent = server.requests().size();
        choose(plans, 0);
        // Picking position 0 in the report sends one request. Waiting for it first lets the next
        // step show that position 3 adds none.
        waitFor(() -> server.requests().size() == sent + 1);
        choose(plans, 3);
        assertEquals(sent + 1, server.requests().size());
        // The report writes checkspin as new where home wrote 0, and its figures stay those of
        // 101.
        assertEquals("new", session.getStrVal("checkspin"));
        assertEquals("101", session.getStrVal("panchayat"));
        assertFigures(plans, figures, "18", "11", "7");
    }

    /** Logs in, picks a panchayat in the dashboard's spinner and opens the report behind the card. */
    private <T extends Activity> T report(Class<T> screen, int card, int panchayat) throws Exception {
        // Each call logs in afresh, so every report opens from a new HomeScreen.
        GPActivity gp = open(GPActivity.class, click(login(), R.id.cvgp));
        choose(gp, panchayat);
        return open(screen, click(gp, card));
    }

    /**
     * Touches the screen's spinner as a finger does, so its touch listener fires, then picks the item. The
     * two-argument setSelection notifies the listener once, after layout, as a phone does (Robolectric's
     * one-argument form also calls it directly).
     */
    private static void choose(Activity screen, int position) {
        Spinner spinner = screen.findViewById(R.id.taskspinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent click(Activity screen, int card) throws Exception {
        screen.findViewById(card).performClick();
        // nextStarted takes the intent off the activity's started queue, so each click's intent is
        // read once.
        return nextStarted(screen);
    }

    private static RecyclerView rows(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.myrecyclerView);
        // Waits until the reply has filled the adapter with exactly count rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Measuring and laying the list out by hand at 1000 by 2000 pixels creates one child view
        // per row, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(count, list.getChildCount());
        return list;
    }

    /** Waits for the report's reply and checks each figure shown, in order. */
    private static void assertFigures(Activity screen, int[] ids, String... expected) throws Exception {
        // Only the last figure is waited on and the rest are checked once it shows, so all figures
        // must come from the same reply.
        waitFor(() -> text(screen.getWindow().getDecorView(), ids[ids.length - 1]).equals(expected[ids.length - 1]));
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(screen.getWindow().getDecorView(), ids[i]));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last() {
        // The server's request log is in arrival order, so this is the parameter map of the most
        // recent request.
        return server.requests().get(server.requests().size() - 1);
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle pixel, taken from the bitmap of the drawable currently shown.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
