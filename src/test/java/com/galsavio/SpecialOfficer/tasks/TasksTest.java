/*
 * Drives the task screens end to end against the test server. It covers the task list with its
 * dates and days left, filtering by panchayat, the offline cache, filling and submitting a
 * response, closing it mid-send, taking and uploading a photo, and confirming a geotag on the map.
 * Every test starts from a GPS fix at 16.3067,80.4365, ample free storage, a media-store provider
 * and a geocoder shadow that names any point "Near lat,long", so geotag and address rows are
 * predictable. openTasks and respondTo chain login, the home tasks card and a card's Respond
 * button, so most tests reach their screen the same way.
 */
package com.galsavio.SpecialOfficer.tasks;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SyncService;
import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.HomeScreen;
import com.galsavio.SpecialOfficer.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geocoder shadow applies to every test here, so addresses come back as "Near " plus the
 * coordinates.
 */
@Config(shadows = TasksTest.NearbyGeocoder.class)
public class TasksTest extends AppTestCase {

    @Before
    public void setUpPlace() {
        // This static flag survives from one test to the next in the same JVM, so it is cleared;
        // the filter test touches the spinner itself before selecting.
        HomeScreen.isSpinnerTouched = false;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Rows that geotag or geocode start from this fix, which is why assertions expect
        // 16.3067,80.4365.
        fix(16.3067, 80.4365);
        // Registers 100000 blocks with 50000 free and available; the low-memory test re-registers
        // 1000 with 100 free to trigger the memory warning, then restores these numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Registered under the media store authority so the framework's media store calls during
        // camera capture reach MediaScan.
        Robolectric.buildContentProvider(MediaScan.class).create(MediaStore.AUTHORITY);
    }

