/*
 * Supplies Dagger with a new SoundPool on every get, built from SoundPool.Builder's defaults with
 * nothing set, so each call returns a separate pool.
 */
package pt.iol.likeme.di;

import android.media.SoundPool;

public final class SoundPoolFactory implements dagger.internal.Factory<SoundPool> {
    private final SessionModule module;

    public SoundPoolFactory(SessionModule module) {
        this.module = module;
    }

    @Override
    public final SoundPool get() {
        return dagger.internal.Preconditions.checkNotNull(new SoundPool.Builder().build(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
