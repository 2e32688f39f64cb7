/*
 * Walks each storage root returned by Utils.getExternalMounts depth-first on a background thread
 * and collects files ending in .mp3, .wav, .aac, .wma or .flac that sit at or below a directory
 * whose path contains "/.". Matches go into the static folderImage map keyed by directory, plus
 * the instance thumbnail_list, count and total_size. AsyncTask runs onPreExecute on the UI thread
 * to show a progress dialog, then doInBackground, where each publishProgress triggers
 * onProgressUpdate to log running totals. Finally onPostExecute dismisses the dialog, sorts the
 * paths and opens ListActivity. Because folderImage is static, its entries outlive a single scan.
 */
package recovery.com.allfilesrecovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * Type arguments: no input, progress is a map from directory to audio paths, no result.
 */
public class AudioScanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    public static ArrayList<String> folder = new ArrayList<>();
    /**
     * Maps a directory path to the matching files found directly inside it, not in its
     * subdirectories.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    GridView listView;
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private ArrayList<String> deleted_images = new ArrayList<>();
    private Activity activity;
    int count = 0;
    private ProgressDialog dialog;
    long total_size = 0;

    public AudioScanner(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView = listView;
        this.count = 0;
    }

    public AudioScanner(Activity activity) {
        this.activity = activity;
        this.count = 0;
    }

    protected void onPreExecute() {
        // onPostExecute dereferences this dialog without a null check, so the task relies on
        // AsyncTask calling this method first.
        this.dialog = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_DARK);
        this.dialog.setMessage("Searching Audio files..");
        this.dialog.show();
        super.onPreExecute();
    }

    protected Void doInBackground(Void... arg0) {
        ArrayList<String> song_list;
        // A stack gives depth-first order; it is seeded with the top-level entries of each root
        // rather than with the roots themselves.
        Stack<String> dirlist = new Stack();
        HashSet<String> storages = Utils.getExternalMounts();
        // A null or empty set leaves the stack empty, so the walk below does nothing and count
        // stays 0.
        if (!(storages == null || storages.size() <= 0)) {
            Iterator<String> it = storages.iterator();
            while (it.hasNext()) {
                // listFiles returns null for an unreadable path or a non-directory, and such roots
                // are skipped.
                File[] fl = new File(it.next()).listFiles();
                if (!(fl == null || fl.length < 1)) {
                    int length = fl.length;
                    int i = 0;
                    while (i < length) {
                        dirlist.push(fl[i].getAbsolutePath());
                        i++;
                    }
                }
            }
        }
        while (!dirlist.isEmpty()) {
            String dirPath = dirlist.pop();
            File dirFile = new File(dirPath);
            // Seeded entries can be plain files, which are skipped here.
            if (!dirFile.isFile()) {
                File[] listFiles = dirFile.listFiles();
                if (!(listFiles == null || listFiles.length < 1)) {
                    // A fresh list per directory keeps each map value limited to that directory's
                    // direct files.
                    song_list = new ArrayList();
                    for (File file : listFiles) {
                        if (file.isDirectory()) {
                            dirlist.push(file.getAbsolutePath());
                        } else {
                            try {
                                // Only audio files inside hidden directories are collected
                                if (dirPath.contains("/.")) {
                                    // Because dirPath is tested, any depth under a dot folder
                                    // qualifies, e.g. "/storage/emulated/0/.cache/music". The
                                    // suffix test is case-sensitive, so "song.MP3" is skipped.
                                    if (file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".wav") || file.getAbsolutePath().endsWith(".aac") || file.getAbsolutePath().endsWith(".wma") || file.getAbsolutePath().endsWith(".flac")) {
                                        this.thumbnail_list.add(file.getAbsolutePath());
                                        song_list.add(file.getAbsolutePath());
                                        this.total_size += file.length();
                                        this.count++;
                                        Log.e("size", "" + song_list.size());
                                        Log.e("Restore Audio", file.getName());
                                    }
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    }
                    // Directories with no match never get a key, and put replaces any earlier list
                    // stored under the same path.
                    if (song_list.size() > 0) {
                        folderImage.put(dirPath, song_list);
                        // Sends the whole shared map each time; onProgressUpdate ignores it and
                        // reads count and total_size instead.
                        publishProgress(new HashMap[]{folderImage});
                    }
                }
            }
        }
        return null;
    }

    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... params) {
        super.onProgressUpdate(params);
        if (this.count != 0) {
            // Logs the running count with the byte total formatted by convertStorage.
            Log.e("detect", this.count + " " + "Audio" + " (" + convertStorage(this.total_size) + ")");
            return;
        }
        Log.e("No file", "found");
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Log.e("size", "" + this.thumbnail_list.size());
        // Reverse lexicographic order of full paths puts "/b/x.mp3" before "/a/y.mp3".
        Collections.sort(this.thumbnail_list, Collections.reverseOrder());
        Intent intent = new Intent(this.activity, ListActivity.class);
        // Only the count and a caller code of 0 travel in the intent; the path list does not.
        intent.putExtra("size", this.count);
        intent.putExtra("caller", 0);
        this.activity.startActivity(intent);
    }

    /**
     * Uses powers of 1024. For example, 1572864 gives "1.5 MB", 157286400 gives 150.0, which is
     * above 100, so "150 MB", and 500 gives "500 B". The GB branch always keeps one decimal, and
     * the default locale sets the decimal separator.
     */
    public static String convertStorage(long size) {
        if (size >= 1073741824) {
            return String.format("%.1f GB", ((float) size) / ((float) 1073741824));
        } else if (size >= 1048576) {
            float floatValue = ((float) size) / ((float) 1048576);
            String format = "%.1f MB";
            if (floatValue > 100.0f) {
                format = "%.0f MB";
            }
            return String.format(format, floatValue);
        } else if (size >= 1024) {
            float floatValue = ((float) size) / 1024.0f;
            String format = "%.1f KB";
            if (floatValue > 100.0f) {
                format = "%.0f KB";
            }
            return String.format(format, floatValue);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Click listener whose onClick does nothing.
     */
    class EmptyClickListener implements View.OnClickListener {
        EmptyClickListener() {
        }

        public void onClick(View v) {
        }
    }
}
