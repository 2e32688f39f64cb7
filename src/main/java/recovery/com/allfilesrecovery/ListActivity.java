/*
 * Shows recovered audio files grouped by folder in a two-column grid and lets the user delete or
 * restore all of them at once. On each resume the activity reads the folder map from AudioScanner,
 * sorts the non-empty groups largest first into the static image_path, and uses the first path of
 * each group as its grid thumbnail. Select all and deselect all only toggle a shared flag, which
 * the adapter reads to tint every cell and to show the action buttons. Restore copies every file
 * into Dashboard.RESTORE_DIR on a background task, sometimes after an interstitial ad whose
 * dismissal callback, keyed by loadScreen, starts the pending action.
 */
package recovery.com.allfilesrecovery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import recovery.com.allfilesrecovery.Activitics.Dashboard;
import recovery.com.allfilesrecovery.Activitics.Splash_Activity;

public class ListActivity extends AppCompatActivity {
    /**
     * Filled in onResume with the last path segment of each group's first remaining path, in the
     * same order as thumbnail_list, and cleared by deleteAll.
     */
    public static ArrayList<String> folder = new ArrayList();
    /**
     * Groups of paths taken by reference from the scanner's map and sorted by size, largest first.
     * Adapter positions index this list directly, and deleteAll and RestoreBackground walk it.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList();
    private AdView adView;
    private LinearLayout back_btn;
    private LinearLayout btn_layout;
    private LinearLayout delete_btn;
    private LinearLayout deselect_all_btn;
    private SharedPreferences.Editor editor;
    private InterstitialAd interstitialAd;
    private RelativeLayout layout_ads_main_screen;
    private LinearLayout loading_layout;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private LinearLayout restore_btn;
    private LinearLayout select_all_btn;
    private String selected_folder;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * Paths removed from every group before thumbnails are chosen in onResume. Because the groups
     * are shared, the removal also shrinks the scanner's own lists.
     */
    private ArrayList<String> deleted_images = new ArrayList();
    private ArrayList<String> image_full_list = new ArrayList();
    /**
     * Replaced in onResume by the scanner's map itself, so clearing it in deleteAll clears that
     * shared map.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap();
    /**
     * Reset to 0 on each resume, and onBindViewHolder only applies the count and tint while it is
     * 0.
     */
    private int position_a = 0;
    private int progress = 0;
    /**
     * Registered for "Deleted Paths" on each resume and unregistered in onDestroy. Its onReceive
     * body is empty.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Single selection flag for the whole grid: while it is true, every cell is tinted and shows
     * its check mark.
     */
    private boolean selected = false;
    private int size = 0;
    private ArrayList<String> thumbnail_list = new ArrayList();


    /**
     * Log tag for the interstitial callbacks. It uses the simple name of Splash_Activity.
     */
    private final String TAG = Splash_Activity.class.getSimpleName();
    /**
     * Set when the interstitial finishes loading and cleared once it is shown, so the restore
     * button only routes through displayAds while an ad is ready.
     */
    private boolean isAdLoaded = false;


    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        initAd();

        // The banner is added to banner_container and loaded right away. Its listener only logs a
        // successful load.
        this.adView = new AdView(this, Constant.Banner_ADS_ID, AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("load", "ad load");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.adView.loadAd();
        this.recyclerView = findViewById(R.id.recyclerview);
        // Two columns that scroll vertically. onResume sets a fresh manager again before it
        // attaches the adapter.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.select_all_btn = findViewById(R.id.select_all_btn);
        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.sharedPreferences.edit();
        // The action buttons stay hidden until select all is pressed.
        this.btn_layout.setVisibility(View.GONE);
    }

    private void initAd() {
        initIntertailads();
    }

    /**
     * Creates the one interstitial used by this screen and starts loading it. The dismissal
     * callback is where a pending action resumes: loadScreen 1 deletes everything, 2 starts a
     * restore, and any other value does nothing.
     */
    private void initIntertailads() {
        this.interstitialAd = new InterstitialAd(this, Constant.Interstail_ADS_ID);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
                isAdLoaded = false;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.e(TAG, "Interstitial ad dismissed.");


                if (loadScreen == 1) {
                    deleteAll();
                } else if (loadScreen == 2) {
                    new RestoreBackground().execute();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage() + "|" + adError.getErrorCode());

            }

            @Override
            public void onAdLoaded(Ad ad) {

                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                isAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                Log.d(TAG, "Interstitial ad impression logged!");

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * When the interstitial is ready it is shown, and the restore then starts from the dismissal
     * callback, so loadScreen must already be 2 when this is called.
     */
    private void displayAds() {
        // When no interstitial is loaded or it has been invalidated, nothing is shown and the
        // restore starts at once.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            new RestoreBackground().execute();
        } else {
            // An invalidated ad is not shown, so the restore runs at once instead.
            if (interstitialAd.isAdInvalidated()) {
                new RestoreBackground().execute();
                return;
            }
            interstitialAd.show();
            isAdLoaded = false;
        }
    }

