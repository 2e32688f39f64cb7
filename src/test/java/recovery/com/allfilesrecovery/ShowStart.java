/*
 * Walks the launcher screen's view tree depth first and prints to standard output; it asserts
 * nothing, so it passes whenever the launch succeeds.
 */
package recovery.com.allfilesrecovery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** Not one of the tests: starts the app from its launcher and prints the texts its screen shows. */
public class ShowStart extends AppTest {
    @Test
    public void show() throws Exception {
        Activity start = launch();
        System.out.println("Screen: " + start.getClass().getSimpleName());
        print(start.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so texts in hidden layouts are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The instanceof check in the condition makes the loop run zero times for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
