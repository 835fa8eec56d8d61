/*
 * Stand-in for the Unreal engine's host activity (com.epicgames.ue4.GameActivity), which comes
 * with the engine and is not served anywhere. It does the host's part and no more: it shows the
 * game's surface and forwards its lifecycle to the SDK's Unreal bridge, as the engine's plugin
 * glue does. The engine's calls into the *UE classes and its native callbacks are done by
 * whoever runs it (the example and the tests). What the game's own Java pieces use of it: Get(),
 * the Log and the game's native download reports, also done by whoever runs it.
 */
package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xd.XDGCommonUE;

public class GameActivity extends Activity {

    public static Logger Log = new Logger("UE4");

    private static GameActivity current;

    private View gameView;

    /** The running game activity, or null before the first one is created. */
    public static GameActivity Get() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        gameView = new View(this);
        setContentView(gameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        XDGCommonUE.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XDGCommonUE.onResume(gameView, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XDGCommonUE.onStop(this);
    }

    public View getGameView() {
        return gameView;
    }

    public native boolean isDownloadFinished();

    public native void Clear();

    public native void nativeUpdateDownloadProcess(long downloaded, long total, int speed, float progress, String file);

    public native void nativeReportError(String error);

    public native void nativeReportException(String exception);

    public native void nativeReconnect();

    public native void nativeReportStorage();
}
