/*
 * Entry screen that asks for storage write permission and starts a Scanner with the grid once the
 * permission is granted, or starts it at once on versions that have no runtime request.
 */
package recovery.com.allfilesrecovery;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ImageView;

public class Main_screen extends AppCompatActivity {
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Restore target: a "Restored Photos" folder at the external storage root, with a trailing
     * slash so that file names can be appended directly.
     */
    public static String RESTORE_DIR = (Environment.getExternalStorageDirectory().toString() + "/Restored Photos/");
    ImageView imgr;
    GridView listView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        this.listView = findViewById(R.id.listimages);
        // Runtime permission requests exist from API 23; older versions grant the permission at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_WRITE_PERMISSION);
        } else {
            new Scanner(this, this.listView).execute();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On denial, no scan runs.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Scanner(this, this.listView).execute();
        }
    }
}
