// Stand-in for Google Mobile Ads' AdView (not served by Maven Central): a plain view that shows no
// ad. It keeps only what OActivity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, unlike Mobile Ads' AdView, which is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is fetched or shown; the view stays empty and gone.
     */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
