/*
 * Shows one folder's video files, taken from lists held by ListActivity_Videos, as a two-column
 * grid where the user picks files to delete or to copy into a restore folder. A tap on a tile, or
 * the select-all and deselect-all buttons, update the images list together with the parallel lists
 * selected_path and selected_position, and show the action bar only while something is chosen.
 * Delete runs on the UI thread, while restore copies files in an AsyncTask, sometimes after an
 * interstitial ad has been dismissed. The paths deleted here are sent back in a local broadcast
 * when the user leaves.
 */
package recovery.com.allfilesrecovery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

public class FolderActivity_Videos extends AppCompatActivity {
    private boolean clicked = false;
    private int count_copied = 0;
    private int count_error = 0;
    private LinearLayout delete_btn;
    /**
     * Paths of the folder being shown; after onCreate this is the same list object that sits in
     * ListActivity_Videos.image_path, so removals made here also change that list.
     */
    private ArrayList<String> folder = new ArrayList();
    private int folder_size = 0;
    private String folder_name;
    private LinearLayout back_btn;

    /**
     * One entry per path in folder and in the same order, so a grid position indexes both lists;
     * each entry also holds that tile's checked state.
     */
    private ArrayList<ImageObject> images = new ArrayList();

    private int progress = 0;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * Collects every path removed by deleteAll during this screen's life; it is sent back on
     * leaving so the calling screen can drop them too.
     */
    private ArrayList<String> saved_selected_path = new ArrayList();
    /**
     * The current selection: paths here and their grid positions in selected_position, added and
     * removed together by the tile, select-all and deselect-all handlers.
     */
    private ArrayList<String> selected_path = new ArrayList();
    private ArrayList<Integer> selected_position = new ArrayList<>();
    Dialog dialog;
    private LinearLayout restore_btn;

    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;

