/*
 * Launcher screen. On Android 6.0 and later it asks for write access to external storage at
 * runtime. Its buttons then send the user down one of three paths: photos open Main_screen, while
 * videos and audio each start a background scan tied to this activity.
 */
package recovery.com.allfilesrecovery.Activitics;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import recovery.com.allfilesrecovery.AudioScanner;
import recovery.com.allfilesrecovery.Main_screen;
import recovery.com.allfilesrecovery.R;
import recovery.com.allfilesrecovery.VideoScanner;

/**
 * The start screen: Photos opens Main_screen, which scans for photos; Videos and Audio run their
 * scans from here. Both restore folders end with a separator, since file names are appended.
 */
public class Dashboard extends AppCompatActivity {
    /**
     * Copied from Main_screen once, when Dashboard is first loaded, so any later reassignment of
     * Main_screen.RESTORE_DIR is not seen here.
     */
    public static String RESTORE_DIR = Main_screen.RESTORE_DIR;
    /**
     * Built from the external storage path as it is when the class loads; VideoActivityView lists
     * this folder.
     */
    public static String RESTORE_DIRVideos = (Environment.getExternalStorageDirectory().toString() + "/Restored Videos/");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // requestPermissions exists only from API 23; on older releases the permission is granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 786);
        }
        findViewById(R.id.photos_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dashboard.this.startActivity(new Intent(Dashboard.this, Main_screen.class));
            }
        });
        findViewById(R.id.videos_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is made on every tap, because an AsyncTask instance can be executed
                // only once.
                new VideoScanner(Dashboard.this).execute();
            }
        });
        findViewById(R.id.audio_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AudioScanner(Dashboard.this).execute();
            }
        });
    }
}
