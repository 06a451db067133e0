/*
 * Immutable one-field event; the sound type string is not checked against any list here.
 */
package pt.iol.likeme.ui.base.support;

/**
 * Asks MainActivity to play the sound of the given type.
 */
public final class PlaySoundEvent {
    /**
     * Stored exactly as passed, including null.
     */
    public final String soundType;

    public PlaySoundEvent(String soundType) {
        this.soundType = soundType;
    }
}