    private LinearLayout btn_layout;

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // When clicked is false the pending selection is dropped before leaving; only the deleted
        // paths travel in the broadcast.
        if(!clicked){
            selected_path.clear();

        }
        // The action string "Deleted Paths" and the extras "Deleted List" and "folder_name" must
        // match whatever receiver is registered with LocalBroadcastManager.
        Intent i = new Intent("Deleted Paths");
        i.putExtra("Deleted List", this.saved_selected_path);
        i.putExtra("folder_name", this.folder_name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        finish();
        super.onBackPressed();
    }

    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_photos);

        initAd();


        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        this.btn_layout=findViewById(R.id.btn_layout);
        this.btn_layout.setVisibility(View.GONE);
        this.select_all_btn = findViewById(R.id.select_all_btn);

        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The position extra defaults to 0 and indexes both ListActivity_Videos.image_path and
        // ListActivity_Videos.folder, so those two static lists must be filled and kept in the
        // same order before this screen starts.
        int pos = getIntent().getIntExtra("position", 0);

        folder = ListActivity_Videos.image_path.get(pos);
        for (String s : folder
        ) {
            images.add(new ImageObject(s, false));
        }
        folder_name = ListActivity_Videos.folder.get(pos);
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, images);
        folder_size = images.size();
        recyclerView.setAdapter(rec_adapter);



        select_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing first keeps select-all from adding a path twice when some tiles were
                // already checked.
                selected_path.clear();
                selected_position.clear();

                for(int i=0;i<images.size();i++){

                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }
                // setItems passes the same list back; its real work is notifyDataSetChanged, which
                // rebinds every tile so the check marks and tint show.
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);
            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selected_path.clear();
                selected_position.clear();

                for(int i=0;i<images.size();i++){

                    images.get(i).setCheck(false);

                }
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.GONE);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteAll();
            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records which action should run after an ad is dismissed: 1 runs deleteAll and 2
                // runs the restore.
                loadScreen=2;
                if (isAdLoaded) {
                    displayAds();
                } else {

                    new RestoreBackground().execute();
                }


            }
        });



    }

    /**
     * Deletes every selected file, tells the media scanner about each one, and takes the path out
     * of folder and the tile out of images; count_deleted rises once for each selected path.
     */
    private void deleteAll() {



        int count_deleted = 0;
        // Sorting is what makes the index offset below correct. For example, selected positions
        // [4, 1] become [1, 4]: i=0 removes index 1, then i=1 removes 4-1=3, which held the tile
        // that was first at 4.
        Collections.sort(selected_position);

        for (int i = 0; i < this.selected_path.size(); i++) {

            String url = this.selected_path.get(i);
            File file = new File(url);
            file.delete();
            // The scan broadcast lets the media store notice that the file at this URI is gone.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            folder.remove(url);
            // positions are sorted, so each earlier removal shifts the later ones down by one
            images.remove(selected_position.get(i) - i);
            count_deleted++;
            // Saved so that onBackPressed can report the deletion to the previous screen.
            this.saved_selected_path.add(url);

        }
        rec_adapter.setItems(images);
        Toast.makeText(FolderActivity_Videos.this, count_deleted + " files deleted", Toast.LENGTH_SHORT).show();
        // The selection is reset because the old positions no longer match the shrunken images
        // list.
        selected_position.clear();
        selected_path.clear();
        btn_layout.setVisibility(View.GONE);
    }

    private InterstitialAd interstitialAd;
    /**
     * Set to true by onAdLoaded and back to false once the ad is shown; it decides whether the
     * restore button shows an ad first or restores right away.
     */
    private boolean isAdLoaded = false;
    private final String TAG = FolderActivity_Videos.class.getSimpleName();
    /**
     * Holds 0 until an action button sets it; onInterstitialDismissed reads it to choose the
     * action to resume.
     */
    int loadScreen=0;
    private void initAd() {
        initIntertailads();
    }

    private void initIntertailads() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, Constant.Interstail_ADS_ID);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
                // Cleared on display so that an ad already shown is not offered again before a new
                // load.
                isAdLoaded = false;

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

                // The chosen action runs only after the ad closes, so the restore waits until the
                // user is back on this screen.
                if(loadScreen==1) {
                    deleteAll();
                }else if(loadScreen==2) {
                    new RestoreBackground().execute();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage() + "|" + adError.getErrorCode());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                isAdLoaded = true;

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        // The load is asynchronous; until onAdLoaded fires, restore clicks skip the ad.
        interstitialAd.loadAd();
    }

    private void displayAds() {
        // Starts the restore at once when no ad is loaded or the ad has been invalidated.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            new RestoreBackground().execute();
            return;
        }
        // Do not show an ad that is invalidated.
        if (interstitialAd.isAdInvalidated()) {
            new RestoreBackground().execute();
            return;
        }
        // Show the ad
        interstitialAd.show();
        // Reset at once so a second click before onInterstitialDisplayed cannot try to show the
        // same ad again.
        isAdLoaded = false;
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            // Releases the ad object together with the activity.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * Copies each selected path into Dashboard.RESTORE_DIRVideos off the UI thread, then on the UI
     * thread clears the selection and offers to open the recovered videos.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        private RestoreBackground() {
        }

        protected Void doInBackground(Void... voids) {
            // The count restarts each run; it numbers the output names and, since failed copies
            // are caught and skipped, it ends as the number of files that copied without an
            // exception.
            FolderActivity_Videos.this.count_copied = 0;
            for (int i = 0; i < FolderActivity_Videos.this.selected_path.size(); i++) {
                File src = new File(FolderActivity_Videos.this.selected_path.get(i));
                File restore_folder = new File(Dashboard.RESTORE_DIRVideos);
                // mkdirs creates any missing parent folders as well, so the first copy works even
                // if the restore path does not exist yet.
                if (!restore_folder.exists()) {
                    restore_folder.mkdirs();
                }
                // The name is the current time in milliseconds and the copy's number, always
                // with an .mp4 extension. RESTORE_DIRVideos is joined without a separator, so it
                // must already end with one.
                File dest = new File(Dashboard.RESTORE_DIRVideos + System.currentTimeMillis() + "_" + FolderActivity_Videos.this.count_copied + ".mp4");
                try {
                    FolderActivity_Videos.this.copy(src, dest);
                    FolderActivity_Videos.this.count_copied = FolderActivity_Videos.this.count_copied + 1;
                } catch (Exception e) {
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Toast.makeText(FolderActivity_Videos.this, FolderActivity_Videos.this.count_copied + " Video saved to" + Dashboard.RESTORE_DIRVideos, Toast.LENGTH_SHORT).show();
            FolderActivity_Videos.this.selected_path.clear();
            FolderActivity_Videos.this.selected_position.clear();
            FolderActivity_Videos.this.btn_layout.setVisibility(View.GONE);

            // Every tile is unchecked so the grid matches the now-empty selection after the rebind
            // below.
            for(int i=0;i<FolderActivity_Videos.this.images.size();i++){
                images.get(i).setCheck(false);
            }
            FolderActivity_Videos.this.rec_adapter.setItems(FolderActivity_Videos.this.images);
            // The dialog is offered only when at least one copy succeeded.
            if (FolderActivity_Videos.this.count_copied > 0) {

                FolderActivity_Videos.this.dialog = new Dialog(FolderActivity_Videos.this);
                FolderActivity_Videos.this.dialog.setTitle("Go to Recovered Videos");
                FolderActivity_Videos.this.dialog.setContentView(R.layout.view_alert);

                Handler handler = new Handler();

                // The dialog is shown one second (1000 ms) later, while its buttons are wired at
                // once below; that works because setContentView has already put them in the
                // dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        FolderActivity_Videos.this.dialog.show();
                    }
                },  1000);
                // These ids must exist in R.layout.view_alert, since the click listeners are set
                // on the views found here.
                Button pvw_btn = FolderActivity_Videos.this.dialog.findViewById(R.id.show_vid);
                Button cnl_btn = FolderActivity_Videos.this.dialog.findViewById(R.id.cancl_video);
                pvw_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent i=new Intent(FolderActivity_Videos.this,VideoActivityView.class);
                        FolderActivity_Videos.this.startActivity(i);
                        FolderActivity_Videos.this.dialog.dismiss();

                    }
                });
                cnl_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FolderActivity_Videos.this.dialog.dismiss();
                    }
                });
            }

        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }


    /**
     * Copies a file, or a whole directory tree: copyDirectory calls back into this method for each
     * child, so nested folders are handled by recursion.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Binds ImageObject entries to grid tiles. mValues and the activity's images are the same
     * list, so the check state read in bind and the state toggled on click agree.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mBackground;
        private final Context mContext;
        private final TypedValue mTypedValue = new TypedValue();

        private List<ImageObject> mValues;

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {

            this.mValues = items;
            this.mContext = context;
        }

        public void setItems(List<ImageObject> items) {
            this.mValues = items;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            // A null list counts as empty, giving zero tiles.
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Both branches set the tint and the check mark, because recycled holders may still
            // show the previous tile's state.
            if (FolderActivity_Videos.this.images.get(position).isCheck()) {
                viewHolder.check_img.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                viewHolder.check_img.setVisibility(View.GONE);
                viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            // The listener keeps the position it had at bind time; each change to the list is
            // followed by notifyDataSetChanged, which rebinds the tiles and renews these
            // positions.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!SimpleStringRecyclerViewAdapter.this.mValues.get(position).isCheck()) {
                        SimpleStringRecyclerViewAdapter.this.mValues.get(position).setCheck(true);
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                        // The path is taken from folder at the same position; this works because
                        // folder and mValues are kept in the same order.
                        FolderActivity_Videos.this.selected_path.add(FolderActivity_Videos.this.folder.get(position));
                        selected_position.add(position);
                        if(selected_path.size()!=0){
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // The bar is hidden first and shown again just below when other files are
                        // still selected, so it disappears only when the last one is unchecked.
                        btn_layout.setVisibility(View.GONE);
                        SimpleStringRecyclerViewAdapter.this.mValues.get(position).setCheck(false);
                        viewHolder.check_img.setVisibility(View.GONE);
                        viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                        FolderActivity_Videos.this.selected_path.remove(FolderActivity_Videos.this.folder.get(position));
                        // Integer.valueOf makes this a removal by value; remove(int) would remove
                        // by index instead and drop the wrong entry.
                        selected_position.remove(Integer.valueOf(position));
                        if(selected_path.size()!=0){
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Glide loads a preview from the file path, showing R.drawable.loading until the image
            // is ready.
            Glide.with(viewHolder.mImageView.getContext()).load(mValues.get(position).getPath()).placeholder(R.drawable.loading).fitCenter().into(viewHolder.mImageView);

        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public String mBoundString;

            public final ImageView check_img;
            public final LinearLayout des_layout;
            public final ImageView mImageView;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.des_layout = view.findViewById(R.id.des_layout);
                // The description area is never used in this grid, and the check mark stays hidden
                // until bind shows it for a checked item.
                this.des_layout.setVisibility(View.GONE);
                this.check_img = view.findViewById(R.id.check_img);
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream. Both streams are closed
     * on every path; an exception is printed and passed on to the caller. The media scan broadcast
     * is sent only when the copy completes.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = fileInputStream.read(buffer);
                // With a 1024-byte buffer, read returns -1 at end of stream, which ends the loop;
                // a full buffer or a partial one is written as it comes.
                if (length <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, length);
            }


        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
    }

    /**
     * Creates only the last level of the target folder, then copies each child name into it
     * through copy.
     */
    private void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (!targetLocation.exists()) {
            targetLocation.mkdir();
        }
        for (String file : sourceLocation.list()) {
            copy(new File(sourceLocation, file), new File(targetLocation, file));
        }
    }
}
