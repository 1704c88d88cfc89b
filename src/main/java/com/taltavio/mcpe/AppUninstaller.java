/*
 * Deletes a list of files and directories on a background thread, then calls an UninstallCallback
 * on the main thread. A failure on one path is printed and does not stop the remaining paths. The
 * callback fires whatever the outcome.
 */
package com.taltavio.mcpe;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class AppUninstaller {
    /**
     * Deletes depth-first, because File.delete removes only empty directories. The results of
     * nested calls are ignored. The return value says only whether f itself was removed; a path
     * that doesn't exist returns false.
     */
    public static boolean deleteRecursive(File f) {
        if (f.exists()) {
            File[] listFiles = f.listFiles();
            if (listFiles == null) {
                return true;
            }
            for (File fd : listFiles) {
                if (fd.isDirectory()) {
                    deleteRecursive(fd);
                } else {
                    if (!fd.delete()) {
                        System.out.println("Uninstall failed for " + fd.getAbsolutePath());
                    }
                }
            }
        }
        return f.delete();
    }
    private static void deleteFiles(String[] paths, boolean isInternal){
        String prefix;
        if(isInternal){
            // When isInternal is true, each path is taken relative to the external storage root,
            // so "games/pack" becomes that root plus "/games/pack". Otherwise paths are used as
            // given.
            prefix = Environment.getExternalStorageDirectory() + "/";
        }else{
            prefix = "";
        }
        for (String filename : paths) {
            // Each path has its own try, so an exception on one entry doesn't skip the rest.
            try {
                File file = new File(prefix + filename);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        deleteRecursive(file.getAbsoluteFile());
                    } else if (!file.delete()) {
                        System.out.println("Uninstall failed for " + file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public static void uninstallAsync(String[] paths, boolean isInternal, UninstallCallback finishCallback){
        // isInternal travels as the task's execute argument and is read back as booleans[0].
        new UninstallTask(paths, finishCallback).execute(isInternal);
    }
    private static class UninstallTask extends AsyncTask<Boolean, Integer, Void>{
        private String[] paths;
        private UninstallCallback listener;

        public UninstallTask(String[] paths, UninstallCallback listener) {
            this.paths = paths;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Boolean... booleans) {
            deleteFiles(paths, booleans[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(listener!=null){
                listener.onComplete();
            }
        }
    }
    public interface UninstallCallback{
        void onComplete();
    }
}
