/*
 * Declares an empty type, held by the navigator field of BaseActivity.
 */
package pt.iol.likeme.ui;

public interface Navigator {
}
