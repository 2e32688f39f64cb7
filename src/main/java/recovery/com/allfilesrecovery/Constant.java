/*
 * Public mutable statics shared app-wide: three ad placement id strings and an int NO_INTERNET
 * starting at 0.
 */
package recovery.com.allfilesrecovery;

public class Constant {
    public static String Banner_ADS_ID = "YOUR_BANNER_PLACEMENT_ID";
    public static String Interstail_ADS_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static String NATIVE_ADS_ID = "YOUR_NATIVE_PLACEMENT_ID";
    public static int NO_INTERNET = 0;
}
