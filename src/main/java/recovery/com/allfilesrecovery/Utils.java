/*
 * Static helpers shared by the scanners and the restore tasks. They cover which storage roots to
 * search, how to tell an image from its name, and how to copy a file and then announce the copy to
 * the media scanner.
 */
package recovery.com.allfilesrecovery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;

public class Utils {
    /**
     * The storage roots to scan: the primary external storage, plus each removable root that
     * SECONDARY_STORAGE lists, separated by ':'.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        // The primary root is always included; since this is a set, a secondary entry equal to it
        // adds nothing.
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // getenv returns null when the variable is not set, and then only the primary root is
        // returned.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String root : secondary.split(File.pathSeparator)) {
                // Empty pieces from doubled or edge separators are skipped: "/a::/b" splits into
                // "/a", "" and "/b", which keeps "/a" and "/b".
                if (root.length() > 0) {
                    mounts.add(root);
                }
            }
        }
        return mounts;
    }

    /**
     * Tells an image by its name's suffix, in any case.
     */
    public static boolean isImageFile(File file) {
        // Lowercasing with Locale.ROOT makes PHOTO.JPG match ".jpg" whatever the device's language
        // is.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    /**
     * Copies one file in 1 KB chunks, then asks the media scanner to index the copy. Both streams
     * are closed on every path.
     */
    public static void copyFile(Context context, File sourceFile, File destFile) throws IOException {
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which ends the loop; only the bytes actually
            // read are written.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        // Sent only after both streams are closed, so the scanner sees the whole copy; if the copy
        // throws, no broadcast is sent.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
    }
}
