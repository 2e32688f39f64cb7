// Stand-in for the ad network, which is not rebuilt here: no ad ever loads.
// The banner is an empty view that takes no room; loadAd reports that no ad is available.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    /**
     * Only context is used: placementId and adSize are ignored, whereas the real banner uses them
     * to choose what it requests and how tall it is.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError(1001, "No fill"));
        }
    }
}
