/*
 * Drives the audio path end to end. The dashboard's audio button scans a fixture tree, and the
 * list screen groups the audio files of hidden folders. A folder screen then toggles, deletes and
 * restores single files, and AudioScanner.convertStorage turns byte counts into text.
 */
package recovery.com.allfilesrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

public class AudioTest extends AppTest {
    /** Opens the audio list after a scan of two hidden folders, holding one file and three. */
    private Activity audioList() throws Exception {
        // Y.MP3, d.txt and the visible seen.mp3 are not picked up, leaving x.mp3 in .a and a.wav,
        // b.aac and c.flac in .b: 4 files in folders of 1 and 3.
        file("Music/.a/x.mp3");
        file("Music/.a/Y.MP3");
        file("Music/.b/a.wav");
        file("Music/.b/b.aac");
        file("Music/.b/c.flac");
        file("Music/.b/d.txt");
        file("Music/seen.mp3");
        Activity dashboard = launch();
        click(dashboard, R.id.audio_btn);
        return next(dashboard);
    }

    @Test
    public void scanListsAudioOfHiddenFoldersLargestFirst() throws Exception {
        Activity list = audioList();
        assertEquals("4 files Found", toast());
        assertEquals(2, grid(list).getAdapter().getItemCount());
        assertEquals("3 Audio", count(cell(list, 0)));
        assertEquals("1 Audio", count(cell(list, 1)));
        // Index 1 holds the smaller folder, which confirms the largest-first order and that only
        // x.mp3 was taken from .a.
        assertEquals(Arrays.asList(new File(root, "Music/.a/x.mp3").getAbsolutePath()), ListActivity.image_path.get(1));
    }

    @Test
    public void listSelectsRestoresAndDeletesEveryFile() throws Exception {
        Activity list = audioList();
        selectAllThenDeselectAll(list);
        // The first path of the largest folder is removed before the restore, so 3 copies succeed
        // and 1 fails.
        restoreThenDeleteAll(list, 4, Dashboard.RESTORE_DIR, ListActivity.image_path);
        assertFalse(new File(root, "Music/.a/x.mp3").exists() || new File(root, "Music/.b/a.wav").exists());
        // Files the scan skipped are left untouched by the delete.
        assertTrue(new File(root, "Music/.a/Y.MP3").exists() && new File(root, "Music/seen.mp3").exists());
    }

    @Test
    public void folderDeletesAndRestoresTheSelectedFiles() throws Exception {
        Activity list = audioList();
        cell(list, 0).findViewById(R.id.image).performClick();
        Activity folder = next(list);
        assertTrue(folder instanceof FolderActivity);
        // Copied before the delete, because the folder screen changes the shared list in place.
        ArrayList<String> paths = new ArrayList<>(ListActivity.image_path.get(0));
        assertEquals(3, grid(folder).getAdapter().getItemCount());

        // Tapping position 1 twice toggles it back off, leaving only position 2 checked and the
        // bar showing.
        tap(folder, 2);
        tap(folder, 1);
        tap(folder, 1);
        assertTrue(shown(folder, R.id.btn_layout) && checked(cell(folder, 2)) && !checked(cell(folder, 1)));
        click(folder, R.id.delete_btn);
        assertEquals("1 files deleted", toast());
        assertFalse(new File(paths.get(2)).exists());
        // The shared list keeps the first two paths in their order once the third is gone.
        assertEquals(paths.subList(0, 2), ListActivity.image_path.get(0));
        assertEquals(2, grid(folder).getAdapter().getItemCount());

        selectAllThenDeselectAll(folder);
        click(folder, R.id.select_all_btn);
        click(folder, R.id.restore_btn);
        assertTrue(toast().startsWith("2 Audio saved to"));
        assertFalse(checked(cell(folder, 0)));
        String[] restored = new File(Dashboard.RESTORE_DIR).list();
        assertEquals(2, restored.length);
        // Every copy is named with ".mp3", whatever the source's extension.
        assertTrue(restored[0].endsWith(".mp3") && restored[1].endsWith(".mp3"));
    }

    @Test
    public void storageUnits() {
        assertEquals("1023 B", AudioScanner.convertStorage(1023));
        assertEquals(String.format("%.1f KB", 100.0f), AudioScanner.convertStorage(100 * 1024));
        assertEquals("101 KB", AudioScanner.convertStorage(101 * 1024));
        assertEquals(String.format("%.1f MB", 1.5f), AudioScanner.convertStorage(1572864));
        assertEquals("200 MB", AudioScanner.convertStorage(200L * 1048576));
        assertEquals(String.format("%.1f GB", 1.0f), AudioScanner.convertStorage(1073741824));
    }
}
