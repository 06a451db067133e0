package pt.iol.likeme.ui.show.model;

/**
 * Posted by ShowActivity when the back key is pressed, so ShowFragment can close the show. It
 * carries no data.
 */
public final class KeyDownEvent {
}
