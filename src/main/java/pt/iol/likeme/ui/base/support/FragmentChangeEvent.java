/*
 * Mutable settings for showing one fragment: the fragment is fixed at construction, and every
 * other field is public and may be set afterwards. A bare instance has a null tag, no animation
 * and both flags false.
 */
package pt.iol.likeme.ui.base.support;

import androidx.fragment.app.Fragment;

import pt.iol.likeme.R;

/**
 * Per-fragment record of tag, transition animations and back stack/state loss flags. Animation ids
 * stay 0 until set.
 */
public final class FragmentChangeEvent {
    public String tag;
    /**
     * setDefaultAnimations turns this on; setting the four animation ids by hand leaves it false.
     */
    public boolean animated = false;
    public int openEnterAnim;
    public int openExitAnim;
    public int closeEnterAnim;
    public int closeExitAnim;
    public boolean addToBackStack = false;
    public boolean allowStateLoss = false;

    public final Fragment fragment;

    public FragmentChangeEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sets animated to true and fills all four open/close animation resources at once.
     */
    public final void setDefaultAnimations() {
        animated = true;
        openEnterAnim = R.anim.activity_open_enter;
        openExitAnim = R.anim.activity_open_exit;
        closeEnterAnim = R.anim.activity_close_enter;
        closeExitAnim = R.anim.activity_close_exit;
    }
}
