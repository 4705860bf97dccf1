// Stand-in for the mobile ads SDK: with no ad server, the banner is a plain box in the layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped, so its callbacks never run, unlike the real view.
     */
    public void setAdListener(AdListener listener) {
    }
}
