/*
 * Calls RedirectUtils.routeUrl from a plain Robolectric activity and reads the intent recorded on
 * the application's shadow. For each accepted URL it checks the target screen and the extras taken
 * from the URL. For refused URLs it checks that routeUrl returns false and that nothing was
 * started. It also checks that an intent: URI has its explicit component removed and the browsable
 * category added.
 */
package com.quadavan.mwbox;

import android.app.Activity;
import android.content.Intent;

import com.duowan.bbs.bbs.PostDetailActivity_;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RedirectUtils.routeUrl: the four in-app hosts, web pages, other schemes and host-less intent URIs. */
@RunWith(RobolectricTestRunner.class)
public class RedirectUtilsTest {

    /** The program routes from its screens (MainActivity). */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The URL is the assertion message, so a refusal names the URL; the started intent is read
     * from the application's shadow, not the activity's.
     */
    private Intent route(String url) {
        assertTrue(url, RedirectUtils.routeUrl(context, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void hostsOpenTheirScreensAndWebPagesOpenInWebActivity() {
        Intent map = route("mwbox://toMapDetail?mapId=3");
        assertEquals(MapInfoActivity_.class.getName(), map.getComponent().getClassName());
        // The mapId query value arrives as a long extra of the same name.
        assertEquals(3L, map.getLongExtra("mapId", 0));
        Intent video = route("mwbox://toVideoDetail?videoId=7");
        assertEquals(VideoInfoActivity_.class.getName(), video.getComponent().getClassName());
        // videoId is passed on under the key "vid", and headlineId below under "id".
        assertEquals(7L, video.getLongExtra("vid", 0));
        Intent news = route("mwbox://toHeadlineDetail?headlineId=5");
        assertEquals(NewsInfoActivity_.class.getName(), news.getComponent().getClassName());
        assertEquals(5L, news.getLongExtra("id", 0));
        Intent post = route("mwbox://toPostDetail?postId=x");
        assertEquals(PostDetailActivity_.class.getName(), post.getComponent().getClassName());
        // "x" is not a number, yet the tid extra is expected to be present as 0 rather than
        // missing, which would give the default of -1.
        assertEquals(0, post.getIntExtra("tid", -1));
        Intent web = route("http://app.example/act.html");
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        // Web pages go to WebActivity_ with the URL unchanged.
        assertEquals("http://app.example/act.html", web.getStringExtra("url"));
    }

    @Test
    public void otherSchemesAreRefusedAndIntentUrisLoseTheirTarget() {
        assertFalse(RedirectUtils.routeUrl(context, "ftp://files.example/a"));
        assertFalse(RedirectUtils.routeUrl(context, (String) null));
        // Neither the ftp URL nor the null one started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An intent URI that names one of the app's own components explicitly.
        Intent intent = route("intent:#Intent;action=android.intent.action.VIEW;component=com.quadavan.mwbox/.MainActivity_;end");
        assertNull(intent.getComponent());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
