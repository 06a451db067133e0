package pt.iol.likeme.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ContestantApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;

/**
 * Follows the same pattern as CommunityRepository: the call runs on io, results arrive on the main
 * thread, and errors go to errorHandler.
 */
@SuppressWarnings("WeakerAccess")
public final class ContestantRepository {

	private final ErrorAction errorHandler;
	private final ContestantApi contestantApi;
	protected final LocalCache cache;
	protected final Gson gson;
	protected final CompositeDisposable disposables;

	ContestantRepository(ContestantApi contestantApi,
						 LocalCache cache,
						 ErrorAction errorHandler,
						 Gson gson,
						 CompositeDisposable disposables) {

		this.contestantApi = contestantApi;
		this.cache = cache;
		this.errorHandler = errorHandler;
		this.gson = gson;
		this.disposables = disposables;
	}

	/**
	 * Query API and get current contestant listing
	 *
	 * @return Single of List of Contestants contestants
	 */
	public Single<List<Contestant>> getContestants() {
		// Must match the type used to read "st_contestants" in getCachedContestants.
		final Type type = new TypeToken<LinkedHashMap<String, Contestant>>() {
		}.getType();

		return contestantApi.getContestants()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.<List<Contestant>>map(jsonElements -> {
					LinkedHashMap<String, Contestant> contestants = new LinkedHashMap<>();
					Type t = new TypeToken<List<Contestant>>() {
					}.getType();
					List<Contestant> list = this.gson.fromJson(jsonElements, t);

					// Duplicate ids collapse to one entry holding the last object, at the first
					// id's position.
					for (Contestant contestant : list) {
						contestants.put(contestant.id, contestant);
					}

					// The entry is overwritten even for an empty list.
					this.cache.put("st_contestants", contestants, type);

					return list.isEmpty() ? new ArrayList<Contestant>() : new ArrayList<>(contestants.values());
				})
				.doOnError(errorHandler);
	}

	/**
	 * Try to obtain any cached contestant
	 *
	 * @return LinkedHashMap of contestants (cached)
	 */
	public LinkedHashMap<String, Contestant> getCachedContestants() {
		Type type = new TypeToken<LinkedHashMap<String, Contestant>>() {
		}.getType();

		// A missing entry becomes an empty map, never null.
		LinkedHashMap<String, Contestant> contestants = this.cache.get("st_contestants", type);

		if (contestants == null) {
			contestants = new LinkedHashMap<>();
		}

		return contestants;
	}

	/**
	 * Retrieves the timeline page that follows the given date
	 *
	 * @param contestantId contestants contestant id
	 * @param date         date of the last post received, or null for the newest page
	 * @return RxJava single list of posts
	 */
	public Single<List<Post>> loadTimeline(String contestantId, String date) {
		// The page size is fixed at 30 and sent as the string "30".
		String pageSize = Integer.toString(30);

		return contestantApi.getTimeline(contestantId, date, pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.<List<Post>>map(jsonElements -> {
					Type t = new TypeToken<List<Post>>() {
					}.getType();
					List<Post> list = this.gson.fromJson(jsonElements, t);

					// Always a new list, so callers may modify it without touching the parsed one.
					return list.isEmpty() ? new ArrayList<Post>() : new ArrayList<>(list);
				})
				.doOnError(errorHandler);
	}

	/**
	 * Fetch a specific page of contestant exclusive post items
	 *
	 * @param contestantId Id of contestant contestant
	 * @param date         date of the last post received, or null for the newest page
	 * @param clear        if this field is set to true then the cached posts are replaced
	 * @return RxJava Single of Post List
	 */
	public Single<List<Post>> loadExclusiveFeed(String contestantId, String date, boolean clear) {
		final String pageSize = Integer.toString(30);
		// The read and both writes of "st_feed_exclusive" share this type.
		final Type type = new TypeToken<LinkedHashMap<String, Post>>() {
		}.getType();

		return contestantApi.getTimelineFiltered(contestantId, date, pageSize, true)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.<List<Post>>map(jsonElements -> {
					LinkedHashMap<String, Post> posts = new LinkedHashMap<>();
					Type t = new TypeToken<List<Post>>() {
					}.getType();
					List<Post> list = this.gson.fromJson(jsonElements, t);

					for (Post post : list) {
						posts.put(post.id, post);
					}

					// An empty page never replaces the cache, even with clear set. It falls
					// through to reading the cache instead.
					if (clear && !posts.isEmpty()) { // Replace current list
						this.cache.put("st_feed_exclusive", posts, type);
					} else {
						// Append to current list
						LinkedHashMap<String, Post> cachedPosts = this.cache.get("st_feed_exclusive", type);

						if (!posts.isEmpty()) {
							if (cachedPosts != null) { // Merge the new posts into the cached ones
								// putAll keeps existing posts in place with updated data and
								// appends new ids. Cached [p1, p2] plus page [p2, p3] gives [p1,
								// p2, p3].
								cachedPosts.putAll(posts);
								posts = cachedPosts;
							}

							this.cache.put("st_feed_exclusive", posts, type);
						} else {
							// May be null when nothing is cached. The return below does not touch
							// posts in that case.
							posts = cachedPosts;
						}
					}

					// Returns this page only; the merged cache stays readable through
					// FeedRepository.getCachedExclusivePosts.
					return new ArrayList<>(list);
				})
				.doOnError(errorHandler);
	}

	/**
	 * Follow contestant
	 *
	 * @param contestantId contestants contestant id
	 */
	public void followContestant(final String contestantId) {
		// Fire-and-forget: the response is ignored, errors go to errorHandler, and the
		// subscription is tracked in disposables.
		Disposable subscribe = contestantApi.likeContestant(contestantId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ignored -> {
				}, errorHandler);

		disposables.add(subscribe);
	}

	/**
	 * Unfollow contestant
	 *
	 * @param contestantId contestants contestant id
	 */
	public void unfollowContestant(final String contestantId) {
		// Same handling as followContestant.
		Disposable subscribe = contestantApi.unlikeContestant(contestantId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ignored -> {
				}, errorHandler);

		disposables.add(subscribe);
	}
}
