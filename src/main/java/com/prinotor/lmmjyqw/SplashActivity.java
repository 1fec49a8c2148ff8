/*
 * Shows as the launch screen for one second, then starts the first activity of this package whose
 * manifest meta-data has a "type" key, in a new task that replaces this one. If no activity has
 * that key, startGame throws NameNotFoundException, which the handler only prints, so the splash
 * stays open.
 */
package com.prinotor.lmmjyqw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity {

    /**
     * Created during field setup on the main thread, so its messages, and startGame with them, run
     * on the UI thread.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                startGame();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mMainHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * Left empty so the back key cannot close the splash before the game starts.
     */
    @Override
    public void onBackPressed() {

    }

    private void startGame() throws PackageManager.NameNotFoundException {
        PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

        ActivityInfo[] activities = pkg.activities;
        String name = "";
        if (activities != null) {
            for (int i = 0; i < activities.length; i++) {
                ActivityInfo activity = activities[i];
                if (activity.metaData != null && activity.metaData.containsKey("type")) {
                    name = activity.name;
                    break;
                }
            }
        }

        if (name.isEmpty()) {
            throw new PackageManager.NameNotFoundException();
        }

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName(getPackageName(), name);
        // CLEAR_TASK together with NEW_TASK removes this splash from the task, so pressing back
        // does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
