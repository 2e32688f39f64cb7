/*
 * Drives the video-recovery path under Robolectric; unlike photos, the Dashboard's videos button
 * starts the scan and ListActivity_Videos with no permission step. Found videos are grouped by
 * hidden folder into the static VideoScanner.folderImage and ListActivity_Videos.image_path. The
 * folder screen is tested for selection bookkeeping, deleting, restoring with its follow-up
 * dialog, and the broadcast of deleted paths when it is left.
 */
package recovery.com.allfilesrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

public class VideoTest extends AppTest {
    /** Opens the video list after a scan of two hidden folders, holding three videos and one. */
    private Activity videoList() throws Exception {
        // Only the hidden folders count: .cache holds three videos of different suffixes plus a
        // text file, .Statuses holds one video, and seen.mp4 lies in a visible folder.
        file("Movies/.cache/a.mp4");
        file("Movies/.cache/b.3gp");
        file("Movies/.cache/c.mkv");
        file("Movies/.cache/notes.txt");
        file("WhatsApp/.Statuses/d.avi");
        file("Movies/seen.mp4");
        Activity dashboard = launch();
        click(dashboard, R.id.videos_btn);
        return next(dashboard);
    }

    @Test
    public void scanListsVideosOfHiddenFoldersLargestFirst() throws Exception {
        Activity list = videoList();
        // Four videos: a.mp4, b.3gp, c.mkv and d.avi; the two spaces are part of the expected
        // toast text.
        assertEquals("4  videos Found", toast());
        assertEquals(2, grid(list).getAdapter().getItemCount());
        assertEquals("3 video", count(cell(list, 0)));
        assertEquals("1 video", count(cell(list, 1)));
        assertEquals(2, VideoScanner.folderImage.size());
    }

    @Test
    public void listSelectsRestoresAndDeletesEveryVideo() throws Exception {
        Activity list = videoList();
        // Nothing is selected yet, so the button bar must be hidden.
        assertFalse(shown(list, R.id.btn_layout));
        selectAllThenDeselectAll(list);
        restoreThenDeleteAll(list, 4, Dashboard.RESTORE_DIRVideos, ListActivity_Videos.image_path);
        assertFalse(new File(root, "Movies/.cache/a.mp4").exists() || new File(root, "WhatsApp/.Statuses/d.avi").exists());
        assertTrue(new File(root, "Movies/seen.mp4").exists());
    }

    @Test
    public void folderDeletesAndRestoresTheSelectedVideos() throws Exception {
        Activity list = videoList();
        cell(list, 0).findViewById(R.id.image).performClick();
        Activity folder = next(list);
        // A copy taken before deletions change the folder's list, so the paths keep their scan
        // order.
        ArrayList<String> paths = new ArrayList<>(ListActivity_Videos.image_path.get(0));

        // Tapped out of order, deselected once: the bookkeeping must still remove the right files.
        tap(folder, 2);
        tap(folder, 0);
        tap(folder, 1);
        tap(folder, 1);
        // Taps 2, 0, 1, 1 leave cells 2 and 0 selected, in that order.
        assertTrue(checked(cell(folder, 0)) && !checked(cell(folder, 1)));
        click(folder, R.id.delete_btn);
        assertEquals("2 files deleted", toast());
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(2)).exists());
        assertTrue(new File(paths.get(1)).exists());
        // The folder's entry in ListActivity_Videos.image_path must now hold only the survivor.
        assertEquals(Arrays.asList(paths.get(1)), ListActivity_Videos.image_path.get(0));
        assertEquals(1, grid(folder).getAdapter().getItemCount());

        // Selecting all and then none must clear every selection, so the next tap selects just
        // cell 0.
        selectAllThenDeselectAll(folder);
        tap(folder, 0);
        click(folder, R.id.restore_btn);
        assertTrue(toast().startsWith("1 Video saved to"));
        Dialog dialog = afterASecond();
        dialog.findViewById(R.id.show_vid).performClick();
        Activity restored = next(folder);
        // The screen opened by show_vid lists the restored videos: one so far.
        assertEquals(1, ((ListView) ((ViewGroup) restored.findViewById(android.R.id.content)).getChildAt(0)).getCount());

        // A second restore on the same screen counts only its own copies.
        tap(folder, 0);
        click(folder, R.id.restore_btn);
        assertTrue(toast().startsWith("1 Video saved to"));
        dialog = afterASecond();
        dialog.findViewById(R.id.cancl_video).performClick();
        assertFalse(dialog.isShowing());
        // Two copies of the same video sit in the folder, so the second restore did not overwrite
        // the first.
        assertEquals(2, new File(Dashboard.RESTORE_DIRVideos).list().length);

        // A video that has left storage since the scan is not counted as saved.
        new File(paths.get(1)).delete();
        // The cell is still listed, since only the file itself was removed.
        tap(folder, 0);
        click(folder, R.id.restore_btn);
        assertTrue(toast().startsWith("0 Video saved to"));

        final ArrayList<String> sent = new ArrayList<>();
        // Registered only after the deletions, so the paths must be sent when the screen is left,
        // not when delete is pressed.
        LocalBroadcastManager.getInstance(folder).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                sent.addAll(intent.getStringArrayListExtra("Deleted List"));
            }
        }, new IntentFilter("Deleted Paths"));
        folder.onBackPressed();
        idle();
        // LocalBroadcastManager delivers through the main looper, hence the idle above; the paths
        // arrive in the order they were tapped, 2 then 0, not in list order.
        assertEquals(Arrays.asList(paths.get(2), paths.get(0)), sent);
    }

    /**
     * Moves the main looper's clock on by a second so a dialog posted with a delay can appear,
     * then returns the latest dialog, which must be showing.
     */
    private static Dialog afterASecond() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
