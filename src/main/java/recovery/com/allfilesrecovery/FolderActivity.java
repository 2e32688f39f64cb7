/*
 * Grid screen for one folder picked from the list screen. Each path is wrapped in an ImageObject
 * with a selection flag, and the adapter, the buttons and the restore task all read and change
 * that one images list. A tap toggles one file, while the select and deselect buttons set every
 * flag at once. Delete removes the checked files from disk, from images and from the shared folder
 * list, and restore copies them on a background thread. Every change to images is followed by a
 * notify call so the grid stays in step, and the bar is shown while files are checked and hidden
 * once none are.
 */
package recovery.com.allfilesrecovery;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

/**
 * The files of one audio folder, ListActivity.image_path at the "position" extra. A tap selects or
 * deselects one file; the bar deletes or restores the selected ones.
 */
public class FolderActivity extends AppCompatActivity {
    private LinearLayout btn_layout;
    /**
     * Set in doInBackground and read in onPostExecute, which runs afterwards on the main thread.
     */
    private int count_copied = 0;
    /**
     * The same list object as in ListActivity.image_path, so deleted paths leave that list too.
     */
    private ArrayList<String> folder = new ArrayList<>();
    /**
     * Built in the same order as folder, one entry per path, so an adapter position indexes
     * straight into it.
     */
    private ArrayList<ImageObject> images = new ArrayList<>();
    private SimpleStringRecyclerViewAdapter rec_adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_photos);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.btn_layout.setVisibility(View.GONE);
        // A missing "position" extra falls back to 0, the first folder.
        this.folder = ListActivity.image_path.get(getIntent().getIntExtra("position", 0));
        for (String s : this.folder) {
            this.images.add(new ImageObject(s, false));
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.rec_adapter = new SimpleStringRecyclerViewAdapter();
        recyclerView.setAdapter(this.rec_adapter);
        findViewById(R.id.select_all_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setAllChecked(true);
            }
        });
        findViewById(R.id.deselect_all_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setAllChecked(false);
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteSelected();
            }
        });
        findViewById(R.id.restore_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Shared by both select buttons and by the end of a restore, where it clears the selection and
     * hides the bar.
     */
    private void setAllChecked(boolean check) {
        for (ImageObject image : this.images) {
            image.setCheck(check);
        }
        this.rec_adapter.notifyDataSetChanged();
        this.btn_layout.setVisibility(check ? View.VISIBLE : View.GONE);
    }

    private void deleteSelected() {
        int count_deleted = 0;
        // An explicit iterator is used so entries can be removed during the walk; removing inside
        // a for-each would throw ConcurrentModificationException.
        Iterator<ImageObject> it = this.images.iterator();
        while (it.hasNext()) {
            ImageObject image = it.next();
            if (image.isCheck()) {
                File file = new File(image.getPath());
                // The result of delete is not checked, so the entry still leaves both lists and is
                // counted either way.
                file.delete();
                // Asks the media scanner to rescan the path so its index catches up with the
                // removal.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                // Removes the path by value from the list shared with the list screen, so that
                // screen's count drops by one when shown again.
                this.folder.remove(image.getPath());
                it.remove();
                count_deleted++;
            }
        }
        // A full refresh is used, since several positions may have gone at once.
        this.rec_adapter.notifyDataSetChanged();
        Toast.makeText(this, count_deleted + " files deleted", Toast.LENGTH_SHORT).show();
        this.btn_layout.setVisibility(View.GONE);
    }

    /**
     * Copies the selected files into RESTORE_DIR, each under an ".mp3" name of its own, then
     * clears the selection.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... voids) {
            // Reset on every run so a second restore counts from zero.
            FolderActivity.this.count_copied = 0;
            new File(Dashboard.RESTORE_DIR).mkdirs();
            for (ImageObject image : FolderActivity.this.images) {
                if (image.isCheck()) {
                    // The clock plus the running copy count keeps names distinct within one
                    // millisecond: with the clock at 5000, the first two copies are 5000_0.mp3 and
                    // 5000_1.mp3.
                    File dest = new File(Dashboard.RESTORE_DIR + System.currentTimeMillis() + "_" + FolderActivity.this.count_copied + ".mp3");
                    try {
                        Utils.copyFile(FolderActivity.this, new File(image.getPath()), dest);
                        FolderActivity.this.count_copied++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(FolderActivity.this, FolderActivity.this.count_copied + " Audio saved to " + Dashboard.RESTORE_DIR, Toast.LENGTH_SHORT).show();
            // Runs on the main thread, so it can safely rebind the grid and hide the bar.
            setAllChecked(false);
        }
    }

    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
        public int getItemCount() {
            return FolderActivity.this.images.size();
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
        }

        public void onBindViewHolder(final ViewHolder holder, int position) {
            ImageObject image = FolderActivity.this.images.get(position);
            // Both the icon and the tint are set on every bind, because holders are reused and a
            // recycled cell would otherwise keep another file's state.
            holder.check_img.setVisibility(image.isCheck() ? View.VISIBLE : View.GONE);
            // Alpha 65 gives a translucent tint; argb(0, 0, 0, 0) is fully transparent, which
            // clears it.
            holder.mImageView.setColorFilter(image.isCheck() ? Color.argb(65, 64, 66, 1) : Color.argb(0, 0, 0, 0));
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reads the holder's position at tap time, since the position it was bound at
                    // can be stale once deletions shift items.
                    ImageObject tapped = FolderActivity.this.images.get(holder.getAdapterPosition());
                    tapped.setCheck(!tapped.isCheck());
                    notifyItemChanged(holder.getAdapterPosition());
                    // All flags are rechecked after the toggle, so the bar hides as soon as the
                    // last checked file is unchecked.
                    boolean any = false;
                    for (ImageObject image : FolderActivity.this.images) {
                        any |= image.isCheck();
                    }
                    FolderActivity.this.btn_layout.setVisibility(any ? View.VISIBLE : View.GONE);
                }
            });
            Glide.with(holder.mImageView.getContext()).load(image.getPath()).placeholder(R.drawable.loading).fitCenter().into(holder.mImageView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView check_img;
            public final ImageView mImageView;

            public ViewHolder(View view) {
                super(view);
                this.mImageView = view.findViewById(R.id.image);
                // The shared item_image layout also has a description area, which this screen
                // hides.
                view.findViewById(R.id.des_layout).setVisibility(View.GONE);
                this.check_img = view.findViewById(R.id.check_img);
            }
        }
    }
}
