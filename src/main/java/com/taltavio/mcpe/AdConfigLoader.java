/*
 * Fetches a JSON array of configuration entries, either from a URL on a background thread or from
 * a string already in memory, keeps it for getResult and then calls one ConfigCallback. On the URL
 * path, doInBackground reads and parses the array, sets the fetched flag under lock and wakes any
 * waiter, and onPostExecute then calls the listener on the main thread. loadFromString parses the
 * string and calls the listener at once on the caller's thread. The listener is set before loading
 * starts. A source that can't be read or parsed leaves the result null instead of throwing.
 */
package com.taltavio.mcpe;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigLoader extends AsyncTask<URL, Void, String> {
    private JSONArray result = null;
    private ConfigCallback callback = null;
    private ConfigCallback getListener(){
        return callback;
    }
    private final Object lock = new Object();
    // Set with the result, so a wait that starts after the fetch has ended does not block.
    private boolean fetched = false;
    private Object getLock(){
        return lock;
    }
    /**
     * Joins all lines with no separator. JSON allows raw line breaks only between tokens, so this
     * doesn't change what parses. Any failure to open or read returns null, which makes the parse
     * in doInBackground fail and store a null result.
     */
    private String readUrl(URL url) {

        String inputLine;
        StringBuilder builder = null;
        try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {
            builder = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                builder.append(inputLine);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Looks for the full locale key first, such as "en_US", then the bare language, such as "en",
     * then "default". Returns an empty string if none of the three keys is present.
     */
    public static String getLocalizedString(JSONObject json){
        try{
            return json.getString(Locale.getDefault().toString());
        }catch (Exception e){

            try{
                return json.getString(Locale.getDefault().getLanguage());
            }catch (Exception e1){
            }
            try{
                return json.getString("default");
            }catch (Exception e1){
            }
        }
        return "";
    }
    private synchronized void setResult(JSONArray result) {
        this.result = result;
    }
    private AdConfigLoader setListener(ConfigCallback callback) {
        this.callback = callback;
        return this;
    }
    @Override
    protected String doInBackground(URL... urls) {
        // Only the first URL is used; any others passed to execute are ignored.
        String json = readUrl(urls[0]);
        try {
            setResult(new JSONArray(json));
        }catch (Exception e){
            e.printStackTrace();
            setResult(null);
        }
        // The flag is set only after the result is stored, so a waiter that wakes already sees the
        // final result.
        try {
            synchronized (getLock()) {
                fetched = true;
                getLock().notifyAll();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }

    public JSONArray getResult() {
        return result;
    }

    public void loadFromString(String str, ConfigCallback onFinish){
        setListener(onFinish);
        try{
            setResult(new JSONArray(str));
        }catch (Exception e){
            e.printStackTrace();
            setResult(null);
        }
        if(getListener()!=null){
            getListener().onLoaded();
        }
    }
    /**
     * With waitForResultSync true, the calling thread blocks until doInBackground sets fetched.
     * onLoaded still comes later, on the main thread, through onPostExecute.
     */
    public void loadFromUrl(URL url, ConfigCallback onLoadedCallback, boolean waitForResultSync) {
        setListener(onLoadedCallback);
        execute(url);
        if(waitForResultSync){
            try{
                synchronized (getLock()) {
                    // The loop re-checks the flag after spurious wakeups. It skips waiting
                    // entirely if the fetch already finished.
                    while (!fetched) {
                        getLock().wait();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(getListener()!=null){
            getListener().onLoaded();
        }
    }
    public interface ConfigCallback{
        void onLoaded();
    }
}
