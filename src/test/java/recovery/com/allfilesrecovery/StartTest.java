/*
 * Checks that the launcher opens the Dashboard and that its three buttons start three different
 * screens. Only photos go through Main_screen, the screen that asks for storage permission in
 * PhotoTest; videos and audio open their list screens directly.
 */
package recovery.com.allfilesrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensDashboardWhoseEntriesStartTheScans() throws Exception {
        Activity dashboard = launch();
        assertTrue(dashboard instanceof Dashboard);
        click(dashboard, R.id.photos_btn);
        assertEquals(Main_screen.class, next(dashboard).getClass());
        click(dashboard, R.id.videos_btn);
        assertEquals(ListActivity_Videos.class, next(dashboard).getClass());
        click(dashboard, R.id.audio_btn);
        assertEquals(ListActivity.class, next(dashboard).getClass());
    }
}
