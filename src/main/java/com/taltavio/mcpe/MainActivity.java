/*
 * Shows one page of bundled HTML per activity instance, with ads between pages, and moves on to
 * InstallActivity after the last page. Page 0 fetches a remote JSON config through AdConfigLoader
 * and keeps it in static fields: the raw JSON, per-page ad flags, uninstall settings and
 * developerId. Later pages start as new MainActivity instances with a "num" extra and reparse the
 * cached string instead of fetching again. loadConfig reads the config's first entry, builds the
 * AdManager and arranges for a dismissed interstitial to advance the page. Page 0 may also open
 * VerCrossActivity.
 */
package com.taltavio.mcpe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.libs.ads.AdManager;
import com.taltavio.mcpe.babyplayer.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static final String storage = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
    private AdManager adManager;
    private int pageIndex = 0;
    private AdConfigLoader configLoader = new AdConfigLoader();
    public static boolean showUninstallButton = false;
    public static String[] uninstallFiles = {};
    public static String developerId = "Example+Developer";
    private static AesDecryptor decryptor = new AesDecryptor("AES_KEY_16_BYTES");
    private static String configJson = "";
    // Per-page flags; "0" disables the interstitial for that page
    private static String[] adsAvalaibility = {};
    private boolean showCross = false;
    private String crossImageUrl = "";
    private String crossPackageId = "";

    public static AesDecryptor getDecryptor() {
        return decryptor;
    }
    public static String getConfigJson(){
        return configJson;
    }
    /**
     * Any failure, including an index past the end of the array, counts as enabled. For example,
     * flags "1 0" turn the ad off for page 1 only, and page 2 and beyond still get ads.
     */
    public static boolean isAdEnabled(int pageIndex) {
        try {
            return !adsAvalaibility[pageIndex].equals("0");
        }catch (Exception e){
        }
        return true;
    }
    /**
     * Lines are joined without separators. A failure to open the reader yields "", and a read
     * failure returns whatever was read so far.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * When the ad is enabled, this call doesn't navigate. Navigation waits for onAdDismissed,
     * which loadConfig registers.
     */
    public void nextPage(View v) {
        if(isAdEnabled(pageIndex)){
            adManager.showInterstitial();
        }else{
            navigateNext();
        }
    }
    private void navigateNext(){
        Intent i;
        // Only page 0 leads to another MainActivity, page 1. From page 1 on, the next screen is
        // InstallActivity.
        if(pageIndex<1) {
            i = new Intent(this, MainActivity.class);
            i.putExtra("num", pageIndex+1);
        }else{
            i = new Intent(this, InstallActivity.class);
        }
        startActivity(i);
    }
    /**
     * Runs once loading has ended, whether or not it succeeded. A null result makes
     * getResult().getJSONObject throw, which leaves selectedEntry empty. Every read below then
     * fails and keeps the static field's current value, and configJson stays as it was.
     */
    private void loadConfig(){

        JSONObject selectedEntry = new JSONObject();
        try {
            selectedEntry = configLoader.getResult().getJSONObject(0);
            configJson = configLoader.getResult().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Space-separated flags, one per page index, read by isAdEnabled.
            adsAvalaibility = selectedEntry.getString("adsAvalaibility").split(" ");

        }catch (Exception e){

        }

        // The last argument is true only on the first page.
        adManager = new AdManager(getApplication(), this, selectedEntry, pageIndex==0);
        adManager.initialize(new AdManager.InitCallback() {
            @Override
            public void onReady() {
                // The loading view that onCreate leaves visible on page 0 is hidden once
                // initialisation reports ready.
                hideLoading();
                adManager.showBanner(findViewById(R.id.ad));
                if(isAdEnabled(pageIndex)) {
                    adManager.requestInterstitial(new AdManager.AdListener() {
                        @Override
                        public void onAdDismissed() {
                            navigateNext();
                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        });

        // Cross-promotion is read and shown only on the first page. The image and package id come
        // from per-locale objects through getLocalizedString.
        if(pageIndex==0) {
            try {
                showCross = selectedEntry.getBoolean("verCross");
            }catch (Exception e){}
            try{
                crossImageUrl = AdConfigLoader.getLocalizedString(selectedEntry.getJSONObject("crossImg"));
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                crossPackageId = AdConfigLoader.getLocalizedString(selectedEntry.getJSONObject("crossPaquete"));
            }catch (Exception e){
                e.printStackTrace();
            }
            if(showCross) {
                Intent i = new Intent(this, VerCrossActivity.class);
                i.putExtra("img", crossImageUrl);
                i.putExtra("paquete", crossPackageId);
                // The listener is stored statically in VerCrossActivity and used once, in its
                // onDestroy, so it must be set before startActivity.
                VerCrossActivity.setCloseListener(new VerCrossActivity.OnCloseListener() {
                    @Override
                    public void onClose() {
                        hideLoading();
                    }
                });
                startActivity(i);
            }
        }

        try {
            developerId =  selectedEntry.getString("developerId");
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            showUninstallButton = selectedEntry.getBoolean("showUninstallButton");
            // Semicolon-separated paths. Both reads share one try, so if "showUninstallButton" is
            // missing, uninstallFiles keeps its previous value too.
            uninstallFiles = selectedEntry.getString("uninstallFiles").split(";");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void hideLoading(){
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.content);
        // A fresh launch has no extra, so it is treated as page 0.
        pageIndex = getIntent().getIntExtra("num", 0);
        if(pageIndex>0){
            hideLoading();
        }
        boolean fileExists;
        try {
            // A localized page is preferred. For example, page 1 on a Spanish device looks for
            // "index1es.html" and falls back to "index1.html".
            fileExists = Arrays.asList(getResources().getAssets().list("")).contains("index" + pageIndex + Locale.getDefault().getLanguage() + ".html");
        }catch (Exception e){
            e.printStackTrace();
            fileExists = false;
        }
        try {
            if (fileExists) {
                // The asset base URL lets relative links and images in the HTML resolve against
                // the assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", readStream(getAssets().open("index" + pageIndex + Locale.getDefault().getLanguage() + ".html")), "text/html", "UTF-8", null);
            } else {
                webView.loadDataWithBaseURL("file:///android_asset/", readStream(getAssets().open("index" + pageIndex + ".html")), "text/html", "UTF-8", null);
            }
        }catch (Exception e){
            Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The first page fetches the remote config; later pages reuse the cached JSON
        if(pageIndex==0) {
            try {
                // Any failure while building the URL, including a failed decryption, goes to the
                // catch. loadConfig then runs with no result and the defaults apply.
                URL configUrl = new URL(decryptor.decrypt("OO142RX6WZ51Zs+Br7Fyz7P6IaVvMFAyx3klCxdTkDD43UMnNjsTlPwS69718bM2"));
                configLoader.loadFromUrl(configUrl, new AdConfigLoader.ConfigCallback() {
                    @Override
                    public void onLoaded() {
                        loadConfig();
                    }
                }, false);
            } catch (Exception e) {
                e.printStackTrace();
                loadConfig();
            }
        }else{
            // If page 0 never stored a config, configJson is still "". The parse fails and
            // loadConfig falls back to the defaults.
            configLoader.loadFromString(configJson, new AdConfigLoader.ConfigCallback() {
                @Override
                public void onLoaded() {
                    loadConfig();
                }
            });
        }
    }
}
