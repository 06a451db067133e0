/*
 * An empty marker class with no state; only its type tells it apart.
 */
package pt.iol.likeme.ui.task.placeholders;

public final class ConfirmTasksEvent {
}
