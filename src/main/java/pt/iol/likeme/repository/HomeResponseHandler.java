/*
 * Maps the home endpoint's response to a HomeResponse and, as a side effect, writes each present
 * section to LocalCache. The whole response goes under st_home first. Contestants, polls and
 * featured items are each re-parsed from their raw JSON into lists, indexed by id into
 * insertion-ordered maps and saved under their own keys. The latest and popular feed sections are
 * instead merged into the existing st_feed_posts map, the same map FeedRepository's loadPosts,
 * getCachedPosts and cachePost use. It runs inside the map step of FeedRepository.getHome, on the
 * main thread.
 */
package pt.iol.likeme.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

import pt.iol.likeme.home.HomeResponse;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.model.contestantfeed.PostAction;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.show.Show;

import retrofit2.Response;

public final class HomeResponseHandler implements Function<Response<JsonObject>, HomeResponse> {
    final FeedRepository repository;

    public HomeResponseHandler(FeedRepository repository) {
        this.repository = repository;
    }

    @Override
    public HomeResponse apply(Response<JsonObject> rsp) throws Exception {
        // rsp.body() is null for an unsuccessful Retrofit response; Gson's fromJson then returns
        // null, and a null home ends the map step in an exception that getHome's doOnError passes
        // to the error handler.
        HomeResponse home = repository.gson.fromJson(rsp.body(), HomeResponse.class);
        repository.cache.save("st_home", home, HomeResponse.class);

        // Each section is written only when present and non-empty, so for an absent or empty array
        // this handler writes nothing under that key.
        if (home.contestants != null && home.contestants.size() > 0) {
            Type listType = new ContestantListTypeToken(this).getType();
            List<Contestant> ctList = repository.gson.fromJson(home.contestants, listType);
            LinkedHashMap<String, Contestant> ctMap = new LinkedHashMap<>();
            // An id repeated in the array keeps the last contestant's data at the first one's
            // position, since LinkedHashMap keeps insertion order on re-put. Example: ids a, b, a
            // give order a, b with the second a's data.
            for (Contestant contestant : ctList) {
                ctMap.put(contestant.id, contestant);
            }
            Type type = new ContestantMapTypeToken(this).getType();
            repository.cache.save("st_contestants", ctMap, type);
        }

        if (home.show != null) {
            repository.cache.save("st_show", home.show, Show.class);
        }

        if (home.polls != null && home.polls.size() > 0) {

            Type listType = new PollListTypeToken(this).getType();
            List<Poll> pollList = repository.gson.fromJson(home.polls, listType);
            LinkedHashMap<String, Poll> pollMap = new LinkedHashMap<>();
            for (Poll poll : pollList) {
                pollMap.put(poll.id, poll);
            }
            Type type = new PollMapTypeToken(this).getType();
            repository.cache.save("st_tasks", pollMap, type);

        }

        if (home.featured != null && home.featured.size() > 0) {
            Type listType = new PostActionListTypeToken(this).getType();
            List<PostAction> postList = repository.gson.fromJson(home.featured, listType);
            LinkedHashMap<String, PostAction> postMap = new LinkedHashMap<>();
            for (PostAction post : postList) {
                postMap.put(post.id, post);
            }
            Type type = new PostActionMapTypeToken(this).getType();
            repository.cache.save("st_featured", postMap, type);
        }

        if (home.feedLast != null && home.feedLast.size() > 0) {
            Type listType = new LastFeedListTypeToken(this).getType();
            List<Post> postList = repository.gson.fromJson(home.feedLast, listType);
            LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
            for (Post post : postList) {
                postMap.put(post.id, post);
            }

            Type type = new LastFeedMapTypeToken(this).getType();
            // The feed map merges rather than replaces: fresh posts overwrite same-id entries in
            // place, and new ids are appended after the cached ones.
            LinkedHashMap<String, Post> cachedPostMap = repository.cache.load("st_feed_posts", type);

            if (!postMap.isEmpty()) {
                if (cachedPostMap == null) {
                    cachedPostMap = postMap;
                } else {
                    cachedPostMap.putAll(postMap);
                }

                repository.cache.save("st_feed_posts", cachedPostMap, type);
            }

            repository.cache.save("st_feed_posts", cachedPostMap, type);
        }

        if (home.feedPopular != null && home.feedPopular.size() > 0) {

            Type listType = new PopularFeedListTypeToken(this).getType();
            List<Post> postList = repository.gson.fromJson(home.feedPopular, listType);
            LinkedHashMap<String, Post> postMap = new LinkedHashMap<>();
            for (Post post : postList) {
                postMap.put(post.id, post);
            }

            Type type = new PopularFeedMapTypeToken(this).getType();
            LinkedHashMap<String, Post> cachedPostMap = repository.cache.load("st_feed_posts", type);

            if (!postMap.isEmpty()) {
                if (cachedPostMap == null) {
                    cachedPostMap = postMap;
                } else {
                    cachedPostMap.putAll(postMap);
                }
                repository.cache.save("st_feed_posts", cachedPostMap, type);
            }

            repository.cache.save("st_feed_posts", cachedPostMap, type);
        }

        return home;

    }
}
