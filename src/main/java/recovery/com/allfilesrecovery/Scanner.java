/*
 * Walks external storage in the background for image files inside dot-prefixed directories and
 * groups them by directory into the static folderImage map. When the walk ends it opens
 * ListActivity_Photos with the match count. A progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute. Each directory with matches triggers a log line with the running
 * count and total size.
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

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    /**
     * Directory path to its matching file paths; a directory is stored only when at least one of
     * its files matched, and a repeated path replaces its earlier entry.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private Activity activity;
    /**
     * Running totals of matched files and their bytes across the whole walk.
     */
    int count;
    private ProgressDialog dialog;
    private ArrayList<String> deleted_images = new ArrayList<>();
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    long total_size;

    class EmptyClickListener implements View.OnClickListener {
        EmptyClickListener() {
        }

        public void onClick(View v) {
        }
    }

    GridView listView;

    public Scanner(Activity activity) {
        this.count = 0;
        this.total_size = 0;
        this.activity = activity;
    }

    public Scanner(Activity activity, GridView list) {
        this.count = 0;
        this.total_size = 0;
        this.activity = activity;
        this.listView = list;
    }

    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... maps) {
        super.onProgressUpdate(maps);
        if (this.count != 0) {
            Log.e("detect", this.count + " photo" + " (" + convertStorage(this.total_size) + ")");
        } else {
            Log.e("no file ", "found");
        }
    }

    /**
     * Uses binary units of 2^30, 2^20 and 2^10 bytes, and drops decimals once the value passes
     * 100. Example: 157286400 bytes is 150 MB, giving "150 MB"; 1536 bytes gives "1.5 KB"; 512
     * gives "512 B". The decimal sign follows the default locale.
     */
    public static String convertStorage(long size) {
        if (size >= 1073741824) {
            return String.format("%.1f GB", ((float) size) / 1073741824.0f);
        }
        if (size >= 1048576) {
            float megabytes = ((float) size) / 1048576.0f;
            return String.format(megabytes > 100.0f ? "%.0f MB" : "%.1f MB", megabytes);
        }
        if (size >= 1024) {
            float kilobytes = ((float) size) / 1024.0f;
            return String.format(kilobytes > 100.0f ? "%.0f KB" : "%.1f KB", kilobytes);
        }
        return String.format("%d B", size);
    }

    protected void onPreExecute() {
        this.dialog = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_DARK);
        this.dialog.setMessage("Searching  pictures..");
        this.dialog.show();
        super.onPreExecute();
    }

    protected Void doInBackground(Void... params) {
        // Depth-first walk with an explicit stack rather than recursion. It is seeded with the
        // entries of each mount root that Utils.getExternalMounts returns; a null or empty set
        // leaves the stack empty, so nothing is found.
        Stack<String> dirs = new Stack<>();
        HashSet<String> externalMounts = Utils.getExternalMounts();
        if (externalMounts != null && externalMounts.size() > 0) {
            Iterator<String> it = externalMounts.iterator();
            while (it.hasNext()) {
                File[] fList = new File(it.next()).listFiles();
                if (!(fList == null || fList.length < 1)) {
                    for (File file : fList) {
                        dirs.push(file.getAbsolutePath());
                    }
                }
            }
        }
        while (!dirs.isEmpty()) {
            String currentPath = dirs.pop();
            File currentFile = new File(currentPath);
            if (!currentFile.isFile()) {
                // listFiles gives null for a path it cannot list, which is then skipped like an
                // empty folder.
                File[] currentFiles = currentFile.listFiles();
                if (!(currentFiles == null || currentFiles.length < 1)) {
                    int i = 0;
                    ArrayList<String> imageList = new ArrayList<>();
                    int fileCount = currentFiles.length;
                    while (i < fileCount) {
                        File file = currentFiles[i];
                        if (file.isDirectory()) {
                            dirs.push(file.getAbsolutePath());
                        } else if (currentPath.contains("/.") && Utils.isImageFile(file)) {
                            Log.e("currentpath", "" + currentPath);
                            Log.e("currentpath2", "" + file.getAbsolutePath());
                            this.thumbnail_list.add(file.getAbsolutePath());
                            imageList.add(file.getAbsolutePath());
                            this.total_size += file.length();
                            this.count++;
                            Log.e("size", "" + imageList.size());
                        }
                        i++;
                    }
                    if (imageList.size() > 0) {
                        folderImage.put(currentPath, imageList);
                        // Publishes the whole shared map each time; onProgressUpdate only logs the
                        // counters.
                        publishProgress(new HashMap[]{folderImage});
                    }
                }
            }
        }
        return null;
    }

    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Log.e("size", "" + this.thumbnail_list.size());
        // Sorts the collected paths in reverse string order.
        Collections.sort(this.thumbnail_list, Collections.reverseOrder());
        Intent intent = new Intent(this.activity, ListActivity_Photos.class);
        // The match count travels in the "size" extra.
        intent.putExtra("size", this.count);
        this.activity.startActivity(intent);
    }
}
