package pt.iol.likeme.ui.base.support;

/**
 * Posted by ErrorAction when a request fails with an IOException.
 */
public final class RetrofitIOExceptionEvent {
}
