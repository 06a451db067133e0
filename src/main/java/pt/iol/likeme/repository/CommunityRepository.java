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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.api.ChatApi;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.model.community.CommunityDetails;
import pt.iol.likeme.model.community.CommunityMessage;
import pt.iol.likeme.data.model.user.User;

/**
 * Wraps ChatApi calls in Singles that run the request on the io scheduler and deliver on the main
 * thread. Every call also reports errors to errorHandler.
 */
@SuppressWarnings("WeakerAccess")
public final class CommunityRepository {
	public final LocalCache cache;
	public final ErrorAction errorHandler;
	public final EventBus eventBus;
	public final ChatApi api;
	final Gson gson;
	/**
	 * Subscriptions started here and not returned to callers go into this shared composite, so
	 * they end when its owner clears or disposes it.
	 */
	protected final CompositeDisposable disposables;

	CommunityRepository(ChatApi communityApi, LocalCache cache, ErrorAction errorHandler, EventBus eventBus, Gson gson, CompositeDisposable disposables) {
		this.api = communityApi;
		this.cache = cache;
		this.errorHandler = errorHandler;
		this.eventBus = eventBus;
		this.gson = gson;
		this.disposables = disposables;
	}

	/**
	 * Query API and get current channels listing
	 *
	 * @return Single of List<Community> channels
	 */
	public Single<List<Community>> getCommunities() {
		// The anonymous TypeToken subclass keeps the generic map type past erasure. Reading
		// "st_communities" back must use the same type.
		final Type type = new TypeToken<LinkedHashMap<String, Community>>() {
		}.getType();

		// doOnError only observes the error, which still reaches the subscriber.
		return api.getChat()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.<List<Community>>map(jsonElements -> {
					// map follows observeOn, so parsing and the cache write run on the main
					// thread.
					LinkedHashMap<String, Community> communities = new LinkedHashMap<>();
					Type t = new TypeToken<List<Community>>() {
					}.getType();
					List<Community> list = this.gson.fromJson(jsonElements, t);

					// Entries are keyed by id. A repeated id keeps its first position but holds
					// the last object, so ids [a, b, a] return two items in order a, b, with the
					// second a's data.
					for (Community community : list) {
						communities.put(community.id, community);
					}

					// The entry is overwritten even when the list is empty, which clears the
					// cached communities.
					this.cache.put("st_communities", communities, type);

					// Always returns a new list, never the parsed instance.
					return list.isEmpty() ? new ArrayList<Community>() : new ArrayList<>(communities.values());
				})
				.doOnError(errorHandler);
	}

	/**
	 * Try to obtain any cached communities
	 *
	 * @return LinkedHashMap of communities (cached)
	 */
	public LinkedHashMap<String, Community> getCachedCommunities() {
		Type type = new TypeToken<LinkedHashMap<String, Community>>() {
		}.getType();

		// A missing entry yields an empty map, so callers never get null.
		LinkedHashMap<String, Community> communities = this.cache.get("st_communities", type);

		if (communities == null) {
			communities = new LinkedHashMap<>();
		}

		return communities;
	}

	/**
	 * Get additional thread messages
	 *
	 * @param communityId id of community
	 * @param timestamp   time of the last message already loaded, or null for the newest page
	 * @return an RxJava Single of CommunityDetails
	 */
	public Single<CommunityDetails> loadThread(String communityId, String timestamp, String count, boolean clear) {
		return api.getMessages(communityId, timestamp, count)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(jsonObject -> {
					// A fresh default Gson is used, not the injected one, so its settings do not
					// apply to thread messages.
					Gson plainGson = new Gson();
					CommunityDetails response = plainGson.fromJson(jsonObject, CommunityDetails.class);
					Type t = new TypeToken<List<CommunityMessage>>() {
					}.getType();
					// A response without a "messages" array throws here, and the Single fails
					// through errorHandler.
					List<CommunityMessage> messages = plainGson.fromJson(jsonObject.get("messages").getAsJsonArray(), t);

					// Both branches leave response.messages holding only this page's messages. An
					// empty page gives an empty list, never null.
					response.messages = new ArrayList<>();

					if (clear && !messages.isEmpty()) { // Replace current list
						response.messages = messages;
					} else if (!messages.isEmpty()) { // Append to current list
						response.messages.addAll(messages);
					}

					return response;
				})
				.doOnError(errorHandler);
	}

	/**
	 * Get the messages of a private thread with a friend
	 *
	 * @param communityId id of the friend
	 * @param timestamp   time of the last message already loaded, or null for the newest page
	 * @return an RxJava Single of CommunityDetails
	 */
	public Single<CommunityDetails> loadFriendThread(String communityId, String timestamp, String count, boolean clear) {
		return api.getFriendMessages(communityId, timestamp, count)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(jsonObject -> {
					// Same parsing as loadThread, but against getFriendMessages.
					Gson plainGson = new Gson();
					CommunityDetails response = plainGson.fromJson(jsonObject, CommunityDetails.class);
					Type t = new TypeToken<List<CommunityMessage>>() {
					}.getType();
					List<CommunityMessage> messages = plainGson.fromJson(jsonObject.get("messages").getAsJsonArray(), t);

					response.messages = new ArrayList<>();

					if (clear && !messages.isEmpty()) { // Replace current list
						response.messages = messages;
					} else if (!messages.isEmpty()) { // Append to current list
						response.messages.addAll(messages);
					}

					return response;
				})
				.doOnError(errorHandler);
	}

	/**
	 * Send a message to a community
	 *
	 * @param communityId id of community
	 * @param message     text messages to send
	 * @return an RxJava Single of CommunityMessage
	 */
	public Single<CommunityMessage> sendMessage(String communityId, String message) {
		return api.sendMessage(communityId, message)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(jsonObject -> this.gson.fromJson(jsonObject, CommunityMessage.class))
				.doOnError(errorHandler);
	}

	/**
	 * Send a message to a friend
	 *
	 * @param communityId id of the community
	 * @param message     text message to send
	 * @return an RxJava Single of CommunityMessage
	 */

	public Single<CommunityMessage> sendFriendMessage(String communityId, String message) {
		return api.sendFriendMessage(communityId, message)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(jsonObject -> this.gson.fromJson(jsonObject, CommunityMessage.class))
				.doOnError(errorHandler);
	}

	/**
	 * Add friends and get the resulting user list
	 *
	 * @param friends list of friend ids to add
	 * @return a single of a List<User>
	 */

	public Single<List<User>> addFriends(JSONArray friends) {
		return api.addFriends(friends)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.<List<User>>map(jsonElement -> {
					LinkedHashMap<String, User> items = new LinkedHashMap<>();
					Type t = new TypeToken<List<User>>() {
					}.getType();
					List<User> list = this.gson.fromJson(jsonElement, t);

					for (User user : list) {
						items.put(user.id, user);
					}

					return list.isEmpty() ? new ArrayList<User>() : new ArrayList<>(items.values());
				})
				.doOnError(errorHandler);
	}

	/**
	 * Fire-and-forget: the result is ignored and errors go to errorHandler as the onError
	 * consumer, so nothing reaches the caller.
	 */
	public void markMessageRead(String messageId) {
		Disposable subscribe = api.readFriends(messageId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ignored -> {
				}, errorHandler);

		disposables.add(subscribe);
	}
}
