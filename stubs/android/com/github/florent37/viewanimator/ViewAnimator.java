/*
 * Small working replacement of the viewanimator library's ViewAnimator
 * (com.github.florent37:viewanimator is not served here), with the calls the live show makes:
 * animate(view) / andAnimate(view) pick the view that the following translationY / alpha
 * animations move, all of them run together for duration(ms) on Android's own ObjectAnimator and
 * AnimatorSet, and onStop runs once they have ended.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final List<Animator> animators = new ArrayList<>();
    private View view;
    private long duration = 300;
    private AnimationListener.Stop stopListener;

    private ViewAnimator(View view) {
        this.view = view;
    }

    /**
     * In the library, animate returns an AnimationBuilder and start belongs to ViewAnimator; here
     * one object plays both parts.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /** The animations that follow move this view, together with those before. */
    public ViewAnimator andAnimate(View view) {
        this.view = view;
        return this;
    }

    public ViewAnimator translationY(float... y) {
        return property(View.TRANSLATION_Y, y);
    }

    public ViewAnimator alpha(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    /** Runs once the started animations have ended; may be set after start(). */
    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    private ViewAnimator property(Property<View, Float> property, float... values) {
        animators.add(ObjectAnimator.ofFloat(view, property, values));
        return this;
    }
}
