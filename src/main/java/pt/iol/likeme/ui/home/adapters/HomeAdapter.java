/*
 * Builds the home screen list, one row per FeedSection, choosing a layout and a holder from the
 * section's title string. Each list-style holder reads the section's raw items into a typed list
 * with the fragment's Gson and shows it in a horizontal RecyclerView with its own adapter. It also
 * installs click listeners that either move to another screen through the fragment's
 * postFragmentEvent or first fetch data through the fragment's repositories, tied to its lifecycle
 * and compositeDisposable. The show row instead reads fragment.show and runs a once-per-second
 * countdown on a Timer shared across show rows. HomeFragment supplies the typefaces, config texts,
 * Gson, repositories and event bus that every holder uses during construction.
 */
package pt.iol.likeme.ui.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.model.contestantfeed.PostAction;
import pt.iol.likeme.home.FeedSection;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.show.Show;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.repository.FeedRepository;
import pt.iol.likeme.repository.PostJsonMapper;
import pt.iol.likeme.repository.ShowStateStore;
import pt.iol.likeme.repository.ShowResponseParser;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.repository.TaskMapTypeToken;
import pt.iol.likeme.repository.CachedPollMerger;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.community.fragments.CommunitiesFragment;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.contestant.fragments.ContestantsFragment;
import pt.iol.likeme.ui.feed.fragments.FeedFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.fragments.ContestantErrorLogger;
import pt.iol.likeme.ui.home.fragments.ContestantOpener;
import pt.iol.likeme.ui.home.fragments.FeaturedPostErrorToast;
import pt.iol.likeme.ui.home.fragments.FeaturedPostOpener;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.home.fragments.OpenPollsErrorHandler;
import pt.iol.likeme.ui.home.fragments.OpenPollsRouter;
import pt.iol.likeme.ui.home.fragments.PollDetailErrorLogger;
import pt.iol.likeme.ui.home.fragments.PollDetailOpener;
import pt.iol.likeme.ui.home.fragments.PostErrorLogger;
import pt.iol.likeme.ui.home.fragments.PostOpener;
import pt.iol.likeme.ui.home.fragments.ShowErrorDialog;
import pt.iol.likeme.ui.home.fragments.ShowStartHandler;
import pt.iol.likeme.ui.home.fragments.StreamErrorDialog;
import pt.iol.likeme.ui.home.fragments.StreamPlayerOpener;
import pt.iol.likeme.ui.influencer.fragments.InfluencersFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollResultsFragment;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * getView inflates a fresh layout and builds a new holder on every call. Each holder constructor
 * therefore reruns its whole setup, including, for the show row, restarting the countdown,
 * whenever the list asks for that row.
 */
public final class HomeAdapter extends ArrayAdapter<FeedSection> {

	/**
	 * The seven codes run from 0 to 6, matching getViewTypeCount's 7. ListView needs every type
	 * code below that count, so a new row type needs both a constant and a larger count.
	 */
	private static final int TYPE_CONTESTANTS = 0;
	private static final int TYPE_POLLS = 1;
	private static final int TYPE_FEATURED = 2;
	private static final int TYPE_FEED_LAST = 3;
	private static final int TYPE_FEED_POPULAR = 4;
	private static final int TYPE_SHOW = 5;
	private static final int TYPE_AD = 6;

	/**
	 * The rows the list shows. Both getCount and getView read this list, which starts empty and
	 * grows through addItem, so sections must be added in display order.
	 */
	public List<FeedSection> items;

	private final LayoutInflater inflater;
	private final Context context;
	private final HomeFragment fragment;

