package gamehost;

import com.epicgames.ue4.GameActivity;
import com.zenlelix.frontend.DownloadService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's side of GameActivity's native download calls: each report is kept in order, e.g.
 * "progress p1.pak" or "error Error_Md5"; whether the download is finished is asked of the
 * download service the game started.
 */
@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {

    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    /** The download service the game started, if any. */
    public static volatile DownloadService downloads;

    @Implementation
    protected boolean isDownloadFinished() {
        return downloads == null || downloads.isDownloadFinished();
    }

    @Implementation
    protected void Clear() {
        REPORTS.add("clear");
    }

    @Implementation
    protected void nativeUpdateDownloadProcess(long downloaded, long total, int speed, float progress, String file) {
        REPORTS.add("progress " + file + " " + downloaded + "/" + total);
    }

    @Implementation
    protected void nativeReportError(String error) {
        REPORTS.add("error " + error);
    }

    @Implementation
    protected void nativeReportException(String exception) {
        REPORTS.add("exception " + exception);
    }

    @Implementation
    protected void nativeReconnect() {
        REPORTS.add("reconnect");
    }

    @Implementation
    protected void nativeReportStorage() {
        REPORTS.add("storage");
    }
}
