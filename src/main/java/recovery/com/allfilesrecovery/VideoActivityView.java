/*
 * Shows the names of the restored video files in a plain list view built in code, without a layout
 * resource.
 */
package recovery.com.allfilesrecovery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import recovery.com.allfilesrecovery.Activitics.Dashboard;

/**
 * Lists the restored videos, each file in RESTORE_DIRVideos by name.
 */
public class VideoActivityView extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, and the list is
        // then left empty.
        File[] files = new File(Dashboard.RESTORE_DIRVideos).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