    /**
     * Frees the interstitial before the receiver is unregistered and the activity is torn down.
     */
    protected void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        try {
            this.position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("Deleted Paths"));
            // The file total comes from the "size" extra of the launching intent, defaulting to 0,
            // and is only used for the toast. The grid itself is built from the scanner's map.
            this.size = getIntent().getIntExtra("size", 0);
            if (this.size == 0) {
                Toast.makeText(this, "No file Found", Toast.LENGTH_SHORT).show();
            }
            if (this.size > 0) {
                Toast.makeText(this, this.size + " files Found", Toast.LENGTH_SHORT).show();
            }
            this.list = AudioScanner.folderImage;
            folder.clear();
            image_path.clear();
            this.thumbnail_list.clear();
            Iterator<String> it = this.list.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Empty groups are skipped, so only folders with at least one path reach the grid.
                if (this.list.get(key).size() > 0) {
                    image_path.add(this.list.get(key));
                }
            }

            // Largest group first: groups of 2, 5 and 3 paths end up ordered 5, 3, 2.
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(ArrayList<String> o1, ArrayList<String> o2) {
                    return o2.size() - o1.size();
                }
            });

            // The inner hasNext check always holds here, so each group is visited once.
            for (Iterator<ArrayList<String>> it2 = image_path.iterator(); it2.hasNext(); ) {
                ArrayList<String> list = new ArrayList();
                if (it2.hasNext()) {
                    list = it2.next();
                }
                try {
                    for (String s : this.deleted_images) {
                        list.remove(s);
                    }
                    // A group emptied by the removals adds no thumbnail or name. An exception
                    // skips that group silently.
                    if (list.size() > 0) {
                        String full_path = list.get(0);
                        this.thumbnail_list.add(full_path);
                        // Takes the last path segment by length: for /sdcard/Music/a.mp3 (length
                        // 19), the segment a.mp3 has length 5, so substring(14) yields a.mp3.
                        String[] temp = full_path.split("/");
                        int length = full_path.length();
                        int temp_length = temp[temp.length - 1].length();
                        folder.add(full_path.substring(length - temp_length));
                    }
                } catch (Exception e) {
                }
            }
            this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            this.rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.thumbnail_list);
            this.recyclerView.setAdapter(this.rec_adapter);
            // Selection is all-or-nothing: the flag changes and every bound cell is redrawn.
            this.select_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity.this.selected = true;
                    ListActivity.this.rec_adapter.notifyDataSetChanged();
                    ListActivity.this.btn_layout.setVisibility(View.VISIBLE);
                }
            });
            this.deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity.this.selected = false;
                    ListActivity.this.rec_adapter.notifyDataSetChanged();
                    ListActivity.this.btn_layout.setVisibility(View.GONE);
                }
            });
            this.delete_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteAll();

                }
            });
            // Records restore as the pending action before choosing between showing the ad first
            // and restoring directly.
            this.restore_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadScreen = 2;
                    if (isAdLoaded) {
                        displayAds();
                    } else {
                        new RestoreBackground().execute();
                    }

                }
            });
        } catch (Exception e) {
            // Any failure while rebuilding the grid is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files of every listed folder. All three lists and the scanner's map are cleared
     * afterwards, so the grid empties and stays empty when rebuilt.
     */
    private void deleteAll() {
        // Counts every path attempted. The result of File.delete is not checked, so the toast
        // reports attempts.
        int delete_counter = 0;
        for (ArrayList<String> list : image_path) {
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                String path = it.next();
                new File(path).delete();
                // Asks the media scanner to rescan the path so the media store can update its
                // entry.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
                delete_counter++;
            }
        }
        folder.clear();
        image_path.clear();
        this.thumbnail_list.clear();
        this.list.clear();
        Toast.makeText(this, delete_counter + " file(s) deleted", Toast.LENGTH_SHORT).show();
        // thumbnail_list is the adapter's backing list, so this refresh shows an empty grid.
        this.rec_adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the source type. A directory goes to copyDirectory, which calls back here for
     * each child, so nested trees are copied recursively.
     */
    public void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dest);
        } else {
            copyFile(src, dest);
        }
    }

    private void copyDirectory(File src, File dest) throws IOException {
        // mkdir creates only the last directory level, so the parent of dest must already exist.
        if (!dest.exists()) {
            dest.mkdir();
        }
        for (String file : src.list()) {
            File srcFile = new File(src, file);
            File destFile = new File(dest, file);
            copy(srcFile, destFile);
        }
    }

    /**
     * Both streams are closed on every path. An error is printed and passed on to the caller.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
            // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int length = fileInputStream.read(buffer);
                if (length <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Reached only after a complete copy, since errors are rethrown. The new file is then
        // announced to the media scanner.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
    }

    private void showGBannerAds(ViewGroup main_layout) {
    }

    /**
     * Copies every path in image_path off the main thread, counting successes and failures in the
     * activity's fields, then reports them in a toast on the main thread. The lists are left
     * intact, so the grid still shows the same groups afterwards.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        private RestoreBackground() {
        }

        protected Void doInBackground(Void... params) {
            ListActivity.this.count_copied = 0;
            ListActivity.this.count_error = 0;
            for (int i = 0; i < ListActivity.image_path.size(); i++) {
                ArrayList<String> images_in_one_folder = ListActivity.image_path.get(i);
                for (int j = 0; j < images_in_one_folder.size(); j++) {
                    File src = new File(images_in_one_folder.get(j));
                    // The restore directory, with any missing parents, is created the first time
                    // it is needed.
                    File restore_folder = new File(Dashboard.RESTORE_DIR);
                    if (!restore_folder.exists()) {
                        new File(Dashboard.RESTORE_DIR).mkdirs();
                    }
                    // The name is added straight onto RESTORE_DIR, so that path must already end
                    // with a separator. Every copy gets a millisecond timestamp, its number and an
                    // ".mp3" extension, whatever the source's own extension.
                    File dest = new File(Dashboard.RESTORE_DIR + System.currentTimeMillis() + "_" + ListActivity.this.count_copied + ".mp3");
                    try {
                        ListActivity.this.copy(src, dest);
                        ListActivity.this.count_copied++;
                    } catch (Exception e) {
                        // A failed copy is counted and the loop moves on to the next file.
                        ListActivity.this.count_error++;
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The directory and a line break are packed into the second argument, so 3 copied and
            // 1 failed read as "Restore 3 file(s) to" the directory, then a new line with "1
            // error(s)".
            Toast.makeText(ListActivity.this, String.format("Restore %1$s file(s) to %2$s error(s)", ListActivity.this.count_copied, Dashboard.RESTORE_DIR + "\n    " + ListActivity.this.count_error), Toast.LENGTH_SHORT).show();
            ListActivity.this.btn_layout.setVisibility(View.GONE);
            ListActivity.this.rec_adapter.notifyDataSetChanged();
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Binds one cell per entry of thumbnail_list. The count label and the click target look up the
     * group at the same position in the static image_path, so both lists must stay aligned.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mBackground;
        private final Context mContext;
        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            this.mValues = items;
            this.mContext = context;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            // mBackground is 0 unless it is assigned, and a resource id of 0 clears the
            // background.
            view.setBackgroundResource(this.mBackground);
            return new ViewHolder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            if (image_path.get(position).size() != 0 && ListActivity.this.position_a == 0) {
                holder.countTextView.setText(String.valueOf(image_path.get(position).size()) + " " + "Audio");
                // Selected cells show the check mark and a partly transparent tint with alpha 65.
                // Otherwise a fully transparent filter clears the tint.
                if (ListActivity.this.selected) {
                    holder.check_img.setVisibility(View.VISIBLE);
                    holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                } else {
                    holder.check_img.setVisibility(View.GONE);
                    holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                }
            }
            // Opens FolderActivity with the cell's position as an extra, but only for a non-empty
            // group. Any exception is swallowed.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ListActivity.this, FolderActivity.class);
                        if (image_path.get(position).size() != 0) {
                            intent.putExtra("position", position);
                            ListActivity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Glide loads the group's first path as the thumbnail and shows the loading drawable
            // until then.
            Glide.with(holder.mImageView.getContext()).load(this.mValues.get(position)).placeholder(R.drawable.loading).fitCenter().into(holder.mImageView);
            // The count label is set again here whatever the checks above found, giving text such
            // as "5 Audio".
            holder.countTextView.setText(String.valueOf(image_path.get(position).size()) + " " + "Audio");
        }

        /**
         * A null backing list counts as zero items.
         */
        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView check_img;
            public final TextView countTextView;
            public String mBoundString;
            public final ImageView mImageView;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.countTextView = view.findViewById(R.id.folder_count);
                this.check_img = view.findViewById(R.id.check_img);
                // The check mark starts hidden, and onBindViewHolder shows it only while the grid
                // is selected.
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Pending action read by the interstitial dismissal callback: 1 means delete and 2 means
     * restore. It starts at 0, which does nothing.
     */
    int loadScreen = 0;
}
