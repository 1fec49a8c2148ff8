// Stand-in for the Egret native runtime's player interface (the runtime is not published).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    // A handler the app registers under a name; the game calls it with a message.
    interface INativeInterface {
        void callback(String message);
    }
}
