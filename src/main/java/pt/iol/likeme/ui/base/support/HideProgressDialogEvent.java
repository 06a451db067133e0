package pt.iol.likeme.ui.base.support;

/**
 * Asks the activity to dismiss its progress dialog, if one is shown.
 */
public final class HideProgressDialogEvent {
}
