/*
 * Builds the app-wide dependency graph once in onCreate, before any activity or fragment can be
 * injected.
 */
package pt.iol.likeme;

import android.app.Application;

import pt.iol.likeme.di.ApiModule;
import pt.iol.likeme.di.AppModule;
import pt.iol.likeme.di.ApplicationModule;
import pt.iol.likeme.di.ContextModule;
import pt.iol.likeme.di.RetrofitModule;
import pt.iol.likeme.di.SessionModule;

/**
 * The app's Application: builds the component that activities and fragments inject from. The
 * main API client is built on the api_base_url setting.
 */
public class AppApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    public AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each module is made exactly once here, and the base URL is read from string resources.
        appComponent = new DaggerAppComponent(new ApplicationModule(getString(R.string.api_base_url)), new AppModule(this),
                new SessionModule(), new ApiModule(), new RetrofitModule(), new ContextModule(), (byte) 0);
    }
}
