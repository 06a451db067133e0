package pt.iol.likeme;

import android.app.Application;

/**
 * The app's Application: builds the dependency graph that activities and fragments inject from.
 */
public class AppApplication extends Application {
}
