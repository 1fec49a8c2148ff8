// Stand-in for the Egret native runtime's player (the runtime is not published). It has no
// renderer and runs no game: it keeps the handlers the app registers and the URL it is initialised
// with, logs and keeps what the app sends to the game, and lets the game's side call a handler.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();

    private static EgretNativeAndroid runningGame;
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sentToGame = new ArrayList<>();
    private FrameLayout rootLayout;
    private String gameUrl;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        interfaces.put(name, handler);
    }

    public synchronized void callExternalInterface(String name, String message) {
        Log.i("EgretNative", "to game: " + name + " " + message);
        sentToGame.add(new String[] {name, message});
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        runningGame = this;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
        if (runningGame == this) {
            runningGame = null;
        }
    }

    // The game's side: the engine that has been initialised with a game, or null.
    public static EgretNativeAndroid runningGame() {
        return runningGame;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    // The game's side: calls the handler registered under this name, as the game's script does.
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface handler = interfaces.get(name);
        if (handler == null) {
            throw new IllegalArgumentException("no native interface " + name);
        }
        handler.callback(message);
    }

    // What the app has sent to the game under this name, oldest first.
    public synchronized List<String> sentToGame(String name) {
        List<String> messages = new ArrayList<>();
        for (String[] sent : sentToGame) {
            if (sent[0].equals(name)) {
                messages.add(sent[1]);
            }
        }
        return messages;
    }
}