    @Test
    public void taskListShowsCardsWithDatesAndOpensTaskView() throws Exception {
        TasksScreen tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        View card = list.getChildAt(0);
        // Days left is the ceiling of the seconds from now to local midnight starting 31 Dec 2030,
        // divided by 86400; 10.2 days left gives 11. The task view below must show the same
        // figure.
        long daysLeft = (long) Math.ceil((LocalDate.of(2030, 12, 31).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                - System.currentTimeMillis() / 1000) / 86400.0);
        assertEquals("House tax survey", text(card, R.id.title));
        assertEquals("Jan 10, 2025", text(card, R.id.start_date));
        assertEquals("Dec 31, 2030", text(card, R.id.end_date));
        assertEquals(String.valueOf(daysLeft), text(card, R.id.time_left));
        assertEquals("0", text(list.getChildAt(1), R.id.time_left));
        // The second recorded request sends the logged-in mobile number as username.
        assertEquals("9000000001", server.requests().get(1).get("username"));

        // the sync service is scheduled every minute
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm's PendingIntent wraps the intent that starts SyncService.
        Intent sync = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        // the download link opens in a browser; a task without one has no button
        card.findViewById(R.id.download).performClick();
        Intent view = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/forms/house-tax-survey.pdf", view.getDataString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.download).getVisibility());

        // Tapping the card itself, not its buttons, opens TaskView with the same title,
        // description, dates and days left.
        card.performClick();
        TaskView task = open(TaskView.class, shadowOf(tasks).getNextStartedActivity());
        // The decor view lets the text helper search the whole window.
        View page = task.getWindow().getDecorView();
        assertEquals("House tax survey", text(page, R.id.title));
        assertEquals("Survey the houses not yet assessed for house tax.", text(page, R.id.task_description));
        assertEquals("Jan 10, 2025", text(page, R.id.start_date));
        assertEquals("Dec 31, 2030", text(page, R.id.end_date));
        assertEquals(String.valueOf(daysLeft), text(page, R.id.time_left));
        task.findViewById(R.id.update).performClick();
        // Update on the task view leads to the response form.
        assertEquals(TaskResponse.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panchayatFilterRefetchesAndAnEmptyListSaysNoTasksFound() throws Exception {
        final TasksScreen tasks = openTasks();
        final RecyclerView list = tasks.findViewById(R.id.recyclerView);
        Spinner spinner = tasks.findViewById(R.id.taskspinner);
        // The spinner gets a touch before the programmatic selections, and the test then waits for
        // the refetch they trigger.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        // Selecting position 1 without animation must send a third request, for panchayat 102, and
        // leave a single task.
        spinner.setSelection(1, false);
        waitFor(() -> server.requests().size() == 3 && list.getAdapter().getItemCount() == 1);
        assertEquals("102", server.requests().get(2).get("panchayat"));
        // The list is laid out again so its children match the new adapter contents before row 0
        // is read.
        layout(list);
        assertEquals("Drain inspection", text(list.getChildAt(0), R.id.title));

        spinner.setSelection(2, false);
        // Position 2 returns no tasks, and the screen says so in a dialog.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Tasks Found", dialog.getContentView().getText().toString());
    }

    @Test
    public void offlineShowsTheCachedListWithoutARequest() throws Exception {
        openTasks();
        // This counts the requests made while filling the cache; going offline must not add any.
        int requests = server.requests().size();
        goOffline();

        // A fresh TasksScreen opened offline still shows both cached tasks.
        TasksScreen offline = Robolectric.buildActivity(TasksScreen.class).setup().get();
        RecyclerView list = offline.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void responseWithTextVerificationAndYesNoRowsIsSubmitted() throws Exception {
        // Card 1's response form has seven rows; each tag pairs a field kind with its row number,
        // such as address1 or radio4.
        TaskResponse response = open(TaskResponse.class, respondTo(1));
        LinearLayout rows = response.findViewById(R.id.tasklist);
        assertEquals(7, rows.getChildCount());
        assertEquals("Near 16.3067,80.4365", ((TextView) rows.findViewWithTag("address1")).getText().toString());
        ((EditText) rows.findViewWithTag("text2")).setText("Stretch near the school");
        ((EditText) rows.findViewWithTag("remarks3")).setText("Half cleaned");
        ((RadioGroup) rows.findViewWithTag("verify3")).check(R.id.notconfirm);
        ((RadioGroup) rows.findViewWithTag("radio4")).check(R.id.no);

        response.findViewById(R.id.submitupdate).performClick();
        // Sending runs as a background task, so the test waits for the result dialog titled Submit
        // Task.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Submit Task".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        Map<String, String> sent = server.submittedTasks().get(0);
        assertEquals("502", sent.get("task_id"));
        assertEquals("9000000001", sent.get("username"));
        assertEquals("Duggirala", sent.get("mandal"));
        assertEquals("16.3067,80.4365", sent.get("geo1"));
        // The photo row sends a file name made of the task id and the row number.
        assertEquals("502_1.jpg", sent.get("image1"));
        assertEquals("Stretch near the school", sent.get("text2"));
        assertEquals("Half cleaned", sent.get("remarks3"));
        assertEquals("2", sent.get("radio3"));
        assertEquals("2", sent.get("radio4"));

        // Dismissing the result dialog starts MainActivity and finishes the form.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(MainActivity.class.getName(), nextStarted(response).getComponent().getClassName());
        assertTrue(response.isFinishing());
    }

    @Test
    public void closingTheResponseWhileItIsSentClosesTheDialogAndShowsNoOther() throws Exception {
        ActivityController<TaskResponse> response = Robolectric.buildActivity(TaskResponse.class, respondTo(1)).setup();
        List<Runnable> sends = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the send can be released after the
        // activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        response.get().findViewById(R.id.submitupdate).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Taking the activity to destroyed closes the progress dialog.
        response.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Runs the queued send, then idles the main looper so its completion step executes; the
        // latest dialog is still the progress one, so nothing new was shown.
        sends.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    /**
     * Native graphics make Bitmap encode and decode real pixels, so the preview's width can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsCompressedPreviewedAndUploadedBySyncService() throws Exception {
        TaskResponse response = open(TaskResponse.class, respondTo(0));
        ImageView photo = response.findViewById(R.id.tasklist).findViewWithTag("image2");
        photo.performClick();
        Intent capture = shadowOf(response).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 1280x960 green JPEG is written where the app takes the camera's output for task 501,
        // row 2.
        Bitmap shot = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "prisaptemp/501_2.jpg"))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(response).receiveResult(capture, Activity.RESULT_OK, new Intent());

        final File compressed = new File(Environment.getExternalStorageDirectory(), "prisap/501_2.jpg");
        // The preview is the compressed image, at half the shot's 1280-pixel width.
        assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // The bytes are read now, since the sync pass removes the file after uploading it.
        byte[] bytes = Files.readAllBytes(compressed.toPath());

        // Starts the sync service once, with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        // The compressed file disappearing marks the upload as finished; the server must hold
        // exactly those bytes.
        waitFor(() -> !compressed.exists());
        assertEquals(Collections.singletonList("501_2.jpg"), server.uploadedPhotos());
        assertArrayEquals(bytes, Files.readAllBytes(new File(server.photoDir(), "501_2.jpg").toPath()));
    }

    @Test
    public void noPhotoWhenMemoryIsFullOrTheCaptureIsCancelled() throws Exception {
        TaskResponse response = open(TaskResponse.class, respondTo(0));
        ImageView photo = response.findViewById(R.id.tasklist).findViewWithTag("image2");
        // 100 free of 1000 blocks is too little: the tap only warns and starts no camera.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        photo.performClick();
        assertEquals("Memory full kindly empty some space", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(response).getNextStartedActivity());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        photo.performClick();
        // A cancelled capture shows a toast, whose text ends in a space, and leaves no compressed
        // file.
        shadowOf(response).receiveResult(shadowOf(response).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Image Capture Cancelled ", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "prisap/501_2.jpg").exists());
    }

    @Test
    public void mapTapIsConfirmedAndWrittenIntoTheGeotagRow() throws Exception {
        // The controller is kept because the geotag row only shows a confirmed point after the
        // form is paused and resumed.
        ActivityController<TaskResponse> controller = Robolectric.buildActivity(TaskResponse.class, respondTo(0)).setup();
        LinearLayout rows = controller.get().findViewById(R.id.tasklist);
        TextView geo = rows.findViewWithTag("geo3");
        assertEquals("16.3067,80.4365", geo.getText().toString());
        geo.performClick();
        ConfirmOnMap map = open(ConfirmOnMap.class, shadowOf(controller.get()).getNextStartedActivity());
        // Idling lets the map fragment create its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        View page = map.getWindow().getDecorView();
        // dragging the marker from the padded centre and confirming writes the point where it was dropped
        float x = mapView.getPaddingLeft() + (mapView.getWidth() - mapView.getPaddingLeft() - mapView.getPaddingRight()) / 2f;
        float y = mapView.getPaddingTop() + (mapView.getHeight() - mapView.getPaddingTop() - mapView.getPaddingBottom()) / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging to (100,300) and releasing drops the marker there, so the shown point must move
        // away from the fix.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        String dropped = text(page, R.id.gps);
        assertNotEquals("16.3067,80.4365", dropped);
        map.findViewById(R.id.confirm).performClick();
        // Pause and resume are what bring the confirmed point into the geotag row.
        controller.pause().resume();
        assertEquals(dropped, geo.getText().toString());

        geo.performClick();
        map = open(ConfirmOnMap.class, shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        page = map.getWindow().getDecorView();
        // Moves the fix; tapping the map view's first child then shows the new fix, as the
        // assertion checks.
        fix(16.31, 80.44);
        mapView.getChildAt(0).performClick();
        assertEquals("16.31,80.44", text(page, R.id.gps));
        // A tap without a drag also picks the touched point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        String picked = text(page, R.id.gps);
        assertNotEquals("16.31,80.44", picked);
        map.findViewById(R.id.confirm).performClick();
        assertTrue(map.isFinishing());

        controller.pause().resume();
        assertEquals(picked, geo.getText().toString());
        // The address row is geocoded again for the picked point, so it reads "Near " plus that
        // text.
        assertEquals("Near " + picked, ((TextView) rows.findViewWithTag("address3")).getText().toString());
    }

    /** Taps Respond on the list's card at that position and returns the intent it starts. */
    private Intent respondTo(int card) throws Exception {
        TasksScreen tasks = openTasks();
        ((RecyclerView) tasks.findViewById(R.id.recyclerView)).getChildAt(card).findViewById(R.id.respond).performClick();
        return shadowOf(tasks).getNextStartedActivity();
    }

    /**
     * Sets the GPS last known location that the geotag rows start from; tests call it again to
     * move the device.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A geocoder that names the point it was asked about. */
    @Implements(Geocoder.class)
    public static class NearbyGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates print as Java doubles, so 16.31 stays 16.31; one address is returned
            // whatever maxResults asks for.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    /** The phone's media store: at target SDK 28 the framework has it scan the camera's file:// output and
     *  hands the camera the content uri that it answers, for the same file. */
    public static class MediaScan extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Any method gets the same external files uri, with id 1.
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", 1));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations return nothing and change nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** Logs in, taps the home menu's tasks card and waits for the list that TasksScreen fetches. */
    private TasksScreen openTasks() throws Exception {
        HomeScreen home = login();
        home.findViewById(R.id.cvMyTask).performClick();
        final TasksScreen tasks = open(TasksScreen.class, nextStarted(home));
        final RecyclerView list = tasks.findViewById(R.id.recyclerView);
        // Waits until the screen has given the list an adapter, then lays it out so there are card
        // views to click.
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        return tasks;
    }

    /**
     * RecyclerView creates child views only when measured and laid out; this forces a 1080x1920
     * pass.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
