// Stand-in for the ad network, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

public enum AdSize {
    /**
     * The only size here, and it carries no dimensions; the real AdSize has more, such as
     * BANNER_HEIGHT_90.
     */
    BANNER_HEIGHT_50
}
