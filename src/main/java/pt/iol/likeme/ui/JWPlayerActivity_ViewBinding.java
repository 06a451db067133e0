/*
 * Binds JWPlayerActivity's player view from the inflated layout and clears it on unbind. Because
 * the target is nulled on the first unbind, a second unbind throws IllegalStateException.
 */
package pt.iol.likeme.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.longtailvideo.jwplayer.JWPlayerView;

import pt.iol.likeme.R;

public class JWPlayerActivity_ViewBinding implements Unbinder {
    private JWPlayerActivity target;

    public JWPlayerActivity_ViewBinding(JWPlayerActivity target, View source) {
        this.target = target;

        // The lookup is required: a missing or mistyped R.id.jwplayer view throws instead of
        // leaving playerView null.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.jwplayer, "field 'playerView'", JWPlayerView.class);
    }

    @Override
    public void unbind() {
        JWPlayerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playerView = null;
    }
}
