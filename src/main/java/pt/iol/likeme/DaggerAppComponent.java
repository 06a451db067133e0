/*
 * Builds the app's object graph by hand and fills the fields of activities and fragments from it.
 * The constructor creates one Provider per shared dependency and passes earlier providers into
 * later factories. The order runs from Gson and the context, through auth, to the HTTP client and
 * Retrofit, and then to each Api just before the repository that uses it. A provider does no work
 * until get() is called. Each inject overload calls get() on the providers its target needs, so
 * the first injection builds the part of the graph it touches. Later targets receive the same
 * DoubleCheck-wrapped instances.
 */
package pt.iol.likeme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dagger.internal.DoubleCheck;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.data.AuthInterceptor;
import pt.iol.likeme.api.ChatApi;
import pt.iol.likeme.api.ContestantApi;
import pt.iol.likeme.api.GeneralApi;
import pt.iol.likeme.api.PollApi;
import pt.iol.likeme.api.PushApi;
import pt.iol.likeme.api.ShowApi;
import pt.iol.likeme.api.StoreApi;
import pt.iol.likeme.api.StreamApi;
import pt.iol.likeme.api.TimelineApi;
import pt.iol.likeme.api.UserApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.error.ErrorActionFactory;
import pt.iol.likeme.repository.AuthManager;
import pt.iol.likeme.repository.AuthManagerFactory;
import pt.iol.likeme.repository.CommunityRepository;
import pt.iol.likeme.repository.CommunityRepositoryFactory;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.ConfigCacheFactory;
import pt.iol.likeme.repository.ContestantRepository;
import pt.iol.likeme.repository.ContestantRepositoryFactory;
import pt.iol.likeme.repository.FeedRepository;
import pt.iol.likeme.repository.FeedRepositoryFactory;
import pt.iol.likeme.repository.PushTokenManager;
import pt.iol.likeme.repository.PushTokenManagerFactory;
import pt.iol.likeme.repository.RemoteJsonService;
import pt.iol.likeme.repository.RemoteJsonServiceFactory;
import pt.iol.likeme.repository.RemoteUrlService;
import pt.iol.likeme.repository.RemoteUrlServiceFactory;
import pt.iol.likeme.repository.ShowStateStore;
import pt.iol.likeme.repository.ShowStateStoreFactory;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.repository.TaskRepositoryFactory;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.repository.UserManagerFactory;
import pt.iol.likeme.di.LocalCacheFactory;
import pt.iol.likeme.di.ApiModule;
import pt.iol.likeme.di.AppContextFactory;
import pt.iol.likeme.di.AppModule;
import pt.iol.likeme.di.ApplicationFactory;
import pt.iol.likeme.di.ApplicationModule;
import pt.iol.likeme.di.AuthInterceptorFactory;
import pt.iol.likeme.di.CallAdapterFactory;
import pt.iol.likeme.di.ChatApiFactory;
import pt.iol.likeme.di.CompositeDisposableFactory;
import pt.iol.likeme.di.ContestantApiFactory;
import pt.iol.likeme.di.ContextModule;
import pt.iol.likeme.di.ConverterFactoryFactory;
import pt.iol.likeme.di.EventBusFactory;
import pt.iol.likeme.di.GeneralApiFactory;
import pt.iol.likeme.di.GsonFactory;
import pt.iol.likeme.di.InputMethodManagerFactory;
import pt.iol.likeme.di.OkHttpClientFactory;
import pt.iol.likeme.di.PicassoFactory;
import pt.iol.likeme.di.PollApiFactory;
import pt.iol.likeme.di.PushApiFactory;
import pt.iol.likeme.di.RetrofitFactory;
import pt.iol.likeme.di.RetrofitModule;
import pt.iol.likeme.di.SessionModule;
import pt.iol.likeme.di.SharedPreferencesFactory;
import pt.iol.likeme.di.ShowApiFactory;
import pt.iol.likeme.di.SoundPoolFactory;
import pt.iol.likeme.di.StoreApiFactory;
import pt.iol.likeme.di.StreamApiFactory;
import pt.iol.likeme.di.TimelineApiFactory;
import pt.iol.likeme.di.UserApiFactory;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.show.fragments.ShowChooseChatFragment;
import pt.iol.likeme.ui.show.fragments.BaseShowFragment;
import pt.iol.likeme.ui.store.fragments.BillingPaymentWebViewFragment;
import pt.iol.likeme.ui.store.fragments.PaymentMethodFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every Provider field except sharedPreferences is wrapped by DoubleCheck in the constructor.
   * Its factory therefore runs once, on the first get(), and every later call from any thread
   * returns that same instance.
   */
  private Provider<Application> application;

  private Provider<AuthInterceptor> authInterceptor;

  private Provider<EventBus> eventBus;

  private Provider<Context> context;

  /**
   * This is the only provider not wrapped in DoubleCheck, so each get() runs
   * SharedPreferencesFactory again. The inject methods do not read it; they call
   * getSharedPreferences() instead.
   */
  private Provider<SharedPreferences> sharedPreferences;

  private Provider<Gson> gson;

  private Provider<LocalCache> localCache;

  private Provider<PushTokenManager> pushTokenManager;

  private Provider<CompositeDisposable> compositeDisposable;

  private Provider<UserManager> userManager;

  private Provider<ErrorAction> errorAction;

  private Provider<ConfigCache> configCache;

  private Provider<RemoteJsonService> remoteJsonService;

  private Provider<RemoteUrlService> remoteUrlService;

  private Provider<FeedRepository> feedRepository;

  private Provider<ShowStateStore> showStateStore;

  private Provider<TaskRepository> taskRepository;

  private Provider<StoreApi> storeApi;

  private Provider<AuthManager> authManager;

  private Provider<Retrofit> retrofit;

  private Provider<ContestantRepository> contestantRepository;

  private Provider<SoundPool> soundPool;

  private Provider<StreamApi> streamApi;

  private Provider<GsonConverterFactory> gsonConverterFactory;

  private Provider<GeneralApi> generalApi;

  private Provider<OkHttpClient> okHttpClient;

  private Provider<RxJava2CallAdapterFactory> callAdapterFactory;

  private Provider<CommunityRepository> communityRepository;

  /**
   * Only this module and appModule are kept after construction. The other modules survive only
   * inside the factories built from them.
   */
  private final ContextModule contextModule;

  private final AppModule appModule;

  private Provider<ChatApi> chatApi;

  private Provider<ContestantApi> contestantApi;

  private Provider<PushApi> pushApi;

  private Provider<TimelineApi> timelineApi;

  private Provider<UserApi> userApi;

  private Provider<ShowApi> showApi;

  private Provider<PollApi> pollApi;

  private Provider<Picasso> picasso;

  // Accessor constructor used from the nested builder.
  DaggerAppComponent(ApplicationModule applicationModule, AppModule appModule, SessionModule sessionModule, ApiModule apiModule, RetrofitModule retrofitModule, ContextModule contextModule, byte ignored) {
    // The byte argument only gives this constructor a signature distinct from the private one; its
    // value is never read.
    this(applicationModule, appModule, sessionModule, apiModule, retrofitModule, contextModule);
  }

  /**
   * Each factory gets the Provider fields as they stand when its line runs. A provider must be
   * assigned before any later line that passes it on. Moving a line above one of its inputs hands
   * the factory a null provider, and that only fails on the first get().
   */
  private DaggerAppComponent(ApplicationModule applicationModule, AppModule appModule, SessionModule sessionModule, ApiModule apiModule, RetrofitModule retrofitModule, ContextModule contextModule) {
    this.appModule = appModule;
    this.contextModule = contextModule;
    // Gson comes first because the converter factory and most repositories below take this
    // provider.
    this.gson = DoubleCheck.provider(new GsonFactory(applicationModule));
    this.context = DoubleCheck.provider(new AppContextFactory(appModule));
    this.eventBus = DoubleCheck.provider(new EventBusFactory(appModule));
    this.soundPool = DoubleCheck.provider(new SoundPoolFactory(sessionModule));
    this.application = DoubleCheck.provider(new ApplicationFactory(appModule));
    this.gsonConverterFactory = DoubleCheck.provider(new ConverterFactoryFactory(applicationModule, gson));
    this.callAdapterFactory = DoubleCheck.provider(new CallAdapterFactory(applicationModule));
    // The factory gets the context provider assigned just above. Because this field is not
    // memoised, authManager, errorAction, authInterceptor and the repositories each trigger their
    // own factory call whenever they get() it.
    this.sharedPreferences = new SharedPreferencesFactory(appModule, context);
    this.localCache = DoubleCheck.provider(new LocalCacheFactory(apiModule, context));
    this.compositeDisposable = DoubleCheck.provider(new CompositeDisposableFactory(appModule));
    // AuthManager is handed the converter and call-adapter factories rather than the retrofit
    // provider. That is why it can be built before the OkHttp and Retrofit chain.
    this.authManager = DoubleCheck.provider(new AuthManagerFactory(application, gsonConverterFactory, context, callAdapterFactory, eventBus, sharedPreferences, localCache, gson, compositeDisposable));
    // ErrorAction depends on authManager, and almost every repository below depends on
    // errorAction. These two lines must stay above all of them.
    this.errorAction = DoubleCheck.provider(new ErrorActionFactory(authManager, sharedPreferences, eventBus, gson));
    // Interceptor, client and Retrofit form a chain. Every Api factory below takes this one
    // retrofit provider, so all the Api interfaces share one client and the interceptor configured
    // on it.
    this.authInterceptor = DoubleCheck.provider(new AuthInterceptorFactory(applicationModule, sharedPreferences, application));
    this.okHttpClient = DoubleCheck.provider(new OkHttpClientFactory(retrofitModule, application, authInterceptor));
    this.retrofit = DoubleCheck.provider(new RetrofitFactory(applicationModule, okHttpClient, gsonConverterFactory, callAdapterFactory));
    this.generalApi = DoubleCheck.provider(new GeneralApiFactory(applicationModule, retrofit));
    // ConfigCache is the first consumer of an Api. The first configCache.get() builds generalApi,
    // then retrofit, then okHttpClient, then authInterceptor, then sharedPreferences and
    // application.
    this.configCache = DoubleCheck.provider(new ConfigCacheFactory(generalApi, localCache, eventBus, gson, errorAction, sharedPreferences, compositeDisposable));
    this.storeApi = DoubleCheck.provider(new StoreApiFactory(applicationModule, retrofit));
    this.remoteJsonService = DoubleCheck.provider(new RemoteJsonServiceFactory(storeApi, errorAction));
    this.streamApi = DoubleCheck.provider(new StreamApiFactory(applicationModule, retrofit));
    this.remoteUrlService = DoubleCheck.provider(new RemoteUrlServiceFactory(streamApi, errorAction));
    this.pushApi = DoubleCheck.provider(new PushApiFactory(applicationModule, retrofit));
    this.pushTokenManager = DoubleCheck.provider(new PushTokenManagerFactory(pushApi, sharedPreferences, errorAction, compositeDisposable));
    this.userApi = DoubleCheck.provider(new UserApiFactory(applicationModule, retrofit));
    this.userManager = DoubleCheck.provider(new UserManagerFactory(userApi, localCache, sharedPreferences, errorAction, eventBus, gson, compositeDisposable));
    this.chatApi = DoubleCheck.provider(new ChatApiFactory(applicationModule, retrofit));
    this.communityRepository = DoubleCheck.provider(new CommunityRepositoryFactory(chatApi, localCache, errorAction, eventBus, gson, compositeDisposable));
    this.contestantApi = DoubleCheck.provider(new ContestantApiFactory(applicationModule, retrofit));
    this.contestantRepository = DoubleCheck.provider(new ContestantRepositoryFactory(contestantApi, localCache, errorAction, gson, compositeDisposable));
    this.timelineApi = DoubleCheck.provider(new TimelineApiFactory(applicationModule, retrofit));
    this.feedRepository = DoubleCheck.provider(new FeedRepositoryFactory(timelineApi, localCache, errorAction, gson, compositeDisposable));
    this.showApi = DoubleCheck.provider(new ShowApiFactory(applicationModule, retrofit));
    this.showStateStore = DoubleCheck.provider(new ShowStateStoreFactory(showApi, localCache, errorAction, gson, compositeDisposable));
    this.pollApi = DoubleCheck.provider(new PollApiFactory(applicationModule, retrofit));
    this.taskRepository = DoubleCheck.provider(new TaskRepositoryFactory(pollApi, localCache, gson, errorAction, compositeDisposable));
    // Picasso is given the same okHttpClient provider as Retrofit, not a client of its own.
    this.picasso = DoubleCheck.provider(new PicassoFactory(retrofitModule, application, okHttpClient));
  }

  /**
   * Each call asks SharedPreferencesFactory anew with the memoised Context. Unlike the other
   * fields, the injected preferences are not taken from a cached provider.
   */
  private SharedPreferences getSharedPreferences() {
    return SharedPreferencesFactory.provideSharedPreferences(context.get());
  }

  /**
   * No field caches this value, so each inject of BaseFragment or BaseShowFragment looks the
   * InputMethodManager up again.
   */
  private InputMethodManager getInputMethodManager() {
    return InputMethodManagerFactory.provideInputMethodManager(context.get());
  }

  @Override
  public final void inject(BaseActivity baseActivity) {
    // Java picks the overload by the argument's static type. Code that calls inject(this) from
    // BaseActivity reaches this method even for a MainActivity, and only these ten fields get set.
    baseActivity.gson = gson.get();
    baseActivity.preferences = getSharedPreferences();
    baseActivity.eventBus = eventBus.get();
    baseActivity.soundPool = soundPool.get();
    baseActivity.errorAction = errorAction.get();
    baseActivity.configCache = configCache.get();
    baseActivity.remoteJsonService = remoteJsonService.get();
    baseActivity.remoteUrlService = remoteUrlService.get();
    baseActivity.pushTokenManager = pushTokenManager.get();
    baseActivity.userManager = userManager.get();
  }

  @Override
  public final void inject(MainActivity mainActivity) {
    // This duplicates the BaseActivity assignments rather than calling that overload. A field
    // added to one method has to be added to the other.
    mainActivity.gson = gson.get();
    mainActivity.preferences = getSharedPreferences();
    mainActivity.eventBus = eventBus.get();
    mainActivity.soundPool = soundPool.get();
    mainActivity.errorAction = errorAction.get();
    mainActivity.configCache = configCache.get();
    mainActivity.remoteJsonService = remoteJsonService.get();
    mainActivity.remoteUrlService = remoteUrlService.get();
    mainActivity.pushTokenManager = pushTokenManager.get();
    mainActivity.userManager = userManager.get();
  }

  @Override
  public final void inject(JWPlayerActivity jwPlayerActivity) {
    // Only two fields are set here. Injecting this activity builds configCache and userManager and
    // everything they depend on, but none of the repositories.
    jwPlayerActivity.configCache = configCache.get();
    jwPlayerActivity.userManager = userManager.get();
  }

  @Override
  public final void inject(BaseFragment baseFragment) {
    // BaseFragment receives the widest set, 17 values. The compositeDisposable it gets is the same
    // single instance that the repositories and managers were constructed with.
    baseFragment.compositeDisposable = compositeDisposable.get();
    baseFragment.preferences = getSharedPreferences();
    baseFragment.eventBus = eventBus.get();
    baseFragment.errorAction = errorAction.get();
    baseFragment.authManager = authManager.get();
    baseFragment.communityRepository = communityRepository.get();
    baseFragment.contestantRepository = contestantRepository.get();
    baseFragment.feedRepository = feedRepository.get();
    baseFragment.configCache = configCache.get();
    baseFragment.showStateStore = showStateStore.get();
    baseFragment.remoteJsonService = remoteJsonService.get();
    baseFragment.remoteUrlService = remoteUrlService.get();
    baseFragment.taskRepository = taskRepository.get();
    baseFragment.userManager = userManager.get();
    // A fresh lookup happens on every injection, as described for getInputMethodManager().
    baseFragment.inputMethodManager = getInputMethodManager();
    baseFragment.gson = gson.get();
    baseFragment.picasso = picasso.get();
  }

  @Override
  public final void inject(BaseDialogFragment baseDialogFragment) {
    // A dialog fragment gets only these four shared objects; it does not get preferences or
    // userManager.
    baseDialogFragment.errorAction = errorAction.get();
    baseDialogFragment.eventBus = eventBus.get();
    baseDialogFragment.configCache = configCache.get();
    baseDialogFragment.taskRepository = taskRepository.get();
  }

  @Override
  public final void inject(BaseShowFragment showFragment) {
    // As with activities, inject(this) written in BaseShowFragment code selects this overload. A
    // subclass then gets only these ten fields, whatever it declares.
    showFragment.preferences = getSharedPreferences();
    showFragment.eventBus = eventBus.get();
    showFragment.errorAction = errorAction.get();
    showFragment.communityRepository = communityRepository.get();
    showFragment.configCache = configCache.get();
    showFragment.showStateStore = showStateStore.get();
    showFragment.taskRepository = taskRepository.get();
    showFragment.userManager = userManager.get();
    showFragment.inputMethodManager = getInputMethodManager();
    showFragment.gson = gson.get();
  }

  @Override
  public final void inject(ShowChooseChatFragment showChooseChatFragment) {
    // This target gets no gson, taskRepository or inputMethodManager, unlike BaseShowFragment.
    showChooseChatFragment.eventBus = eventBus.get();
    showChooseChatFragment.preferences = getSharedPreferences();
    showChooseChatFragment.errorAction = errorAction.get();
    showChooseChatFragment.configCache = configCache.get();
    showChooseChatFragment.userManager = userManager.get();
    showChooseChatFragment.communityRepository = communityRepository.get();
    showChooseChatFragment.showStateStore = showStateStore.get();
  }

  @Override
  public final void inject(BillingPaymentWebViewFragment billingPaymentWebViewFragment) {
    // This target gets userManager in addition to the eventBus and configCache that
    // PaymentMethodFragment receives.
    billingPaymentWebViewFragment.eventBus = eventBus.get();
    billingPaymentWebViewFragment.configCache = configCache.get();
    billingPaymentWebViewFragment.userManager = userManager.get();
  }

  @Override
  public final void inject(PaymentMethodFragment paymentMethodFragment) {
    // Both values come from memoised providers, so this fragment shares its event bus and config
    // cache with every other target.
    paymentMethodFragment.eventBus = eventBus.get();
    paymentMethodFragment.configCache = configCache.get();
  }

  @Override
  public final void inject(TasksPollDetailFragment tasksPollDetailFragment) {
    tasksPollDetailFragment.gson = gson.get();
    tasksPollDetailFragment.preferences = getSharedPreferences();
    // This is the only inject method that hands out localCache directly. Elsewhere it reaches
    // consumers only through the repositories and managers built on it.
    tasksPollDetailFragment.localCache = localCache.get();
    tasksPollDetailFragment.errorAction = errorAction.get();
    tasksPollDetailFragment.userManager = userManager.get();
    tasksPollDetailFragment.taskRepository = taskRepository.get();
    tasksPollDetailFragment.eventBus = eventBus.get();
    tasksPollDetailFragment.configCache = configCache.get();
  }

  /**
   * The byte constructor mirrors the component's, so the private no-arg one can be reached from
   * inside the package.
   */
  public static final class Builder {
    /**
     * The module fields are package-visible, and this class has no setters, so only code in
     * pt.iol.likeme can assign them.
     */
    AppModule appModule;

    ApiModule apiModule;

    ApplicationModule applicationModule;

    ContextModule contextModule;

    SessionModule sessionModule;

    RetrofitModule retrofitModule;

    Builder(byte ignored) {
      this();
    }

    private Builder() {
    }
  }
}
