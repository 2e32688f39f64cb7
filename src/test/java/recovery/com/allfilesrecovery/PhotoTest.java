/*
 * Drives the photo-recovery path under Robolectric. Files are seeded in storage, and the
 * Dashboard's photos button opens Main_screen, which must request write-storage permission. The
 * test then delivers the answer itself to start the scan. Results are read from the static
 * Scanner.folderImage and ListActivity_Photos.image_path and from the grid cells.
 */
package recovery.com.allfilesrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class PhotoTest extends AppTest {
    /**
     * Used twice: as the exact request Main_screen must have made, and as the permissions array
     * handed back to its result callback.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /** Opens Main_screen from the Dashboard, with two hidden folders holding two photos and one. */
    private Activity mainScreen() throws Exception {
        // Only photos in hidden folders are expected to count. .thumbnails holds two images and a
        // text file, .trash holds one image, .empty holds none, and seen.jpg sits in a visible
        // folder.
        photo("DCIM/.thumbnails/a.jpg");
        // The upper-case suffix must still count, or the first folder would show 1 photo instead
        // of 2.
        photo("DCIM/.thumbnails/b.PNG");
        file("DCIM/.thumbnails/notes.txt");
        photo("Pictures/.trash/c.webp");
        file("Pictures/.empty/d.txt");
        photo("Pictures/seen.jpg");
        Activity dashboard = launch();
        click(dashboard, R.id.photos_btn);
        Activity main = next(dashboard);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        return main;
    }

    /** A real image file: the app's own loading placeholder. */
    private void photo(String path) throws Exception {
        // Every photo gets the same PNG bytes whatever its suffix; the scan is only expected to
        // judge by name, as isImageFile is tested below.
        Files.copy(Paths.get("src/main/res/drawable/loading.png"), file(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private Activity photoList() throws Exception {
        Activity main = mainScreen();
        // Robolectric does not answer permission requests, so the grant is delivered by hand: 786
        // as the request code, and 0 (PackageManager.PERMISSION_GRANTED) for the one permission.
        main.onRequestPermissionsResult(786, STORAGE, new int[]{0});
        // Work posted by the grant has to run before next can find the screen it started.
        idle();
        return next(main);
    }

    @Test
    public void grantedScanListsPhotosOfHiddenFoldersLargestFirst() throws Exception {
        Activity list = photoList();
        assertTrue(list instanceof ListActivity_Photos);
        // Three files: a.jpg, b.PNG and c.webp; notes.txt, d.txt and the visible seen.jpg are left
        // out.
        assertEquals("3 files Found", toast());
        assertEquals(2, Scanner.folderImage.size());
        assertEquals(2, grid(list).getAdapter().getItemCount());
        assertEquals("2 photo", count(cell(list, 0)));
        assertEquals("1 photo", count(cell(list, 1)));
    }

    @Test
    public void cellShowsTheFolderFirstPhotoOnceGlideLoadsIt() throws Exception {
        ImageView image = (ImageView) cell(photoList(), 0).findViewById(R.id.image);
        assertTrue(image instanceof RoundImageV);
        assertNotNull(image.getDrawable());
        // Glide keeps its request in the view's tag, which lets the test poll for completion.
        Request load = (Request) image.getTag();
        // At most 100 rounds, about five seconds of sleep; the assertion below runs even if the
        // load never completed.
        for (int i = 0; i < 100 && !load.isComplete(); i++) {
            // Glide decodes on its own threads, and waits for a drawn frame to know the view's size.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The loading placeholder fades into the decoded photo.
        assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    @Test
    public void deniedPermissionRunsNoScan() throws Exception {
        Activity main = mainScreen();
        // -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(786, STORAGE, new int[]{-1});
        idle();
        // A scan would have found the photos.
        assertTrue(Scanner.folderImage.isEmpty());
    }

    @Test
    public void listSelectsRestoresAndDeletesEveryPhoto() throws Exception {
        Activity list = photoList();
        selectAllThenDeselectAll(list);
        restoreThenDeleteAll(list, 3, Main_screen.RESTORE_DIR, ListActivity_Photos.image_path);
        assertFalse(new File(root, "DCIM/.thumbnails/a.jpg").exists() || new File(root, "Pictures/.trash/c.webp").exists());
        // Only scanned photos are deleted: the visible seen.jpg and the text file beside the
        // hidden photos must survive.
        assertTrue(new File(root, "Pictures/seen.jpg").exists() && new File(root, "DCIM/.thumbnails/notes.txt").exists());
    }

    @Test
    public void imageSuffixesAndStorageUnits() {
        for (String name : new String[]{"a.jpg", "a.JPEG", "a.png", "a.gif", "a.bmp", "a.webp"}) {
            assertTrue(name, Utils.isImageFile(new File(name)));
        }
        // Neither a bare jpg with no dot nor a name whose last suffix is .bak counts.
        for (String name : new String[]{"a.mp4", "a.txt", "jpg", "a.jpg.bak"}) {
            assertFalse(name, Utils.isImageFile(new File(name)));
        }
        assertEquals("500 B", Scanner.convertStorage(500));
        // Expected decimals come from String.format so they use the same default-locale decimal
        // mark; 1536 / 1024 = 1.5 KB, while 150 in a unit is expected without a decimal.
        assertEquals(String.format("%.1f KB", 1.5f), Scanner.convertStorage(1536));
        assertEquals("150 KB", Scanner.convertStorage(150 * 1024));
        assertEquals(String.format("%.1f MB", 2.0f), Scanner.convertStorage(2 * 1048576));
        assertEquals("150 MB", Scanner.convertStorage(150L * 1048576));
        // 3L keeps the product a long: 3 * 1073741824 = 3221225472 would overflow an int.
        assertEquals(String.format("%.1f GB", 3.0f), Scanner.convertStorage(3L * 1073741824));
    }
}
