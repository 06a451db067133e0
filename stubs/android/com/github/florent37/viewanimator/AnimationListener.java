/*
 * Stand-in for the viewanimator library's AnimationListener (com.github.florent37:viewanimator is
 * not served here): the callback run when a ViewAnimator's animation stops.
 */
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /**
     * This stub has only Stop; the library also has Start and Update.
     */
    interface Stop {
        void onStop();
    }
}
