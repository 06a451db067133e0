/*
 * Helpers for the data-layer tests. inject fills a bare BaseFragment with the app component's
 * objects, so its fields expose the repositories, and signedIn adds a password login on top. get
 * and error subscribe to a Single and wait for it to end. Both go through run, which stores either
 * the value or the error in one shared reference.
 */
package pt.iol.likeme.repository;

import io.reactivex.Single;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

/** For the data-layer tests: the repositories as the app's graph builds them, and Singles run to their end. */
public final class Services {
    private Services() {
    }

    public static BaseFragment inject() {
        BaseFragment services = new BaseFragment();
        ((AppApplication) RuntimeEnvironment.getApplication()).appComponent.inject(services);
        return services;
    }

    public static BaseFragment signedIn(String user, String password) throws InterruptedException {
        BaseFragment services = inject();
        services.authManager.loginWithPassword(user, password);
        // Waits for both the stored access token and the cached profile, so calls made straight
        // after see an authenticated session that has a profile.
        TestBackend.await(() -> services.preferences.getString("access_token", null) != null
                && services.userManager.getCachedProfile() != null);
        return services;
    }

    /** The value the Single delivers on the main looper. */
    public static <T> T get(Single<T> single) {
        AtomicReference<Object> out = run(single);
        // A Single that ends in an error fails the test here, carrying that error.
        if (out.get() instanceof Throwable) {
            throw new AssertionError(out.get());
        }
        @SuppressWarnings("unchecked") T value = (T) out.get();
        return value;
    }

    /** The error the Single ends with. */
    public static Throwable error(Single<?> single) {
        Object out = run(single).get();
        if (!(out instanceof Throwable)) {
            throw new AssertionError("no error: " + out);
        }
        return (Throwable) out;
    }

    private static AtomicReference<Object> run(Single<?> single) {
        AtomicReference<Object> out = new AtomicReference<>();
        // Success and error go to the same reference, and the wait ends once either has been set.
        single.subscribe(out::set, out::set);
        try {
            TestBackend.await(() -> out.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
