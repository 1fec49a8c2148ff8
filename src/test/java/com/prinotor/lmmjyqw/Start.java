package com.prinotor.lmmjyqw;

import static com.prinotor.lmmjyqw.AppHost.SAMPLE_FILES;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import updates.UpdateServer;

/**
 * The app's start under Robolectric (not a test): the update server replacement on the sample
 * files, SplashActivity from the manifest, the hot update, the game in the engine stand-in, and
 * then the game's first native calls, Init and GetScheme.
 */
@RunWith(HostRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        UpdateServer updates = AppHost.startUpdateServer(SAMPLE_FILES, "3004010", "127.0.0.1:9001");
        try {
            EgretNativeAndroid before = EgretNativeAndroid.runningGame();
            AppHost.startGame();
            EgretNativeAndroid game = EgretNativeAndroid.runningGame();
            if (game == before) {
                throw new AssertionError("the game did not start; see the update server's lines above");
            }
            Path preload = new File(RuntimeEnvironment.getApplication().getFilesDir(), "http/com.prinotor.lmmjyqw/game").toPath();
            System.out.println("files in the preload folder " + preload + ":");
            try (Stream<Path> files = Files.walk(preload)) {
                files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + preload.relativize(f) + " (" + f.toFile().length() + " bytes)"));
            }
            System.out.println("game URL: " + game.getGameUrl());
            Thread.sleep(500); // the game loads before it calls the app
            game.callFromGame("Init", "");
            game.callFromGame("GetScheme", "");
            System.out.println("InitFinish: " + game.sentToGame("InitFinish"));
            System.out.println("GetSchemeFinish: " + game.sentToGame("GetSchemeFinish"));
        } finally {
            updates.stop();
        }
    }
}
