// Stand-in for RxDownloader 1.x (RxJava 1), which the download screen uses and which is served only
// from JitPack, out of this build's reach: getInstance(context) gives the downloader;
// download(request) hands the request to the system's DownloadManager and returns an Observable
// that emits the local URI of the downloaded file and completes when the system reports the
// download successful, and errors when it reports a failure.
package com.esafirm.rxdownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;

import java.io.IOException;

import rx.Observable;

public class RxDownloader {
  private final Context context;

  private RxDownloader(Context context) {
    this.context = context.getApplicationContext();
  }

  public static RxDownloader getInstance(Context context) {
    return new RxDownloader(context);
  }

  public Observable<String> download(DownloadManager.Request request) {
    return Observable.unsafeCreate(subscriber -> {
      DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      long[] id = {-1};
      BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
          if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id[0]) {
            return;
          }
          context.unregisterReceiver(this);
          try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id[0]))) {
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                == DownloadManager.STATUS_SUCCESSFUL) {
              subscriber.onNext(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
              subscriber.onCompleted();
            } else {
              subscriber.onError(new IOException("Download " + id[0] + " failed"));
            }
          }
        }
      };
      IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
      if (Build.VERSION.SDK_INT >= 33) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
      } else {
        context.registerReceiver(receiver, filter);
      }
      id[0] = manager.enqueue(request);
    });
  }
}
