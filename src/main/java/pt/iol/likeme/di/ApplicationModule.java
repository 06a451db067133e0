/*
 * Carries the API base URL given at start-up into the dependency graph.
 */
package pt.iol.likeme.di;

/**
 * Holds the base URL that RetrofitFactory builds the main API client on.
 */
public final class ApplicationModule {
    final String baseUrl;

    public ApplicationModule(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