	public HomeAdapter(Context context, HomeFragment fragment, List<FeedSection> items) {
		// The layout passed to the superclass is not used for rows, because getView is overridden
		// and picks a layout per type.
		super(context, R.layout.home_featured, items);
		this.items = new ArrayList<>();
		this.context = context;
		// All row layouts are inflated with this inflater against the list parent, without
		// attaching them.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the list shows the new row only after a
	 * notify or a fresh layout.
	 */
	public final void addItem(FeedSection item) {
		items.add(item);
	}

	@Override
	public final int getItemViewType(int position) {
		final FeedSection item = items.get(position);
		// Dispatches on the section title. A null title would make this string switch throw
		// NullPointerException.
		switch (item.title) {
			case "featured":
				return TYPE_FEATURED;
			case "feed_last":
				return TYPE_FEED_LAST;
			case "feed_popular":
				return TYPE_FEED_POPULAR;
			case "contestant":
				return TYPE_CONTESTANTS;
			case "poll":
				return TYPE_POLLS;
			case "show":
				return TYPE_SHOW;
			case "ad":
				return TYPE_AD;
			default:
				// An unknown title gives -1, which is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the
				// list does not recycle that row. getView has no case for it and returns the
				// convertView it was given, unchanged.
				return -1;
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// The type is worked out before the switch because both feed types share one layout and
		// the holder must know which one it is building.
		final int type = getItemViewType(position);
		final FeedSection feedSection = items.get(position);
		switch (type) {
			case TYPE_FEED_LAST:
			case TYPE_FEED_POPULAR:
				// Both feed types inflate home_feed. The type is passed on so the holder can
				// choose the title, label texts and filter.
				convertView = inflater.inflate(R.layout.home_feed, parent, false);
				FeedViewHolder feedViewHolder = new FeedViewHolder(convertView, context, fragment, feedSection, type);
				convertView.setTag(feedViewHolder);
				break;
			case TYPE_FEATURED:
				convertView = inflater.inflate(R.layout.home_featured, parent, false);
				FeaturedViewHolder featuredViewHolder = new FeaturedViewHolder(convertView, context, fragment, feedSection);
				convertView.setTag(featuredViewHolder);
				break;
			case TYPE_CONTESTANTS:
				convertView = inflater.inflate(R.layout.home_contestants, parent, false);
				ContestantsViewHolder contestantsViewHolder = new ContestantsViewHolder(convertView, context, fragment, feedSection);
				convertView.setTag(contestantsViewHolder);
				break;
			case TYPE_POLLS:
				convertView = inflater.inflate(R.layout.home_polls, parent, false);
				PollViewHolder pollViewHolder = new PollViewHolder(convertView, context, fragment, feedSection);
				convertView.setTag(pollViewHolder);
				break;
			case TYPE_SHOW:
				convertView = inflater.inflate(R.layout.home_show, parent, false);
				// The show holder gets no section, because its data comes from fragment.show.
				ShowViewHolder showViewHolder = new ShowViewHolder(convertView, context, fragment);
				convertView.setTag(showViewHolder);
				break;
			case TYPE_AD:
				convertView = inflater.inflate(R.layout.home_ad, parent, false);
				AdViewHolder adViewHolder = new AdViewHolder(convertView);
				convertView.setTag(adViewHolder);
				// The ad container is handed to the fragment with the row position right after
				// binding, so the fragment fills it every time this row is built.
				fragment.loadAdInto(adViewHolder.homeAd, position);
				break;
		}
		return convertView;
	}

	@Override
	public final int getViewTypeCount() {
		// Must stay one above the largest TYPE_ code.
		return 7;
	}

	/**
	 * Holder for the latest and popular feed rows. All setup runs in the constructor.
	 */
	static class FeedViewHolder {
		@BindView(R.id.feedTitle)
		TextView feedTitle;
		@BindView(R.id.feedSeeAll)
		TextView feedSeeAll;
		@BindView(R.id.feedList)
		RecyclerView feedRecyclerView;

		FeedViewHolder(View view, final Context context, final HomeFragment fragment, FeedSection feedSection, final int type) {
			// Fills the @BindView fields from the row view. Every later line relies on them, so
			// nothing may touch them before this call.
			ButterKnife.bind(this, view);

			feedTitle.setTypeface(fragment.ultraTypeface);
			feedSeeAll.setTypeface(fragment.boldTypeface);

			// getView passes only the two feed types here, so exactly one branch below runs. The
			// filter starts as "last" and only the popular branch changes it.
			String filter = "last";
			if (type == TYPE_FEED_LAST) {
				// The text is looked up in fragment.configCache under the key, with the bundled
				// string resource passed as the default. The see-all label is upper-cased after
				// the lookup.
				feedTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "FEED_LAST", context.getResources().getString(R.string.FEED_LAST)));
				feedSeeAll.setText(ContentText.getTextOrDefault(fragment.configCache, "SEE_ALL", context.getResources().getString(R.string.SEE_ALL)).toUpperCase());
			} else if (type == TYPE_FEED_POPULAR) {
				filter = "popular";
				feedTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "FEED_POPULAR", context.getResources().getString(R.string.FEED_POPULAR)));
				feedSeeAll.setText(ContentText.getTextOrDefault(fragment.configCache, "SEE_ALL_POPULAR", context.getResources().getString(R.string.SEE_ALL_POPULAR)).toUpperCase());
			}

