package com.prinotor.lmmjyqw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import updates.UpdateServer;

/** Runs the app as Android does, under Robolectric, against the update server replacement. */
public class AppHost {

    public static final File SAMPLE_FILES = new File(System.getProperty("update.files"));

    public static UpdateServer startUpdateServer(File folder, String ver, String serverAddress) throws Exception {
        return new UpdateServer(folder, ver, serverAddress, new File(System.getProperty("update.keystore")),
                System.getProperty("update.keystorePassword"), 443);
    }

    /** Launches the manifest's launcher activity and returns what it has started after a second. */
    public static Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Launches the app and creates, starts and resumes the game activity that it hands over to. */
    public static ActivityController<egret> startGameActivity() throws Exception {
        return Robolectric.buildActivity(egret.class, launch()).setup();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app and waits until the hot update has run the game in a new engine. */
    public static ActivityController<egret> startGame() throws Exception {
        EgretNativeAndroid before = EgretNativeAndroid.runningGame();
        ActivityController<egret> controller = startGameActivity();
        idleUntil(() -> EgretNativeAndroid.runningGame() != before);
        return controller;
    }

    /** Starts the game against an update server that has nothing newer, which stops once the game runs. */
    public static ActivityController<egret> startCurrentGame() throws Exception {
        UpdateServer updates = startUpdateServer(SAMPLE_FILES, egret.ASSETS_VERSION, "game.example");
        try {
            return startGame();
        } finally {
            updates.stop();
        }
    }
}
