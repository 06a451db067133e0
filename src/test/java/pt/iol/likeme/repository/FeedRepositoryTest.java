/*
 * Checks the feed repository against the test backend. One home load fills the contestant, task
 * and post caches, and the timeline pages by the date of the last post seen. Likes and comments
 * are stored on the server and read back. The paging test restarts the backend on a larger data
 * file, handed over through the stub.data system property.
 */
package pt.iol.likeme.repository;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.iol.likeme.repository.Services.get;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.model.contestantfeed.PostComment;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class FeedRepositoryTest {
    private BaseFragment services;

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        services = Services.signedIn("ana.sousa", "segredo1");
    }

    @Test
    public void homeLoadCachesItsSections() {
        get(services.feedRepository.getHome());

        // These three counts come from the single home load above; no contestant or task call was
        // made.
        assertEquals(3, services.contestantRepository.getCachedContestants().size());
        assertEquals(3, services.taskRepository.getCachedTasks().size());
        assertTrue(services.feedRepository.getCachedPosts().containsKey("p6"));
    }

    @Test
    public void timelineSecondPageByTheDateCursorHasNoRepeats() throws Exception {
        // The starting data with 24 older posts added, so the timeline (25 a page) has a second page.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8)).getAsJsonObject();
        JsonArray posts = data.getAsJsonArray("posts");
        // Each copy of the first post gets a new id and an older date. That gives 24 more posts,
        // 30 in all, so pages of 25 split them 25 and 5.
        for (int day = 1; day <= 24; day++) {
            JsonObject post = posts.get(0).getAsJsonObject().deepCopy();
            post.addProperty("id", "old" + day);
            post.addProperty("date", String.format("2024-04-%02dT12:00:00", day));
            posts.add(post);
        }
        Path file = Files.createTempFile("data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(UTF_8));
        System.setProperty("stub.data", file.toString());
        // Clearing the stored session means signIn's wait for an access token ends only on a new
        // login against the restarted backend, not on the old token.
        services.preferences.edit().clear().commit();
        try {
            signIn();
        } finally {
            // The property is cleared even if sign-in throws, so later tests start the backend on
            // its usual data.
            System.clearProperty("stub.data");
        }

        List<Post> first = get(services.feedRepository.loadPosts(null, true));
        // The second page starts after the date of the first page's last post. Each of its ids
        // must be new to the set, so no post is repeated across the boundary.
        List<Post> second = get(services.feedRepository.loadPosts(first.get(first.size() - 1).date, false));

        assertEquals(25, first.size());
        assertEquals(5, second.size());
        Set<String> ids = new HashSet<>();
        for (Post post : first) {
            ids.add(post.id);
        }
        for (Post post : second) {
            assertTrue(post.id, ids.add(post.id));
        }
        // The cache ends with exactly the 30 ids of both pages, so the second load adds to it
        // rather than replacing it.
        assertEquals(ids, services.feedRepository.getCachedPosts().keySet());
    }

    @Test
    public void likeChangesTheCountOnReRead() throws Exception {
        services.feedRepository.likePost("p3");
        // likePost returns nothing to wait on, so the post is read again until the server reports
        // one like.
        TestBackend.await(() -> get(services.feedRepository.getPost("p3")).likesCount == 1);
        assertTrue(services.feedRepository.getCachedPosts().get("p3").userLikes);
    }

    @Test
    public void commentIsAddedThenReadBack() {
        PostComment added = get(services.feedRepository.api.addComment("p2", "Que jantar!").map(new CommentJsonMapper(services.feedRepository)));

        Post post = get(services.feedRepository.loadPostWithComments("p2", null));
        assertEquals(1, post.commentsCount);
        assertEquals(added.id, post.comments.get(0).id);
        assertEquals("Que jantar!", post.comments.get(0).comment);
    }
}
