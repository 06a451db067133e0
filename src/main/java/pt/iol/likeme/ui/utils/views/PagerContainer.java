/*
 * A plain FrameLayout whose getViewPager casts its first child. It returns null when there are no
 * children and throws ClassCastException when the first child is not a ViewPager.
 */
package pt.iol.likeme.ui.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Frame around the ViewPager of a gallery; in the layouts it holds that ViewPager as its child.
 */
public class PagerContainer extends FrameLayout {
    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getChildAt(0);
    }
}
