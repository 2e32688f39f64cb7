/*
 * Background scan started from the dashboard. onPreExecute shows a progress dialog on the main
 * thread, and doInBackground fills the shared folderImage map and counts the files. onPostExecute
 * then dismisses the dialog and opens ListActivity_Videos, passing the count as the "size" extra.
 */
package recovery.com.allfilesrecovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Walks every storage root depth-first and collects video files whose parent directory path
 * contains "/.", one list per directory. The static map persists across runs and instances.
 */
public class VideoScanner extends AsyncTask<Void, Void, Void> {
    /**
     * Keyed by directory path; a later scan replaces the list of any directory it finds again.
     * AppTest clears the map before each test.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    private Activity activity;
    /**
     * Counts only this run's finds, not everything in the map.
     */
    int count = 0;
    private ProgressDialog dialog;

    public VideoScanner(Activity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        this.dialog = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_DARK);
        this.dialog.setMessage("Searching Videos..");
        this.dialog.show();
        super.onPreExecute();
    }

    protected Void doInBackground(Void... params) {
        // A stack makes the walk depth-first without recursion, so deep trees don't risk
        // overflowing the call stack.
        Stack<String> dirlist = new Stack<>();
        for (String root : Utils.getExternalMounts()) {
            File[] fl = new File(root).listFiles();
            if (fl != null) {
                for (File file : fl) {
                    // Plain files at the top level are pushed too; they are dropped later, when
                    // listFiles returns null for them.
                    dirlist.push(file.getAbsolutePath());
                }
            }
        }
        while (!dirlist.isEmpty()) {
            String dirPath = dirlist.pop();
            // listFiles() returns null for plain files and unreadable directories.
            File[] listFiles = new File(dirPath).listFiles();
            if (listFiles == null) {
                continue;
            }
            ArrayList<String> video_list = new ArrayList<>();
            for (File file : listFiles) {
                String path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    dirlist.push(path);
                } else if (dirPath.contains("/.") && (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mkv") || path.endsWith(".avi") || path.endsWith(".flv"))) {
                    video_list.add(path);
                    this.count++;
                }
            }
            // Only directories with at least one match get an entry in the map.
            if (video_list.size() > 0) {
                folderImage.put(dirPath, video_list);
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Guarded so the dismiss is skipped when the dialog is no longer showing.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Intent intent = new Intent(this.activity, ListActivity_Videos.class);
        intent.putExtra("size", this.count);
        this.activity.startActivity(intent);
    }
}
