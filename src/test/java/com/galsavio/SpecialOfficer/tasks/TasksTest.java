package com.galsavio.SpecialOfficer.tasks;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SyncService;
import com.galsavio.SpecialOfficer.AppTestCase;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.activities.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends AppTestCase {

    @Before
    public void resetStatics() {
        HomeScreen.isSpinnerTouched = false;
    }

    @Test
    public void taskListShowsCardsWithDatesAndOpensTaskView() throws Exception {
        TasksScreen tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        View card = list.getChildAt(0);
        long daysLeft = (LocalDate.of(2030, 12, 31).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                - System.currentTimeMillis() / 1000) / 86400;
        assertEquals("House tax survey", text(card, R.id.title));
        assertEquals("Jan 10, 2025", text(card, R.id.start_date));
        assertEquals("Dec 31, 2030", text(card, R.id.end_date));
        assertEquals(String.valueOf(daysLeft), text(card, R.id.time_left));
        assertEquals("0", text(list.getChildAt(1), R.id.time_left));
        assertEquals("9000000001", server.requests().get(1).get("username"));

        // the sync service is scheduled every minute
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent sync = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        // the download link opens in a browser; a task without one has no button
        card.findViewById(R.id.download).performClick();
        Intent view = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/forms/house-tax-survey.pdf", view.getDataString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.download).getVisibility());

        card.performClick();
        TaskView task = open(TaskView.class, shadowOf(tasks).getNextStartedActivity());
        assertEquals("House tax survey", text(task.getWindow().getDecorView(), R.id.title));
        assertEquals("Survey the houses not yet assessed for house tax.", text(task.getWindow().getDecorView(), R.id.task_description));
        assertEquals("Jan 10, 2025", text(task.getWindow().getDecorView(), R.id.start_date));
        assertEquals("Dec 31, 2030", text(task.getWindow().getDecorView(), R.id.end_date));
        assertEquals(String.valueOf(daysLeft), text(task.getWindow().getDecorView(), R.id.time_left));
        task.findViewById(R.id.update).performClick();
        assertEquals(TaskResponse.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panchayatFilterRefetchesAndAnEmptyListSaysNoTasksFound() throws Exception {
        final TasksScreen tasks = openTasks();
        final RecyclerView list = tasks.findViewById(R.id.recyclerView);
        Spinner spinner = tasks.findViewById(R.id.taskspinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        spinner.setSelection(1);
        waitFor(() -> server.requests().size() == 3 && list.getAdapter().getItemCount() == 1);
        assertEquals("102", server.requests().get(2).get("panchayat"));
        layout(list);
        assertEquals("Drain inspection", text(list.getChildAt(0), R.id.title));

        spinner.setSelection(2);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Tasks Found", dialog.getContentView().getText().toString());
    }

    @Test
    public void offlineShowsTheCachedListWithoutARequest() throws Exception {
        openTasks();
        int requests = server.requests().size();
        goOffline();

        TasksScreen offline = Robolectric.buildActivity(TasksScreen.class).setup().get();
        RecyclerView list = offline.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(requests, server.requests().size());
    }

    /** Logs in, taps the home menu's tasks card and waits for the list that TasksScreen fetches. */
    private TasksScreen openTasks() throws Exception {
        HomeScreen home = login();
        home.findViewById(R.id.cvMyTask).performClick();
        final TasksScreen tasks = open(TasksScreen.class, nextStarted(home));
        final RecyclerView list = tasks.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        return tasks;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
