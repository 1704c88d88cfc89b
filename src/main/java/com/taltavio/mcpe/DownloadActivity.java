/*
 * Shows a download screen whose body is an HTML page from the app's assets, chosen by device
 * language, and saves one zip file into the public Downloads folder when the download button is
 * pressed. download checks the storage permission, then startDownload queues a DownloadManager
 * request through RxDownloader and shows a spinner. The request ends in either onDownloadSuccess
 * or showDownloadFailure, and both clear the downloading flag. After a success, a rate prompt can
 * lead on to a more-apps prompt. Separately, onCreate loads the ad config from MainActivity, and
 * once it is parsed loadAd shows a banner.
 */
package com.taltavio.mcpe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.rxdownloader.RxDownloader;
import com.libs.ads.AdManager;
import com.taltavio.mcpe.babyplayer.R;

import rx.Observer;
import rx.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Spinner shown while a download runs. It is created in onCreate, so download must not be
     * reached before onCreate has run.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by startDownload and cleared by both outcomes; download uses it to refuse a second
     * request while one is running.
     */
    private boolean downloading = false;
    private AdConfigLoader configLoader = new AdConfigLoader();
    private AdManager adController;
    /**
     * Set only after a successful download and cleared when the user accepts the more-apps prompt,
     * so that prompt is not offered again until the next success.
     */
    private boolean moreAppsPending = false;

    /**
     * Does nothing until a download has succeeded, and also does nothing while
     * MainActivity.developerId is empty.
     */
    private void showMoreAppsDialog() {
        if (moreAppsPending && !MainActivity.developerId.isEmpty()) {
            final Activity activity = this;
            new AlertDialog.Builder(this).setMessage(getString(R.string.check_more_apps)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    moreAppsPending = false;
                    AppStoreHelper.showMoreApps(activity, MainActivity.developerId);
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Error path from the download observer: resets the flag so the button works again, then tells
     * the user.
     */
    private void showDownloadFailure() {
        downloading = false;
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setMessage(getString(R.string.download_failure)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * fileName becomes the file's name under the public Downloads directory. The notification
     * stays visible while the download runs and after it completes.
     */
    private void startDownload(String url, String fileName) {
        downloading = true;
        progressDialog.show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(getString(R.string.downloading));
        request.setMimeType("application/zip");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The request runs on the io scheduler. onNext values are ignored; only the two terminal
        // callbacks change state.
        RxDownloader.getInstance(this).download(request).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onError(Throwable throwable) {
                showDownloadFailure();
            }

            @Override
            public void onNext(String value) {

            }

            @Override
            public void onCompleted() {
                onDownloadSuccess();
            }
        });
    }

    /**
     * Clears the busy flag, arms moreAppsPending, then asks for a rating. Choosing rate opens the
     * store page for this app's own package; declining leads to showMoreAppsDialog.
     */
    private void onDownloadSuccess() {
        downloading = false;
        moreAppsPending = true;
        progressDialog.dismiss();
        Toast.makeText(this, getString(R.string.download_success), Toast.LENGTH_LONG).show();
        final Activity activity = this;
        new AlertDialog.Builder(this).setMessage(getString(R.string.download_success) + ". " + getString(R.string.want_rate))
                .setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppStoreHelper.openStorePage(activity, getPackageName());
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showMoreAppsDialog();
            }
        }).show();
    }

    /**
     * Returns true when writing to external storage is allowed right now. On API 23+ without the
     * grant it starts the system request with code 1 and returns false, and
     * onRequestPermissionsResult resumes the flow. Before API 23, permissions are granted at
     * install time, so it returns true.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs from the config loader callback and uses the first entry of the parsed config array. If
     * that lookup throws, AdManager gets an empty JSONObject instead. The banner goes into the
     * view with id ad only after initialization reports ready.
     */
    private void loadAd() {
        JSONObject config = new JSONObject();
        try {
            config = configLoader.getResult().getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adController = new AdManager(getApplication(), this, config, false);
        adController.initialize(new AdManager.InitCallback() {
            @Override
            public void onReady() {
                adController.showBanner(findViewById(R.id.ad));
            }
        });
    }

    /**
     * Click handler for the download button, also re-entered as download(null) after the
     * permission is granted. When the permission is missing it returns without feedback and waits
     * for the result callback.
     */
    public void download(View view) {
        if (checkStoragePermission()) {
            if (!downloading) {
                // The download address is stored encrypted and decrypted at runtime
                startDownload(MainActivity.getDecryptor().decrypt("OO142RX6WZ51Zs+Br7Fyz0sbfbCKcHJq3pDBqjF5WdU="), "");
            } else {
                Toast.makeText(this, getString(R.string.already_downloading), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the layout, prepares a cancelable indeterminate spinner, then chooses the page. For
     * language "de" it first looks for downloadde.html in the asset root, then for download.html.
     * If neither exists, or listing the assets throws, the web view is hidden and the two
     * centering views are shown. An error while reading a page that exists only shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        final WebView webview = findViewById(R.id.content);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.downloading));
        try {
            if (Arrays.asList(getResources().getAssets().list("")).contains("download" + Locale.getDefault().getLanguage() + ".html")) {
                try {
                    webview.loadDataWithBaseURL("file:///android_asset/", MainActivity.readStream(getAssets().open("download" + Locale.getDefault().getLanguage() + ".html")), "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                if (Arrays.asList(getResources().getAssets().list("")).contains("download.html")) {
                    try {
                        webview.loadDataWithBaseURL("file:///android_asset/", MainActivity.readStream(getAssets().open("download.html")), "text/html", "UTF-8", null);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    webview.setVisibility(View.GONE);
                    findViewById(R.id.buttons_centering_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttons_centering_bottom).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            webview.setVisibility(View.GONE);
            findViewById(R.id.buttons_centering_top).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons_centering_bottom).setVisibility(View.VISIBLE);
        }
        // Ad loading waits for this callback because loadAd reads configLoader's parsed result.
        configLoader.loadFromString(MainActivity.getConfigJson(), new AdConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded() {
                loadAd();
            }
        });
    }

    /**
     * Handles only request code 1, the one used by checkStoragePermission. A grant retries through
     * download(null); a denial or an empty result array shows the permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download(null);
            } else {
                Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
            }
        }
    }

}
