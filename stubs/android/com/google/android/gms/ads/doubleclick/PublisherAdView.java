/*
 * Stand-in for Google Mobile Ads' PublisherAdView (play-services-ads is not served here), a plain
 * stand-in of the ad service: the view takes the size of its first ad size and shows a plain grey
 * placeholder there. It loads nothing and makes no network request.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    private AdSize[] adSizes = new AdSize[0];

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
        requestLayout();
    }

    /**
     * The id is ignored here; the library needs it set before loadAd to request an ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing: the placeholder stays. */
    public void loadAd(PublisherAdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSizes.length == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSizes[0].getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSizes[0].getHeight() * density), heightMeasureSpec));
    }
}
