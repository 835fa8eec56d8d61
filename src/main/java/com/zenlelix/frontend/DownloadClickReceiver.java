/*
 * Handles a broadcast that carries a package name in the download_package extra. It launches that
 * package's app when the system has a launch intent for it. It then checks whether the download is
 * finished, or whether no game activity exists at all. In either case it stops DownloadService and
 * clears the game activity.
 */
package com.zenlelix.frontend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epicgames.ue4.GameActivity;

public class DownloadClickReceiver extends BroadcastReceiver{
  @Override
  public void onReceive(Context context, Intent intent) {

    String downloadPackage = intent.getStringExtra("download_package");

    // Starts as true, so with no running game activity the service is still stopped below.
    boolean bDownloadFinished = true;

    if (GameActivity.Get() != null)
    {
        bDownloadFinished = GameActivity.Get().isDownloadFinished();
    }

    GameActivity.Log.debug("Java DownloadClickReceiver Click me : "+ downloadPackage + " " + bDownloadFinished);

    PackageManager packageManager = context.getPackageManager();
    // This is null when the package is not installed or has no launcher entry, and then nothing is
    // launched.
    Intent launchIntent = packageManager.getLaunchIntentForPackage(downloadPackage);
    if (launchIntent != null) {
      GameActivity.Log.debug("Java DownloadClickReceiver Click me : launchIntent");

      // FLAG_ACTIVITY_NEW_TASK is needed because the receiver starts an activity from a context
      // that is not an activity.
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

      context.startActivity(launchIntent);//开启第三方apk应用
    }

    if(bDownloadFinished)
    {
      GameActivity.Log.debug("Java DownloadClickReceiver Click me : stopService");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // This only runs when the receiving context is itself a Service instance.
        if(context instanceof Service)
          ((Service) context).stopForeground(true);
      }

      Intent stopIntent = new Intent(context.getApplicationContext(), DownloadService.class);
      context.stopService(stopIntent);

      if (GameActivity.Get() != null)
      {
          GameActivity.Get().Clear();
      }
    }

  }
}
