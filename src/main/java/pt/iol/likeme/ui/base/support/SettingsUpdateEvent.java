/*
 * Wraps an AppConfig in a final field for subscribers such as onUpdateSettingsEvent.
 */
package pt.iol.likeme.ui.base.support;

import pt.iol.likeme.config.AppConfig;

/**
 * Event carrying updated settings.
 */
public final class SettingsUpdateEvent {
    public final AppConfig settings;

    public SettingsUpdateEvent(AppConfig settings) {
        this.settings = settings;
    }
}
