/*
 * Shows the folders of found videos as a two-column grid, one thumbnail per folder, and lets the
 * user delete or restore all of them. Each resume rebuilds the static image_path and folder lists
 * and thumbnail_list from the scanner's map, sorts them by folder size and binds a new adapter.
 * Tapping a cell opens FolderActivity_Videos with its position, and select all reveals the delete
 * and restore bar. Delete removes every listed file at once. Restore shows a loaded interstitial
 * ad first and copies in a background task after it is dismissed, or copies right away when no ad
 * is ready.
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

public class ListActivity_Videos extends AppCompatActivity {
    /**
     * Public and static, so the data outlives this instance; onResume clears and refills it. Each
     * entry is the text after the last slash of a folder's first path.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    /**
     * One path list per non-empty folder, in grid order; a cell's position indexes into it.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private AdView adView;
    private LinearLayout back_btn;
    private LinearLayout btn_layout;
    /**
     * Set by RestoreBackground: files copied and files whose copy threw, both reset to zero at the
     * start of each run.
     */
    private int count_copied = 0;
    private int count_error = 0;
    private LinearLayout delete_btn;
    private final String TAG = ListActivity_Videos.class.getSimpleName();
    /**
     * Paths removed from each folder's list on resume, before thumbnails are picked.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    private LinearLayout deselect_all_btn;
    private SharedPreferences.Editor editor;
    private ArrayList<String> image_full_list = new ArrayList<>();
    private InterstitialAd interstitialAd;
    /**
     * Set true by the interstitial listener once an ad loads and false once one is shown; the
     * restore button reads it to choose between showing the ad and restoring at once.
     */
    private boolean isAdLoaded = false;
    /**
     * Folder path to video paths, assigned from VideoScanner.folderImage on resume; the assignment
     * shares the map object rather than copying it.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    private LinearLayout loading_layout;
    int loadScreen = 0;
    private RelativeLayout layout_ads_main_screen;
    /**
     * Reset to 0 on every resume; the adapter applies the count text and selection look only while
     * it is 0.
     */
    private int position_a = 0;
    private int progress = 0;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private LinearLayout restore_btn;
    private LinearLayout select_all_btn;
    /**
     * When true every bound cell shows its check mark and tint; select all and deselect all toggle
     * it.
     */
    private boolean selected = false;
    private SharedPreferences sharedPreferences;
    private String selected_folder;
    /**
     * Video count from the intent extra "size", or 0 when the extra is absent.
     */
    private int size = 0;
    /**
     * First path of each non-empty folder, in image_path order; the adapter holds this list itself
     * and loads each entry as a cell's image.
     */
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Copies every path of every folder into RESTORE_DIRVideos. An exception on one file counts
     * as an error, and the remaining files are still copied.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        private RestoreBackground() {
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        protected Void doInBackground(Void... params) {
            // Both counters start at zero on each run, so the toast reports only this restore.
            ListActivity_Videos.this.count_copied = 0;
            ListActivity_Videos.this.count_error = 0;
            int i = 0;
            while (i < ListActivity_Videos.image_path.size()) {
                ArrayList<String> paths = ListActivity_Videos.image_path.get(i);
                for (int j = 0; j < paths.size(); j++) {
                    File src = new File(paths.get(j));
                    File restore_folder = new File(Dashboard.RESTORE_DIRVideos);
                    // The target folder is checked per file; mkdirs also creates any missing
                    // parent folders.
                    if (!restore_folder.exists()) {
                        restore_folder.mkdirs();
                    }
                    // The target name comes from the clock in milliseconds and the copy's number,
                    // so the source name and extension are not kept and every copy ends in .mp4.
                    File dest = new File(Dashboard.RESTORE_DIRVideos + System.currentTimeMillis() + "_" + ListActivity_Videos.this.count_copied + ".mp4");
                    try {
                        ListActivity_Videos.this.copy(src, dest);
                        // Incremented only after a successful copy, so a failed file does not
                        // advance the number used in later names.
                        ListActivity_Videos.this.count_copied++;
                    } catch (Exception e) {
                        ListActivity_Videos.this.count_error++;
                    }
                }
                i++;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns and reports both counters.
            Toast.makeText(ListActivity_Videos.this, String.format("Restore %1$s file(s) to %2$s error(s)", ListActivity_Videos.this.count_copied, Dashboard.RESTORE_DIRVideos + "\n    " + ListActivity_Videos.this.count_error), Toast.LENGTH_SHORT).show();
            // Hides the select, delete and restore bar again after the restore.
            ListActivity_Videos.this.btn_layout.setVisibility(View.GONE);
            ListActivity_Videos.this.rec_adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_videos);
        // Starts loading the interstitial early, so isAdLoaded may already be true by the time
        // restore is tapped.
        initAd();
        this.recyclerView = findViewById(R.id.recyclerview);
        // Two columns laid out vertically; onResume sets a fresh manager again before attaching
        // its adapter.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.select_all_btn = findViewById(R.id.select_all_btn);
        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.sharedPreferences.edit();
        // The action bar stays hidden until select all is tapped.
        this.btn_layout.setVisibility(View.GONE);
        // A banner 50 dp high is added to banner_container and loaded at once; its listener only
        // logs a successful load.
        this.adView = new AdView(this, Constant.Banner_ADS_ID, AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        this.adView.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
                Log.e("load", "ad load");
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.adView.loadAd();
    }

    private void initAd() {
        initIntertailads();
    }

    protected void onDestroy() {
        // Pairs with the registration done in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // The grid is rebuilt here rather than in onCreate, so returning from another screen shows
        // the scanner's current map; an exception is printed and the rest of the rebuild is
        // skipped.
        try {
            this.position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("Deleted Paths"));
            this.size = getIntent().getIntExtra("size", 0);
            this.list = VideoScanner.folderImage;
            // The size picks the toast: 0 gives "No file Found", a count such as 12 gives "12
            // videos Found", and a negative value shows neither.
            if (this.size == 0) {
                Toast.makeText(this, "No file Found", Toast.LENGTH_SHORT).show();
            }
            if (this.size > 0) {
                Toast.makeText(this, this.size + "  videos Found", Toast.LENGTH_SHORT).show();
            }
            // The static lists are cleared before refilling, since they still hold the previous
            // resume's data.
            folder.clear();
            image_path.clear();
            this.thumbnail_list.clear();
            // Only folders with at least one path enter image_path; the map's lists are added by
            // reference, so later removals change the map too.
            for (String key : this.list.keySet()) {
                if (this.list.get(key).size() > 0) {
                    image_path.add(this.list.get(key));
                }
            }
            // Largest folders first
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                // Example: sizes 3 and 7 give 7 - 3 = 4, which is positive, so the 7-path folder
                // sorts first; equal sizes give 0 and keep no set order.
                public int compare(ArrayList<String> first, ArrayList<String> second) {
                    return second.size() - first.size();
                }
            });
            Iterator<ArrayList<String>> it = image_path.iterator();
            while (it.hasNext()) {
                ArrayList<String> paths = new ArrayList<>();
                if (it.hasNext()) {
                    paths = it.next();
                }
                try {
                    // The removal edits the same list object that image_path and the map hold.
                    Iterator<String> deletedIt = this.deleted_images.iterator();
                    while (deletedIt.hasNext()) {
                        paths.remove(deletedIt.next());
                    }
                    // A folder left empty after removal adds neither a thumbnail nor a folder
                    // entry; the adapter pairs position i of thumbnail_list with position i of
                    // image_path.
                    if (paths.size() > 0) {
                        String first = paths.get(0);
                        this.thumbnail_list.add(first);
                        String[] parts = first.split("/");
                        // Keeps the text after the last slash: for /a/.b/clip.mp4 the last part is
                        // clip.mp4, eight characters, so the last eight characters are taken.
                        folder.add(first.substring(first.length() - parts[parts.length - 1].length()));
                    }
                } catch (Exception e) {
                }
            }
            this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // A new adapter is built on each resume over the thumbnail_list field, the same object
            // that deleteAll later clears.
            this.rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.thumbnail_list);
            this.recyclerView.setAdapter(this.rec_adapter);
            this.select_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only redraws cells, which then all show as selected, and reveals the delete
                    // and restore bar.
                    ListActivity_Videos.this.selected = true;
                    ListActivity_Videos.this.rec_adapter.notifyDataSetChanged();
                    ListActivity_Videos.this.btn_layout.setVisibility(View.VISIBLE);
                }
            });
            this.deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity_Videos.this.selected = false;
                    ListActivity_Videos.this.rec_adapter.notifyDataSetChanged();
                    ListActivity_Videos.this.btn_layout.setVisibility(View.GONE);
                }
            });
            this.delete_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity_Videos.this.deleteAll();
                }
            });
            this.restore_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity_Videos.this.loadScreen = 2;
                    // With an ad loaded, the restore waits until the interstitial listener reports
                    // the ad dismissed; otherwise the copy starts here.
                    if (ListActivity_Videos.this.isAdLoaded) {
                        ListActivity_Videos.this.displayAds();
                    } else {
                        new RestoreBackground().execute();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every path in image_path, not only those shown as selected, and asks the media
     * scanner to rescan each path so its index entry is refreshed. The result of delete is not
     * checked, so delete_count counts each path tried.
     */
    private void deleteAll() {
        int delete_count = 0;
        Iterator<ArrayList<String>> it = image_path.iterator();
        while (it.hasNext()) {
            Iterator<String> it2 = it.next().iterator();
            while (it2.hasNext()) {
                File file = new File(it2.next());
                file.delete();
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                delete_count++;
            }
        }
        // The adapter holds thumbnail_list itself, so clearing it and notifying leaves the grid
        // empty. The scanner's map is cleared too, so a resume does not bring the files back.
        folder.clear();
        image_path.clear();
        this.thumbnail_list.clear();
        this.list.clear();
        Toast.makeText(this, delete_count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        this.rec_adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on src: a directory is copied recursively through copyDirectory, anything else
     * byte by byte through copyFile; an IO failure reaches the caller.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Creates only the one dst folder, so its parent must already exist, then copies each child
     * under the same name, recursing into subfolders.
     */
    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.mkdir();
        }
        for (String file : src.list()) {
            copy(new File(src, file), new File(dst, file));
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then asks the media scanner to index
     * the new file. Both streams are closed on every path; an exception is printed and passed on
     * to the caller.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = fileInputStream.read(buffer);
                if (length > 0) {
                    out.write(buffer, 0, length);
                } else {
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds the interstitial and its listener, then starts the load. The listener drives the
     * restore: a load sets isAdLoaded, showing the ad clears it, dismissing the ad starts
     * RestoreBackground, and a load error is only logged.
     */
    private void initIntertailads() {
        this.interstitialAd = new InterstitialAd(this, Constant.Interstail_ADS_ID);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(ListActivity_Videos.this.TAG, "Interstitial ad displayed.");
                ListActivity_Videos.this.isAdLoaded = false;
            }

            public void onInterstitialDismissed(Ad ad) {
                Log.e(ListActivity_Videos.this.TAG, "Interstitial ad dismissed.");
                new RestoreBackground().execute();
            }

            public void onError(Ad ad, AdError adError) {
                Log.e(ListActivity_Videos.this.TAG, "Interstitial ad failed to load: " + adError.getErrorMessage() + "|" + adError.getErrorCode());
            }

            public void onAdLoaded(Ad ad) {
                Log.d(ListActivity_Videos.this.TAG, "Interstitial ad is loaded and ready to be displayed!");
                ListActivity_Videos.this.isAdLoaded = true;
            }

            public void onAdClicked(Ad ad) {
                Log.d(ListActivity_Videos.this.TAG, "Interstitial ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(ListActivity_Videos.this.TAG, "Interstitial ad impression logged!");
            }
        });
        this.interstitialAd.loadAd();
    }

    private void showGBannerAds(ViewGroup viewGroup) {
    }

    private void displayAds() {
        // Shows the ad only when it is loaded and not invalidated; otherwise the restore starts at
        // once.
        if (!(this.interstitialAd == null || !this.interstitialAd.isAdLoaded() || this.interstitialAd.isAdInvalidated())) {
            this.interstitialAd.show();
            this.isAdLoaded = false;
        } else {
            new RestoreBackground().execute();
        }
    }

    /**
     * Binds one cell per entry of mValues, which is thumbnail_list, and reads each cell's count
     * and click target from image_path at the same position.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mBackground;
        private final Context mContext;
        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            public String mBoundString;
            public final ImageView check_img;
            public final TextView countTextView;
            public final ImageView mImageView;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.countTextView = view.findViewById(R.id.folder_count);
                this.check_img = view.findViewById(R.id.check_img);
                // The check mark starts hidden; onBindViewHolder shows it while all cells are
                // selected.
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<String> strings) {
            this.mValues = strings;
            this.mContext = context;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(this.mBackground);
            return new ViewHolder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The branch runs when the folder at this position is non-empty and position_a is 0,
            // as onResume leaves it.
            if (!(ListActivity_Videos.image_path.get(position).size() == 0 || ListActivity_Videos.this.position_a != 0)) {
                holder.countTextView.setText(ListActivity_Videos.image_path.get(position).size() + " video");
                if (ListActivity_Videos.this.selected) {
                    holder.check_img.setVisibility(View.VISIBLE);
                    // Alpha 65 of 255 lays a light tint over the image; argb(0, 0, 0, 0) below is
                    // fully transparent and removes the tint.
                    holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                } else {
                    holder.check_img.setVisibility(View.GONE);
                    holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                }
            }
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ListActivity_Videos.this, FolderActivity_Videos.class);
                        // Only a non-empty folder opens; the extra passes this cell's index into
                        // image_path, and any exception from the tap is ignored.
                        if (ListActivity_Videos.image_path.get(position).size() != 0) {
                            intent.putExtra("position", position);
                            ListActivity_Videos.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Glide loads the path into the cell, showing the loading drawable until the image is
            // ready and scaling the image to fit inside the view.
            Glide.with(holder.mImageView.getContext()).load(this.mValues.get(position)).placeholder(R.drawable.loading).fitCenter().into(holder.mImageView);
            // Set again outside the branch above, so the count shows even when that branch is
            // skipped.
            holder.countTextView.setText(ListActivity_Videos.image_path.get(position).size() + " video");
        }

        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }
    }
}
