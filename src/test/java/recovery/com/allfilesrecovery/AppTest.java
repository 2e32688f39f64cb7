/*
 * Base class for Robolectric tests that drive the app through its real screens. Each test writes
 * files under the emulated external storage, launches the launcher activity, clicks buttons and
 * follows the activities each screen starts. Setup runs AsyncTask work at once and resets the
 * static scan maps and the restore folders, since these outlive single activities. The static
 * helpers wrap views, toasts and looper idling, and the two shared scenarios check the selection
 * bar and the restore-then-delete flow on any list screen.
 */
package recovery.com.allfilesrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

/** Runs the app from its launcher on a storage root that each test fills with its own files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    File root;

    @Before
    public void setUpStorage() {
        // The scans run at once on the calling thread; their results still arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The scan maps are static, so they are cleared here to keep one test's results out of the
        // next.
        Scanner.folderImage.clear();
        VideoScanner.folderImage.clear();
        AudioScanner.folderImage.clear();
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // Emptied so the count of restored files starts from zero; only files directly inside each
        // folder are removed.
        for (String dir : new String[]{Dashboard.RESTORE_DIR, Dashboard.RESTORE_DIRVideos}) {
            File[] restored = new File(dir).listFiles();
            for (int i = 0; restored != null && i < restored.length; i++) {
                restored[i].delete();
            }
        }
    }

    /**
     * Writes the relative path as the file's content, so each file is non-empty, distinct and easy
     * to recognise; missing parent folders are created first.
     */
    File file(String path) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    /** Starts the activity that the manifest's launcher intent resolves to. */
    static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // resolveActivity returns null when the manifest declares no launcher activity.
        assertNotNull(info);
        return open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    static Activity open(Intent intent) throws Exception {
        // Needs an explicit component; launch sets one, and the intents the screens start name
        // their class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted to the main looper, such as onPostExecute and the activity starts it
        // triggers.
        idle();
        return activity;
    }

    /** The activity that the given one started last, opened with the intent it was given. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    static View cell(Activity activity, int position) {
        // The cell must already be laid out; otherwise the holder is null and this throws a
        // NullPointerException.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String count(View cell) {
        return ((TextView) cell.findViewById(R.id.folder_count)).getText().toString();
    }

    static boolean checked(View cell) {
        return cell.findViewById(R.id.check_img).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void tap(Activity folder, int position) {
        // Clicks the image view, because that is where the folder screen's tap listener is
        // attached.
        cell(folder, position).findViewById(R.id.image).performClick();
        idle();
    }

    /** Select all checks the cells and shows the Delete and Restore bar; Deselect all undoes both. */
    static void selectAllThenDeselectAll(Activity screen) {
        click(screen, R.id.select_all_btn);
        assertTrue(shown(screen, R.id.btn_layout) && checked(cell(screen, 0)));
        click(screen, R.id.deselect_all_btn);
        assertFalse(shown(screen, R.id.btn_layout) || checked(cell(screen, 0)));
    }

    /**
     * Restores every file of a list screen into the restore folder, then deletes them all. One file
     * has left storage since the scan: its copy fails and counts as an error.
     */
    static void restoreThenDeleteAll(Activity list, int files, String restoreDir, ArrayList<ArrayList<String>> paths) throws Exception {
        // Removing one source before the restore makes its copy fail. With 4 files, the toast
        // reports 3 copies and 1 error, and 3 files land in the folder. The delete toast still
        // says 4, because the delete counts every path it tries.
        new File(paths.get(0).get(0)).delete();
        click(list, R.id.select_all_btn);
        click(list, R.id.restore_btn);
        assertEquals("Restore " + (files - 1) + " file(s) to " + restoreDir + "\n    1 error(s)", toast());
        assertEquals(files - 1, new File(restoreDir).list().length);
        // Selects again, because a finished restore hides the bar.
        click(list, R.id.select_all_btn);
        click(list, R.id.delete_btn);
        assertEquals(files + " file(s) deleted", toast());
        assertEquals(0, grid(list).getAdapter().getItemCount());
        // Opened again, the list rebuilds from the scan and shows none of the deleted files.
        assertEquals(0, grid(open(list.getIntent())).getAdapter().getItemCount());
    }
}
