package pt.iol.likeme.ui.base.support;

/**
 * Posted after an activity has handled new settings, so fragments can reload theirs.
 */
public final class UpdateFragmentSettingsEvent {
}
