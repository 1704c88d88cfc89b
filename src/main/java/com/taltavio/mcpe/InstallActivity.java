/*
 * Shows an install screen whose body is a language-specific HTML asset, and lets the user extract
 * a packaged archive into MainActivity.storage, remove installed files, or launch the target app.
 * install and startUninstall each record themselves in pendingAction before checking the storage
 * permission, so a later grant in onRequestPermissionsResult repeats whichever was asked for last.
 * Extraction goes through AppInstaller and ends in onInstallSuccess or showInstallFailure, which
 * both clear the installing flag. Success also reveals the launch button and opens a rate prompt
 * that can lead on to a more-apps prompt. onCreate starts loading the ad config, and its callback
 * places the banner.
 */
package com.taltavio.mcpe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.libs.ads.AdManager;
import com.taltavio.mcpe.babyplayer.R;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class InstallActivity extends AppCompatActivity {

    // Action to repeat once the storage permission has been granted
    private interface InstallAction {
        /**
         * Called with no arguments from onRequestPermissionsResult after the permission is
         * granted.
         */
        void run();
    }

    /**
     * Spinner shared by install and uninstall, which is why each sets its own message before
     * showing it.
     */
    private ProgressDialog progressDialog;
    /**
     * The most recent permission-gated action. It stays null until install or startUninstall runs,
     * and in that state a grant does nothing. Each call overwrites it, so only the last requested
     * action is retried.
     */
    private InstallAction pendingAction;
    /**
     * Stops install from starting a second extraction while one is running; the uninstall path
     * neither reads nor sets it.
     */
    private boolean installing = false;
    private AdConfigLoader configLoader = new AdConfigLoader();
    private AdManager adController;
    /**
     * Armed by onInstallSuccess and cleared when the user accepts the more-apps prompt.
     */
    private boolean moreAppsPending = false;

    /**
     * Reached by declining the rate prompt. It is skipped if no install has succeeded yet or if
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
     * Extraction failure path: frees the install button for another try, closes the spinner and
     * reports the error.
     */
    private void showInstallFailure() {
        installing = false;
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setMessage(getString(R.string.install_failure)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Resets the flag, arms the more-apps prompt and makes the launch button visible. It then asks
     * for a rating: rate opens this app's own store page, and declining leads to
     * showMoreAppsDialog.
     */
    private void onInstallSuccess() {
        installing = false;
        moreAppsPending = true;
        progressDialog.dismiss();
        findViewById(R.id.button_launch).setVisibility(View.VISIBLE);
        Toast.makeText(this, getString(R.string.install_success), Toast.LENGTH_LONG).show();
        final Activity activity = this;
        new AlertDialog.Builder(this).setMessage(getString(R.string.install_success) + ". " + getString(R.string.want_rate))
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
     * Returns true if external storage can be written now. On API 23+ without the grant it
     * requests it with code 1 and returns false, leaving pendingAction to be run from
     * onRequestPermissionsResult. Below API 23 it always returns true.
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
     * Runs once the ad config is loaded and uses the first element of the result array. Any
     * failure falls back to an empty JSONObject, so AdManager is still constructed. The banner is
     * attached to the view with id ad only in the ready callback.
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
     * Registers itself as pendingAction before the check, so granting the permission later retries
     * the uninstall. With the permission, it removes the entries in MainActivity.uninstallFiles
     * asynchronously. In onComplete it closes the spinner through InstallActivity.this and builds
     * the result dialog on the captured activity.
     */
    private void startUninstall() {
        pendingAction = new InstallAction() {
            @Override
            public void run() {
                startUninstall();
            }
        };
        if (checkStoragePermission()) {
            progressDialog.setMessage(getString(R.string.uninstalling));
            progressDialog.show();
            final Activity activity = this;
            AppUninstaller.uninstallAsync(MainActivity.uninstallFiles, true, new AppUninstaller.UninstallCallback() {
                @Override
                public void onComplete() {
                    InstallActivity.this.progressDialog.dismiss();
                    new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.uninstall_complete)).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Click handler, also reached as install(null) through pendingAction. It passes the decrypted
     * string and MainActivity.storage to AppInstaller.extract. Without the permission it returns
     * and waits for the grant; a tap during an extraction only shows a toast.
     */
    public void install(View view) {
        pendingAction = new InstallAction() {
            @Override
            public void run() {
                install(null);
            }
        };
        if (checkStoragePermission()) {
            if (!installing) {
                installing = true;
                progressDialog.setMessage(getString(R.string.installing));
                progressDialog.show();
                AppInstaller.extract(this, MainActivity.getDecryptor().decrypt("OO142RX6WZ51Zs+Br7Fyz0sbfbCKcHJq3pDBqjF5WdU="), MainActivity.storage, true, new AppInstaller.OnExtractListener() {
                    @Override
                    public void onFailure() {
                        showInstallFailure();
                    }

                    @Override
                    public void onSuccess() {
                        onInstallSuccess();
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.already_installing), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for confirmation first. Only the positive button goes on to startUninstall, which then
     * does its own permission check.
     */
    public void uninstall(View view) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.uninstall_instructions)).setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startUninstall();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Asks AppStoreHelper to start the given package. If that package is not installed, it offers
     * to open the package's store page, and declining just closes the dialog.
     */
    public void launch(View view) {
        final Activity activity = this;
        AppStoreHelper.launchApp(this, "com.mojang.minecraftpe", new AppStoreHelper.LaunchCallback() {
            @Override
            public void onNotInstalled() {
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.app_not_installed)).setPositiveButton(activity.getString(R.string.install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppStoreHelper.openStorePage(activity, "com.mojang.minecraftpe");
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The uninstall button is shown only when MainActivity.showUninstallButton is set. The page is
     * chosen by language: for "fr" it looks for installfr.html, then install.html. If neither
     * exists, or listing the assets throws, the web view is hidden and the centering views are
     * shown. A read error on an existing page only shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        WebView webview = findViewById(R.id.content);
        if (MainActivity.showUninstallButton) {
            findViewById(R.id.button_uninstall).setVisibility(View.VISIBLE);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.installing));
        try {
            if (Arrays.asList(getResources().getAssets().list("")).contains("install" + Locale.getDefault().getLanguage() + ".html")) {
                try {
                    webview.loadDataWithBaseURL("file:///android_asset/", MainActivity.readStream(getAssets().open("install" + Locale.getDefault().getLanguage() + ".html")), "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                if (Arrays.asList(getResources().getAssets().list("")).contains("install.html")) {
                    try {
                        webview.loadDataWithBaseURL("file:///android_asset/", MainActivity.readStream(getAssets().open("install.html")), "text/html", "UTF-8", null);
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
        // The banner can only be built after this callback, since loadAd reads the parsed config.
        configLoader.loadFromString(MainActivity.getConfigJson(), new AdConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded() {
                loadAd();
            }
        });
    }

    /**
     * Handles only request code 1. On a grant it runs pendingAction if one is set; on a denial or
     * an empty grant array it shows the permission toast and keeps pendingAction for the next
     * attempt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingAction != null) {
                    pendingAction.run();
                }
            } else {
                Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
            }
        }
    }

}
