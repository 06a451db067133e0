/*
 * Each get() builds a fresh EventBus through AppModule's static creator, so two calls yield two
 * separate buses unless the caller keeps one.
 */
package pt.iol.likeme.di;

import org.greenrobot.eventbus.EventBus;

public final class EventBusFactory implements dagger.internal.Factory<EventBus> {
    private final AppModule module;

    public EventBusFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final EventBus get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
