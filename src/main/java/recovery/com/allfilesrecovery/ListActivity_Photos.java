/*
 * Builds its grid from Scanner.folderImage each time it is created. It gathers the non-empty path
 * lists, sorts them by size and binds one cell per list. Selection is a single flag for the whole
 * screen rather than one per cell, so delete and restore always act on every photo of every listed
 * folder. Deleting empties both image_path and the scanner's map, so an instance created
 * afterwards shows an empty grid. Restoring copies the photos on a background thread and reports
 * both copies and failures in one toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows each photo folder found by Scanner as a cell in a two-column grid: the folder's first
 * photo and its photo count. Select all shows the bar that deletes or restores every listed photo.
 */
public class ListActivity_Photos extends AppCompatActivity {
    /**
     * One path list per non-empty folder, largest first, in the order of the grid cells.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private LinearLayout btn_layout;
    /**
     * Both counters are written in doInBackground and read in onPostExecute, which runs afterwards
     * on the main thread.
     */
    private int count_copied = 0;
    private int count_error = 0;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * The adapter reads this one flag on every bind, so every cell shows the same state.
     */
    private boolean selected = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        // A missing "size" extra counts as 0 and shows the "No file Found" toast.
        int size = getIntent().getIntExtra("size", 0);
        // The count comes from the scanner's "size" extra, not from the lists gathered below.
        Toast.makeText(this, size == 0 ? "No file Found" : size + " files Found", Toast.LENGTH_SHORT).show();
        // Cleared first because image_path is static and would otherwise keep the lists of an
        // earlier instance.
        image_path.clear();
        // Adds the map's own list objects by reference, not copies.
        for (ArrayList<String> paths : Scanner.folderImage.values()) {
            // Empty lists are skipped because each cell shows its list's first photo through
            // get(0).
            if (paths.size() > 0) {
                image_path.add(paths);
            }
        }
        // Descending by size: comparing a 1-path list with a 3-path list gives 3 - 1 = 2, so the
        // 3-path list sorts first. Sizes are never negative, so the subtraction cannot overflow.
        // The sort is stable, but equal sizes keep the HashMap's unspecified iteration order.
        Collections.sort(image_path, new Comparator<ArrayList<String>>() {
            public int compare(ArrayList<String> first, ArrayList<String> second) {
                return second.size() - first.size();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.rec_adapter = new SimpleStringRecyclerViewAdapter();
        recyclerView.setAdapter(this.rec_adapter);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.btn_layout.setVisibility(View.GONE);
        findViewById(R.id.select_all_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before the refresh so the rebinding cells read the new value.
                ListActivity_Photos.this.selected = true;
                ListActivity_Photos.this.rec_adapter.notifyDataSetChanged();
                ListActivity_Photos.this.btn_layout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.deselect_all_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListActivity_Photos.this.selected = false;
                ListActivity_Photos.this.rec_adapter.notifyDataSetChanged();
                ListActivity_Photos.this.btn_layout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListActivity_Photos.this.deleteAll();
            }
        });
        findViewById(R.id.restore_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Deletes every photo of every listed folder, and drops them from Scanner.folderImage too.
     */
    private void deleteAll() {
        int delete_count = 0;
        // Every path attempted is counted, whether or not its delete succeeds.
        for (ArrayList<String> paths : image_path) {
            for (String path : paths) {
                File file = new File(path);
                file.delete();
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                delete_count++;
            }
        }
        // Both must be cleared: onCreate refills image_path from Scanner.folderImage, so clearing
        // image_path alone would bring the deleted paths back on the next open.
        Scanner.folderImage.clear();
        image_path.clear();
        Toast.makeText(this, delete_count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        this.btn_layout.setVisibility(View.GONE);
        // getItemCount reads the now-empty static list, so this refresh empties the grid.
        this.rec_adapter.notifyDataSetChanged();
    }

    /**
     * Copies every photo of every listed folder into RESTORE_DIR, each under a name of its own.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            // Reset on each run so the toast reports only this restore.
            ListActivity_Photos.this.count_copied = 0;
            ListActivity_Photos.this.count_error = 0;
            new File(Main_screen.RESTORE_DIR).mkdirs();
            for (ArrayList<String> paths : image_path) {
                for (String path : paths) {
                    File src = new File(path);
                    // Keeps the original name after a clock and count prefix, so the extension
                    // survives: with the clock at 5000, the first copy of a.jpg becomes
                    // 5000_0_a.jpg.
                    File dest = new File(Main_screen.RESTORE_DIR + System.currentTimeMillis() + "_" + ListActivity_Photos.this.count_copied + "_" + src.getName());
                    try {
                        Utils.copyFile(ListActivity_Photos.this, src, dest);
                        ListActivity_Photos.this.count_copied++;
                    } catch (IOException e) {
                        // A source that has vanished since the scan makes FileInputStream throw
                        // FileNotFoundException, an IOException, so it counts here and the loop
                        // goes on.
                        ListActivity_Photos.this.count_error++;
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The error count is joined to the folder in the second argument: with 3 copies, 1
            // error and folder D, the text reads "Restore 3 file(s) to D", a line break, then "
            // 1 error(s)".
            Toast.makeText(ListActivity_Photos.this, String.format("Restore %1$s file(s) to %2$s error(s)", ListActivity_Photos.this.count_copied, Main_screen.RESTORE_DIR + "\n    " + ListActivity_Photos.this.count_error), Toast.LENGTH_SHORT).show();
            ListActivity_Photos.this.btn_layout.setVisibility(View.GONE);
        }
    }

    /**
     * One cell per folder: its first photo and its photo count, tinted and checked while selected.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
        }

        public void onBindViewHolder(ViewHolder holder, int position) {
            // The word stays "photo" whatever the count, for example "3 photo".
            holder.countTextView.setText(image_path.get(position).size() + " photo");
            holder.check_img.setVisibility(ListActivity_Photos.this.selected ? View.VISIBLE : View.GONE);
            holder.mImageView.setColorFilter(ListActivity_Photos.this.selected ? Color.argb(65, 64, 66, 1) : Color.argb(0, 0, 0, 0));
            // get(0) always has a path, because onCreate keeps only non-empty lists.
            Glide.with(holder.mImageView.getContext()).load(image_path.get(position).get(0)).placeholder(R.drawable.loading).fitCenter().into(holder.mImageView);
        }

        public int getItemCount() {
            return image_path.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView check_img;
            public final TextView countTextView;
            public final ImageView mImageView;

            public ViewHolder(View view) {
                super(view);
                this.mImageView = view.findViewById(R.id.image);
                this.countTextView = view.findViewById(R.id.folder_count);
                this.check_img = view.findViewById(R.id.check_img);
            }
        }
    }
}
