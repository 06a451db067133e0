package pt.iol.likeme.di;

import org.greenrobot.eventbus.EventBus;

/**
 * Each call yields a new EventBus from AppModule.
 */
public final class EventBusFactory implements dagger.a.b_2<EventBus> {
    private final AppModule module;

    public EventBusFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Object a() {
        return dagger.a.d.a(AppModule.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