			// The filter is copied into a final local because the anonymous listener cannot
			// capture the reassigned variable.
			final String filterName = filter;
			feedSeeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// FeedFragment receives either "last" or "popular" under the "filter" key.
					bundle.putString("filter", filterName);
					FeedFragment feedFragment = new FeedFragment();
					feedFragment.setArguments(bundle);
					fragment.postFragmentEvent(feedFragment);
				}
			});

			// With null items the list gets no adapter, layout manager or click handling, while
			// the title and see-all label still work.
			if (feedSection.items != null) {
				// The TypeToken keeps the List<Post> generic type at runtime, so Gson builds Post
				// objects instead of plain maps.
				final Type listType = new TypeToken<List<Post>>() {
				}.getType();
				final List<Post> posts = fragment.gson.fromJson(feedSection.items, listType);
				HomeFeedAdapter adapter = new HomeFeedAdapter(fragment, posts);
				final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				feedRecyclerView.setLayoutManager(linearLayoutManager);
				// Each holder adds its decoration to a freshly inflated RecyclerView, so
				// decorations do not pile up on one list.
				feedRecyclerView.addItemDecoration(new ItemSpacingDecoration(context, fragment));
				feedRecyclerView.setAdapter(adapter);
				// Expects each clicked item view's tag to hold the post id as a String; a tag of
				// another type would throw ClassCastException. Empty or null ids are ignored.
				adapter.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String postId = (String) v.getTag();
						if (!TextUtils.isEmpty(postId)) {
							// A cached post opens FeedPostFragment straight away with only its id.
							// Otherwise the post is fetched by id, the result goes to PostOpener
							// and errors go to PostErrorLogger. bindToLifecycle ends the stream
							// with the fragment, and compositeDisposable lets the fragment dispose
							// it.
							if (fragment.feedRepository.getCachedPosts().containsKey(postId)) {
								Bundle bundle = new Bundle();
								bundle.putString("postId", postId);
								FeedPostFragment feedPostFragment = new FeedPostFragment();
								feedPostFragment.setArguments(bundle);
								fragment.postFragmentEvent(feedPostFragment);
							} else {
								fragment.compositeDisposable.add(fragment.feedRepository.getPost(postId)
										.compose(fragment.bindToLifecycle())
										.subscribe(new PostOpener(fragment), new PostErrorLogger(fragment)));
							}
						}
					}
				};
			}
		}
	}

	/**
	 * Holder for the featured row. It has no see-all label, its items are PostAction objects, and
	 * each click is routed by its tag string.
	 */
	static class FeaturedViewHolder {
		@BindView(R.id.featuredTitle)
		TextView featuredTitle;
		@BindView(R.id.featuredList)
		RecyclerView featuredRecyclerView;

		FeaturedViewHolder(View view, Context context, final HomeFragment fragment, FeedSection feedSection) {
			ButterKnife.bind(this, view);

			featuredTitle.setTypeface(fragment.ultraTypeface);
			featuredTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "DESTAQUES", context.getResources().getString(R.string.DESTAQUES)));

			if (feedSection.items != null) {
				// Reads the items as a typed List<PostAction> so HomeFeaturedAdapter gets real
				// objects rather than maps.
				final Type listType = new TypeToken<List<PostAction>>() {
				}.getType();
				final List<PostAction> postsActions = fragment.gson.fromJson(feedSection.items, listType);
				HomeFeaturedAdapter adapter = new HomeFeaturedAdapter(fragment, postsActions);
				final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				featuredRecyclerView.setLayoutManager(linearLayoutManager);
				featuredRecyclerView.addItemDecoration(new ItemSpacingDecoration(context, fragment));
				featuredRecyclerView.setAdapter(adapter);
				adapter.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String targetValue = (String) v.getTag();
						if (targetValue != null && !targetValue.isEmpty()) {
							// The tag is a route: the target type, optionally followed by "/" and its argument
							String[] parts = targetValue.split("/");
							// For example, "store" gives ["store"] and "post/42" gives ["post",
							// "42"]. "post/" gives just ["post"], because split drops trailing
							// empty strings, so the post case does nothing. An unknown first
							// segment falls to default and is ignored.
							switch (parts[0]) {
								case "post":
									if (parts.length > 1 && !parts[1].isEmpty()) {
										FeedRepository feedRepository = fragment.feedRepository;
										// Featured posts always come from the API, never from the
										// cache. The call runs on the io scheduler and is mapped
										// by PostJsonMapper on the main thread. Errors pass
										// through the repository's errorHandler before reaching
										// FeaturedPostErrorToast. FeaturedPostOpener receives the
										// whole parts array.
										fragment.compositeDisposable.add(feedRepository.api.getPost(parts[1])
												.subscribeOn(Schedulers.io())
												.observeOn(AndroidSchedulers.mainThread())
												.map(new PostJsonMapper(feedRepository))
												.doOnError(feedRepository.errorHandler)
												.compose(fragment.bindToLifecycle())
												.subscribe(new FeaturedPostOpener(fragment, parts), new FeaturedPostErrorToast(fragment)));
									}
									break;
								case "poll":
								case "polls":
									// "poll" and "polls" both reload the task list and leave the
									// choice of screen to OpenPollsRouter. Any segment after the
									// slash is ignored.
									fragment.compositeDisposable.add(fragment.taskRepository.fetchTasks()
											.compose(fragment.bindToLifecycle())
											.subscribe(new OpenPollsRouter(fragment), new OpenPollsErrorHandler(fragment)));
									break;
								case "chat":
									fragment.postFragmentEvent(new CommunitiesFragment());
									break;
								case "store":
									fragment.postFragmentEvent(new StoreFragment());
									break;
								case "exclusives":
									fragment.postFragmentEvent(new InfluencersFragment());
									break;
								case "live_tv":
									User user = fragment.userManager.getCachedProfile();
									// A missing cached profile counts the same as a non-subscriber
									// and shows the subscription dialog. return leaves onClick
									// entirely, so no progress dialog is posted and no URL is
									// fetched.
									if (user == null || !user.subscriber) {
										Bundle bundle = new Bundle();
										bundle.putString("dialogTitle", ContentText.getTextOrDefault(fragment.configCache, "GENERIC_ERROR_TITLE", fragment.getResources().getString(R.string.GENERIC_ERROR_TITLE)));
										bundle.putString("dialogText", ContentText.getTextOrDefault(fragment.configCache, "LIVE_TV_NOT_SUBSCRIBER", fragment.getResources().getString(R.string.LIVE_TV_NOT_SUBSCRIBER)));
										bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(fragment.configCache, "STORE_BECOME_VIP", fragment.getResources().getString(R.string.STORE_BECOME_VIP)));
										bundle.putString("dialogAction", "featuredGetSubInfo");
										bundle.putString("dialogAnalyticsCategory", "Feed");
										bundle.putString("dialogAnalyticsPositiveAction", "buySubscriptionStream");
										bundle.putString("dialogAnalyticsNegativeAction", "cancelSubscriptionStream");
										DialogFragment dialogFragment = new GenericDialogFragment();
										dialogFragment.setArguments(bundle);
										// The dialog is shown only while the fragment has an
										// activity. Otherwise the click has no visible effect.
										if (fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null) {
											dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialogFragment");
										}
										return;
									}
									// The progress dialog event is posted before the URL fetch
									// starts. The result goes to StreamPlayerOpener and any error
									// to StreamErrorDialog.
									fragment.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
									fragment.compositeDisposable.add(fragment.remoteUrlService.fetchUrl()
											.compose(fragment.bindToLifecycle())
											.subscribe(new StreamPlayerOpener(fragment), new StreamErrorDialog(fragment)));
									break;
								case "extern":
									// A non-empty second segment is required. For "extern/a/b",
									// parts[0].length() + 1 is 7, and substring(7) gives "a/b",
									// which is opened with ACTION_VIEW.
									if (parts.length > 1 && !parts[1].isEmpty()) {
										// Everything after "extern/", slashes included.
										String url = targetValue.substring(parts[0].length() + 1);
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										fragment.startActivity(intent);
									}
									break;
								case "results":
									Bundle bundle = new Bundle();
									// "results" opens TasksFragment limited to closed tasks, while
									// "subscription" below opens StoreFragment with
									// showSubscription set.
									bundle.putBoolean("onlyShowClosed", true);
									TasksFragment tasksFragment = new TasksFragment();
									tasksFragment.setArguments(bundle);
									fragment.postFragmentEvent(tasksFragment);
									break;
								case "subscription":
									Bundle bundleSub = new Bundle();
									bundleSub.putBoolean("showSubscription", true);
									StoreFragment storeFragment = new StoreFragment();
									storeFragment.setArguments(bundleSub);
									fragment.postFragmentEvent(storeFragment);
									break;
								default:
									break;
							}
						}
					}
				};

			}
		}
	}

	/**
	 * Holder for the contestants row: a title, a see-all label that opens ContestantsFragment, and
	 * a horizontal list of contestants.
	 */
	static class ContestantsViewHolder {
		@BindView(R.id.contestantsTitle)
		TextView contestantsTitle;
		@BindView(R.id.contestantsSeeAll)
		TextView contestantsSeeAll;
		@BindView(R.id.contestantsList)
		RecyclerView contestantsRecyclerView;

		ContestantsViewHolder(View view, Context context, final HomeFragment fragment, FeedSection feedSection) {
			ButterKnife.bind(this, view);

			contestantsTitle.setTypeface(fragment.ultraTypeface);
			contestantsSeeAll.setTypeface(fragment.boldTypeface);

			contestantsTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "CONTESTANTS", context.getResources().getString(R.string.CONTESTANTS)));
			contestantsSeeAll.setText(ContentText.getTextOrDefault(fragment.configCache, "SEE_ALL_CONTESTANTS", context.getResources().getString(R.string.SEE_ALL_CONTESTANTS)).toUpperCase());

			contestantsSeeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.postFragmentEvent(new ContestantsFragment());
				}
			});

			if (feedSection.items != null) {
				final Type listType = new TypeToken<List<Contestant>>() {
				}.getType();
				// Reads the section items as a typed List<Contestant> for HomeContestantAdapter.
				final List<Contestant> homeContestants = fragment.gson.fromJson(feedSection.items, listType);
				HomeContestantAdapter adapter = new HomeContestantAdapter(homeContestants, fragment);
				final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				contestantsRecyclerView.setLayoutManager(linearLayoutManager);
				contestantsRecyclerView.addItemDecoration(new ItemSpacingDecoration(context, fragment));
				contestantsRecyclerView.setAdapter(adapter);
				adapter.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Expects each clicked item view's tag to hold the contestant id as a
						// String. Empty or null ids do nothing.
						String contestantId = (String) v.getTag();
						if (!TextUtils.isEmpty(contestantId)) {
							// A cached contestant opens ContestantFragment directly with its id.
							// Otherwise the whole contestant list is reloaded and the id is passed
							// along to ContestantOpener, with errors going to
							// ContestantErrorLogger.
							if (fragment.contestantRepository.getCachedContestants().containsKey(contestantId)) {
								Bundle bundle = new Bundle();
								bundle.putString("contestantId", contestantId);
								ContestantFragment contestantFragment = new ContestantFragment();
								contestantFragment.setArguments(bundle);
								fragment.postFragmentEvent(contestantFragment);
							} else {
								fragment.compositeDisposable.add(fragment.contestantRepository.getContestants()
										.compose(fragment.bindToLifecycle())
										.subscribe(new ContestantOpener(fragment, contestantId), new ContestantErrorLogger(fragment)));
							}
						}
					}
				};
			}
		}
	}

	/**
	 * Holder for the poll row. Its list has two click actions: opening a poll and showing its vote
	 * results.
	 */
	static class PollViewHolder {

		@BindView(R.id.pollTitle)
		TextView pollTitle;
		@BindView(R.id.pollSeeAll)
		TextView pollSeeAll;
		@BindView(R.id.pollList)
		RecyclerView pollRecyclerView;

		PollViewHolder(View view, Context context, final HomeFragment fragment, FeedSection feedSection) {
			ButterKnife.bind(this, view);

			pollTitle.setTypeface(fragment.ultraTypeface);
			pollSeeAll.setTypeface(fragment.boldTypeface);

			pollTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "POLLS", context.getResources().getString(R.string.POLLS)));
			pollSeeAll.setText(ContentText.getTextOrDefault(fragment.configCache, "SEE_ALL", context.getResources().getString(R.string.SEE_ALL)).toUpperCase());

			pollSeeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens TasksFragment without arguments, unlike the featured "results" route,
					// which sets onlyShowClosed.
					fragment.postFragmentEvent(new TasksFragment());
				}
			});

			if (feedSection.items != null) {
				final Type listType = new TypeToken<List<Poll>>() {
				}.getType();
				// Reads the section items as a typed List<Poll> for HomePollAdapter.
				final List<Poll> homePolls = fragment.gson.fromJson(feedSection.items, listType);
				HomePollAdapter adapter = new HomePollAdapter(context, fragment, homePolls);
				final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				pollRecyclerView.setLayoutManager(linearLayoutManager);
				pollRecyclerView.addItemDecoration(new ItemSpacingDecoration(context, fragment));
				pollRecyclerView.setAdapter(adapter);
				// Opening a poll always fetches it fresh from the API by id. The response is
				// merged by CachedPollMerger on the main thread, and errors pass through the
				// repository's errorHandler before PollDetailErrorLogger.
				adapter.openClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pollId = (String) v.getTag();
						if (pollId != null && !pollId.isEmpty()) {
							TaskRepository taskRepository = fragment.taskRepository;
							// The target Type is built for each click from TaskMapTypeToken and
							// handed to CachedPollMerger.
							Type pollType = new TaskMapTypeToken(taskRepository).getType();
							fragment.compositeDisposable.add(taskRepository.api.getPoll(pollId)
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.map(new CachedPollMerger(taskRepository, pollType))
									.doOnError(taskRepository.errorHandler)
									.compose(fragment.bindToLifecycle())
									.subscribe(new PollDetailOpener(fragment), new PollDetailErrorLogger(fragment)));
						}
					}
				};
				// Results open only for polls already in the cached task map. Any other id, or an
				// empty tag, is ignored without feedback.
				adapter.voteClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pollId = (String) v.getTag();
						LinkedHashMap<String, Poll> cachedPolls = fragment.taskRepository.getCachedTasks();
						if (!TextUtils.isEmpty(pollId) && cachedPolls.containsKey(pollId)) {
							Bundle bundle = new Bundle();
							bundle.putString("pollId", pollId);
							DialogFragment pollDialogFragment = new TasksPollResultsFragment();
							pollDialogFragment.setArguments(bundle);
							if (fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null) {
								// The dialog is added through a transaction tagged
								// "fragment_alert". commitAllowingStateLoss avoids the
								// IllegalStateException thrown after state is saved, at the cost
								// of losing the dialog if that state is restored.
								fragment.getActivity().getSupportFragmentManager().beginTransaction()
										.add(pollDialogFragment, "fragment_alert")
										.commitAllowingStateLoss();
							}
						}
					}
				};
			}
		}
	}

	/**
	 * Holder for the show row. One of two cards is visible at a time, and a countdown fills the
	 * four digit views until the start time.
	 */
	static class ShowViewHolder {
		@BindView(R.id.showHeader)
		RelativeLayout showHeader;
		@BindView(R.id.showTitle)
		TextView showTitle;
		@BindView(R.id.showSeeAll)
		TextView showSeeAll;
		@BindView(R.id.showLiveItem)
		CardView showLiveItem;
		@BindView(R.id.watch_tv_show_text_live_new)
		TextView showTextLiveNew;
		@BindView(R.id.showItem)
		CardView showItem;
		@BindView(R.id.watch_tv_show_text_new)
		TextView showTextNew;
		@BindView(R.id.timer_days)
		TextView timerDays;
		@BindView(R.id.show_days)
		TextView timerDaysText;
		@BindView(R.id.timer_hours)
		TextView timerHours;
		@BindView(R.id.show_hours)
		TextView timerHoursText;
		@BindView(R.id.timer_minutes)
		TextView timerMinutes;
		@BindView(R.id.show_minutes)
		TextView timerMinutesText;
		@BindView(R.id.timer_seconds)
		TextView timerSeconds;
		@BindView(R.id.show_seconds)
		TextView timerSecondsText;

		/**
		 * Shared by all show rows: the list rebuilds the row on every layout, and each new
		 * countdown cancels the one before it.
		 */
		private static Timer timer;
		/**
		 * Countdown state, set from the time left and decremented once per tick. After setup it is
		 * changed only on the UI thread, inside runOnUiThread.
		 */
		private long seconds = -1;
		private long days;
		private long hours;
		private long minutes;

		ShowViewHolder(View view, Context context, final HomeFragment fragment) {
			ButterKnife.bind(this, view);

			showTitle.setTypeface(fragment.ultraTypeface);
			showSeeAll.setTypeface(fragment.boldTypeface);

			showTitle.setText(ContentText.getTextOrDefault(fragment.configCache, "SHOW", context.getResources().getString(R.string.SHOW)));
			showSeeAll.setText(ContentText.getTextOrDefault(fragment.configCache, "SEE_ALL_SHOW", context.getResources().getString(R.string.SEE_ALL_SHOW)).toUpperCase());
			// See-all shows an information dialog with the negative button hidden.
			showSeeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("dialogTitle", ContentText.getTextOrDefault(fragment.configCache, "SHOW", fragment.getString(R.string.SHOW)));
					bundle.putString("dialogText", ContentText.getTextOrDefault(fragment.configCache, "WATCH_MORE_INFO_RESTRICTIONS", fragment.getString(R.string.WATCH_MORE_INFO_RESTRICTIONS)));
					bundle.putString("dialogAction", "dismissAction");
					bundle.putBoolean("dialogHideNegativeButton", true);
					bundle.putString("dialogAnalyticsCategory", "Feed");
					bundle.putString("dialogAnalyticsPositiveAction", "streamOutside");
					DialogFragment dialogFragment = new GenericDialogFragment();
					dialogFragment.setArguments(bundle);
					if (fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null) {
						dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialogFragment");
					}
				}
			});

			showTextLiveNew.setTypeface(fragment.boldTypeface);
			showTextNew.setTypeface(fragment.boldTypeface);
			timerDays.setTypeface(fragment.boldTypeface);
			timerDaysText.setTypeface(fragment.boldTypeface);
			timerHours.setTypeface(fragment.boldTypeface);
			timerHoursText.setTypeface(fragment.boldTypeface);
			timerMinutes.setTypeface(fragment.boldTypeface);
			timerMinutesText.setTypeface(fragment.boldTypeface);
			timerSeconds.setTypeface(fragment.boldTypeface);
			timerSecondsText.setTypeface(fragment.boldTypeface);

			timerDaysText.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_DAYS", context.getResources().getString(R.string.WATCH_DAYS)).toUpperCase());
			timerHoursText.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_HOURS", context.getResources().getString(R.string.WATCH_HOURS)).toUpperCase());
			timerMinutesText.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_MINS", context.getResources().getString(R.string.WATCH_MINS)).toUpperCase());
			timerSecondsText.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_SECS", context.getResources().getString(R.string.WATCH_SECS)).toUpperCase());
			showTextLiveNew.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_LIVE", context.getResources().getString(R.string.WATCH_LIVE)).toUpperCase());
			showTextNew.setText(ContentText.getTextOrDefault(fragment.configCache, "WATCH_SOON_2", context.getResources().getString(R.string.WATCH_SOON_2)).toUpperCase());

			// This is the row's default state: the first card is shown and the live card hidden.
			// It remains when there is no show, no date, or a date that fails to parse.
			showItem.setVisibility(View.VISIBLE);
			showLiveItem.setVisibility(View.GONE);

			// When offline, the click shows a network dialog and resets the cards to the default
			// state. When online, it posts a progress event and fetches the next show.
			// ShowResponseParser runs on the io thread, because map comes before observeOn. Both
			// ShowStartHandler and ShowErrorDialog receive the two cards.
			showLiveItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragment.isNetworkUnavailable()) {
						Bundle bundle = new Bundle();
						bundle.putString("dialogTitle", ContentText.getTextOrDefault(fragment.configCache, "NETWORK_UNAVAILABLE", fragment.getResources().getString(R.string.NETWORK_UNAVAILABLE)));
						bundle.putString("dialogText", ContentText.getTextOrDefault(fragment.configCache, "NETWORK_UNAVAILABLE_MESSAGE", fragment.getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
						bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(fragment.configCache, "NETWORK_UNAVAILABLE_SETTINGS", fragment.getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
						bundle.putString("dialogAction", "wifiSettingsAction");
						DialogFragment dialogFragment = new GenericDialogFragment();
						dialogFragment.setArguments(bundle);
						if (fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null) {
							dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialogFragment");
						}
						showItem.setVisibility(View.VISIBLE);
						showLiveItem.setVisibility(View.GONE);
						return;
					}
					fragment.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
					ShowStateStore showStateStore = fragment.showStateStore;
					fragment.compositeDisposable.add(showStateStore.api.getNextShow()
							.subscribeOn(Schedulers.io())
							.map(new ShowResponseParser(showStateStore))
							.observeOn(AndroidSchedulers.mainThread())
							.doOnError(showStateStore.errorHandler)
							.compose(fragment.bindToLifecycle())
							.subscribe(new ShowStartHandler(fragment, showItem, showLiveItem),
									new ShowErrorDialog(fragment, showItem, showLiveItem)));
				}
			});


			Show show = fragment.show;
			// The countdown logic runs only for a show with a non-empty date string.
			if (show != null && show.date != null && !show.date.isEmpty()) {

				try {
					// The pattern has no zone field, so the date string is read as UTC.
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date showDate = sdf.parse(show.date);
					// Formatting the current time and parsing it back drops the milliseconds, so
					// both times are whole seconds and the difference is a multiple of 1000 ms.
					Date now = sdf.parse(sdf.format(new Date()));
					// Equal times do not count as earlier. They give a difference of 0 and a
					// countdown that starts at all zeros.
					boolean showDateIsEarlier = showDate.getTime() < now.getTime();

					showItem.setVisibility(View.VISIBLE);
					showLiveItem.setVisibility(View.GONE);
					// If the start has passed but show.live is false, the first card stays, no
					// countdown starts and the digits keep whatever text they had.
					if (showDateIsEarlier) {
						if (show.live) {
							showItem.setVisibility(View.GONE);
							showLiveItem.setVisibility(View.VISIBLE);
							if (timer != null) {
								timer.cancel();
							}
							timerDays.setText("00");
							timerHours.setText("00");
							timerMinutes.setText("00");
							timerSeconds.setText("00");
						}
					} else {

						// Splits the difference into units. For example, 93,784,000 ms is 93,784 s
						// minus 1,563 min × 60, giving 4 seconds. That is 1,563 minus 26 h × 60,
						// giving 3 minutes, then 26 minus 24, giving 2 hours, and 1 day.
						long diff = showDate.getTime() - now.getTime();
						seconds = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));
						minutes = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
						hours = TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff));
						days = TimeUnit.MILLISECONDS.toDays(diff);

						if (seconds != -1) {
							if (timer != null) {
								timer.cancel();
							}
							// Counts down to the show start once per second; switches to the live card when it reaches zero
							final Timer countdown = timer = new Timer();
							// The first tick runs immediately (delay 0), then every 1000 ms on the
							// Timer's own thread. View updates are posted with runOnUiThread
							// because views must be changed on the main thread.
							timer.scheduleAtFixedRate(new TimerTask() {
								@Override
								public void run() {
									// The countdown ends with the fragment's view (the rebuilt
									// row starts a new one), so it holds neither the fragment
									// nor its views.
									if (fragment.getView() == null) {
										countdown.cancel();
									} else if (fragment.getActivity() != null) {
										fragment.getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Each tick shows the current values before
												// decrementing, so the first tick shows the full
												// time left.
												timerDays.setText(String.format(Locale.ENGLISH, "%02d", days));
												timerHours.setText(String.format(Locale.ENGLISH, "%02d", hours));
												timerMinutes.setText(String.format(Locale.ENGLISH, "%02d", minutes));
												timerSeconds.setText(String.format(Locale.ENGLISH, "%02d", seconds));

												// Borrowing carries down only as far as needed. For
												// example, after 00:00:01:00 is shown, seconds
												// becomes -1 and wraps to 59, and minutes drops to
												// 0. That is not negative, so the tick returns and
												// the next one shows 00:00:00:59.
												seconds--;

												if (seconds < 0) {
													seconds = 59;
													minutes--;
												} else {
													return;
												}
												if (minutes < 0) {
													minutes = 59;
													hours--;
												} else {
													return;
												}

												if (hours < 0) {
													hours = 23;
													days--;
												} else {
													return;
												}

												// Only after all zeros have been shown does the next
												// tick borrow through every unit and make days -1.
												// The countdown then stops and the live card
												// replaces the first one, one second after the zeros
												// appeared.
												if (days < 0) {
													timer.cancel();
													showItem.setVisibility(View.GONE);
													showLiveItem.setVisibility(View.VISIBLE);
												}
											}
										});
									}

								}
							}, 0, 1000);
						}
					}
				} catch (ParseException ignored) {

				}
			}
		}
	}

	/**
	 * Holder for the ad row. It only binds the container; the fragment fills it through loadAdInto
	 * in getView.
	 */
	static class AdViewHolder {
		@BindView(R.id.homeAd)
		RelativeLayout homeAd;

		AdViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * RecyclerView item decoration - adds right spacing after the last item of a list
	 */
	static final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		private Context context;
		/**
		 * The fragment is used only to convert dp to pixels.
		 */
		private BaseFragment fragment;

		ItemSpacingDecoration(Context context, BaseFragment fragment) {
			this.context = context;
			this.fragment = fragment;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
		              RecyclerView parent, RecyclerView.State state) {
			RecyclerView.Adapter adapter = parent.getAdapter();
			// Without an adapter no offsets are set.
			if (adapter == null) {
				return;
			}
			int position = parent.getChildAdapterPosition(view);
			// The last position comes from the adapter's current count; with 5 items it is 4.
			int lastPosition = parent.getAdapter().getItemCount() - 1;
			if (position == lastPosition) {
				// Only the last item's right edge gets 16 dp, converted to pixels by the fragment.
				outRect.right = fragment.dpToPx(16.0F);
			}
		}

	}
}
