package com.common;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.galsavio.SpecialOfficer.R;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

import java.io.File;

/**
 * Started by the alarm in TasksScreen. Uploads each compressed task photo that TaskResponse left
 * in the prisap folder, deletes the ones the server accepted, then stops.
 */
public class SyncService extends Service {

    private static final String TAG = "SyncService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new uploadTask().execute(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs off the main thread; tasks run one after another, so two alarms never send the same
     * file at once.
     */
    private class uploadTask extends AsyncTask<Integer, Integer, Integer> {
        protected Integer doInBackground(Integer... startId) {
            File[] files = new File(Environment.getExternalStorageDirectory() + "/prisap/").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && upload(file)) {
                        file.delete();
                    }
                }
            }
            return startId[0];
        }

        protected void onPostExecute(Integer startId) {
            stopSelf(startId);
        }

        /**
         * True only when the server answers "result":"success" for this file.
         */
        private boolean upload(File file) {
            try {
                HttpRequest request = HttpRequest.post(getResources().getString(R.string.server_uri));
                request.part("uploadPhoto", "true");
                request.part("photo", file.getName(), file);
                JSONObject response = new JSONObject(request.body());
                Log.d(TAG, "Upload " + file.getName() + ": " + response);
                return response.getString("result").trim().equals("success");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
