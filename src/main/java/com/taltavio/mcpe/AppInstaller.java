/*
 * Unpacks a zip archive from an app asset (prefix "asset:") or an http/ftp URL into a target
 * directory on a background thread. It reports the outcome to an OnExtractListener on the main
 * thread. openSource picks the stream, ExtractTask walks the entries, isInside rejects any entry
 * that would land outside the target, and onPostExecute calls exactly one of the two callbacks.
 * Existing files are kept unless overwrite is requested.
 */
package com.taltavio.mcpe;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppInstaller {
    public interface OnExtractListener{
        void onSuccess();
        void onFailure();
    }
    /**
     * Returns null for any other prefix or on an open failure. ZipInputStream rejects a null
     * stream with an exception, so the task then reports failure.
     */
    private static InputStream openSource(Context c, String source){
        if(source.startsWith("asset:")){
            AssetManager am = c.getAssets();
            try {
                return am.open(source.replace("asset:", ""));
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }else if(source.startsWith("http")||source.startsWith("ftp")){
            try {
                URL url = new URL(source);
                return url.openStream();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The separator is
     * appended to the base so that a base of "/data/games" does not accept "/data/games2/x".
     */
    private static boolean isInside(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    /**
     * targetPath is joined to entry names by plain concatenation, so it needs a trailing
     * separator. For example, "/sdcard/games/" plus "pack/a.json" gives
     * "/sdcard/games/pack/a.json".
     */
    public static void extract(Context context, String zipFile, String targetPath, boolean isOverwrite, OnExtractListener onExtractListener){
        new ExtractTask(context, isOverwrite, onExtractListener).execute(zipFile, targetPath);
    }
    private static class ExtractTask extends AsyncTask<String, Integer, Boolean>{
        private Context context;
        private boolean isOverwrite;
        private OnExtractListener listener;
        public ExtractTask(Context context, boolean isOverwrite, OnExtractListener listener) {
            this.context = context;
            this.isOverwrite = isOverwrite;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try (InputStream inputStream = openSource(context, strings[0]);
                 ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                ZipEntry zipEntry = null;
                // Appending "x" and taking the parent gives the directory that entries really land
                // in. "/sdcard/games/" gives "/sdcard/games", while "/sdcard/games" with no
                // trailing separator gives "/sdcard", matching the concatenation below.
                File baseDir = new File(strings[1] + "x").getCanonicalFile().getParentFile();
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    File targetFile = new File(strings[1] + zipEntry.getName());
                    // One escaping entry aborts the whole extraction and reports failure. Entries
                    // written before it stay on disk.
                    if (baseDir == null || !isInside(baseDir, targetFile)) {
                        throw new IOException("Entry outside target directory: " + zipEntry.getName());
                    }
                    // With overwrite off, existing files and directories are left as they are and
                    // only logged.
                    if(!isOverwrite && targetFile.exists()){
                        Log.v("ZipHelper", targetFile.getAbsolutePath() + " exists");
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        if(isOverwrite || !targetFile.exists()) {
                            // mkdirs also returns false when the directory already exists, so with
                            // overwrite on this log line can appear for folders that are already
                            // present.
                            if (!targetFile.mkdirs()) {
                                Log.v("ZipHelper", "Directory not created");
                            }
                        }
                        Log.v("ZipHelper", "Create directory: " + targetFile.getAbsolutePath());
                    }else {
                        byte[] buffer = new byte[2048];
                        Log.v("ZipHelper", "Extracting: " + zipEntry + " to " + targetFile.getAbsolutePath());
                        int count;
                        // An archive need not list the folders of its files
                        targetFile.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(targetFile);
                             BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                            // On a ZipInputStream, read returns -1 at the end of the current
                            // entry, so this loop copies just this one entry.
                            while ((count = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            bos.flush();
                        }
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The listener is optional; with null, the outcome is only visible in the log.
            if(!aBoolean && listener !=null) {
                listener.onFailure();
            }
            if(aBoolean && listener !=null){
                listener.onSuccess();
            }
        }
    }
}
