/*
 * Small working replacement of the discrete-seekbar library's DiscreteSeekBar
 * (org.adw.library discrete-seekbar is not served here), on Android's SeekBar and usable from
 * layout XML: a whole-number value from min to max, colours for thumb, ripple, scrubber (the part
 * up to the thumb) and track, and a listener that is given the value. It has no indicator popup.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    // Not initialised here: SeekBar's constructor already calls setMax (and setMin) below.
    private int min;
    private int max;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The underlying SeekBar runs from 0 to max - min; the value is its progress plus min. */
    @Override
    public synchronized void setMax(int max) {
        this.max = max;
        // SeekBar's own getProgress and setProgress stay in 0..max-min here, whereas the library's
        // read and set the value itself, between min and max.
        super.setMax(Math.max(0, max - min));
    }

    @Override
    public synchronized void setMin(int min) {
        this.min = min;
        super.setMax(Math.max(0, max - min));
    }

    /** This replacement has no indicator popup, so there is nothing to turn on or off. */
    public void setIndicatorPopupEnabled(boolean enabled) {
    }

    public void setThumbColor(int startColor, int pressedColor) {
        setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, startColor}));
    }

    public void setRippleColor(int color) {
        Drawable background = getBackground();
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(ColorStateList.valueOf(color));
        }
    }

    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
