package com.quadavan.mwbox.news;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.news.fragment.NewsFragment_;
import com.quadavan.mwbox.news.view.NewsGalleryView;
import com.quadavan.mwbox.user.ShareActivity_;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News jobs: the news tab, an article, one tag's news, a news album. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The news tab of the main screen shows the categories of getHeader(2) and the first one's articles; a row opens the article. */
    @Test
    public void newsTabListsCategoriesAndOpensArticle() throws Exception {
        Activity main = mainOnTab(MwBoxApplication.isNews() ? "资讯" : "攻略");
        Stubs.waitUntil(() -> find(main, "版本") != null && shownList(main.getWindow().getDecorView()) != null);
        assertNotNull(find(main, "攻略"));
        RecyclerView list = shownList(main.getWindow().getDecorView());
        Stubs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(1);
        Stubs.waitUntil(() -> find(list, "新版本抢先看：全新生物登场") != null);
        Ui.tap(list, "新版本抢先看：全新生物登场");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("id", 0));
    }

    /** An article with its related news and latest comment; like and favourite are stored for the user and show on the next read. */
    @Test
    public void articleLikeAndFavouriteAreStoredAndShownAgain() throws Exception {
        signIn(10001);
        Activity a = article(1);
        Stubs.waitUntil(() -> find(a, "新生物好可爱") != null && find(a, "建筑大赛开始报名啦") != null);
        Ui.tap(a.findViewById(R.id.zanLl));
        Ui.tap(a.findViewById(R.id.right));
        Stubs.waitUntil(() -> a.findViewById(R.id.zan).isSelected() && a.findViewById(R.id.right).isSelected());
        assertEquals("21", text(a, R.id.zanTv));
        JsonObject user = server.store.find("users", "uid", 10001);
        assertTrue(Store.arrayHas(user, "likeNews", 1) && Store.arrayHas(user, "favNews", 1));
        assertEquals(501, Store.lng(server.store.find("news", "id", 1), "readCount"));

        Ui.tap(a.findViewById(R.id.shareTv));
        Intent share = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());

        Activity again = article(1);
        Stubs.waitUntil(() -> again.findViewById(R.id.zan).isSelected() && again.findViewById(R.id.right).isSelected());
    }

    /** 收藏 in an article's share sheet stores the favourite and lights the article's star. */
    @Test
    public void shareSheetFavouriteStoresTheArticle() throws Exception {
        signIn(10001);
        Activity a = article(1);
        Ui.tap(a.findViewById(R.id.shareTv));
        Intent share = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Ui.tap(Robolectric.buildActivity(ShareActivity_.class, share).setup().get().findViewById(R.id.favTxt));
        Stubs.waitUntil(() -> a.findViewById(R.id.right).isSelected());
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10001), "favNews", 1));
    }

    /** An article whose title holds a percent sign opens the share sheet. */
    @Test
    public void titleWithAPercentSignIsShared() throws Exception {
        server.store.find("news", "id", 1).addProperty("title", "100%好玩");
        Activity a = article(1);
        Ui.tap(a.findViewById(R.id.shareTv));
        Intent share = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
    }

    /** A second tap takes the like back; a guest is sent to log in and nothing is stored. */
    @Test
    public void likeTogglesAndGuestMustLogIn() throws Exception {
        signIn(10001);
        Activity a = article(2);
        Stubs.waitUntil(() -> "21".equals(text(a, R.id.zanTv)));
        Ui.tap(a.findViewById(R.id.zanLl));
        Stubs.waitUntil(() -> "22".equals(text(a, R.id.zanTv)));
        Ui.tap(a.findViewById(R.id.zanLl));
        Stubs.waitUntil(() -> "21".equals(text(a, R.id.zanTv)) && !a.findViewById(R.id.zan).isSelected());
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10001), "likeNews", 2));
        assertEquals(21, Store.lng(server.store.find("news", "id", 2), "zanCount"));

        new UserPrefs_(RuntimeEnvironment.getApplication()).clear();
        UserApi.refreshPrefs();
        Activity guest = article(2);
        Stubs.waitUntil(() -> "21".equals(text(guest, R.id.zanTv)));
        Ui.tap(guest.findViewById(R.id.right));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertFalse(guest.findViewById(R.id.right).isSelected());
    }

    /** A picture article (bType 1) shows its pictures; a tap opens the viewer at that picture (the wrap pages at the last and the first). */
    @Test
    public void galleryOpensTheTappedPicture() throws Exception {
        JsonObject news = server.store.find("news", "id", 8);
        news.addProperty("bType", 1);
        news.add("gallery", new JsonParser().parse("[{source:'http://img.example/g0.png'},{source:'http://img.example/g1.png'},{source:'http://img.example/g2.png'}]"));
        Activity a = article(8);
        Stubs.waitUntil(() -> a.findViewById(R.id.gallery).getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) ((NewsGalleryView) a.findViewById(R.id.gallery)).getViewPager();
        Stubs.waitUntil(() -> pager.getChildCount() == 5);
        List<Integer> opened = new ArrayList<>();
        for (int p = 0; p < 5; p++) {
            pager.setCurrentItem(p, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    Ui.tap(pager.getChildAt(i));
                }
            }
            opened.add(shadowOf(a).getNextStartedActivity().getIntExtra("currIndex", -1));
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList(0, 0, 1, 2, 2), opened);
    }

    /** "more news" under an article opens the list of its tag (102): that tag's articles only. */
    @Test
    public void moreNewsOpensTheTagList() throws Exception {
        Activity a = article(3);
        Stubs.waitUntil(() -> a.findViewById(R.id.moreNewsFl).getVisibility() == View.VISIBLE);
        Ui.tap(a.findViewById(R.id.moreNewsFl));
        Activity tag = Robolectric.buildActivity(NewsTagActivity_.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Stubs.waitUntil(() -> find(tag, "攻略：如何快速找到钻石") != null);
        assertNotNull(find(tag, "红石入门：自动门的做法"));
        assertNull(find(tag, "周末活动：双倍迷你币"));
    }

    /** A hot album of the news header opens the album: its tags as tabs, a tag's articles; subscribing is stored. */
    @Test
    public void newsAlbumShowsTagsAndSubscribes() throws Exception {
        signIn(10001);
        Activity tab = host(NewsFragment_.builder().build());
        Stubs.waitUntil(() -> find(tab, "新手攻略合集") != null);
        Ui.tap(tab.getWindow().getDecorView(), "新手攻略合集");
        Activity album = Robolectric.buildActivity(NewsCompilationListActivity_.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        Stubs.waitUntil(() -> find(album, "新手") != null && find(album, "红石入门：自动门的做法，详情请看正文。") != null);
        Ui.tap(album.getWindow().getDecorView(), "订阅");
        Stubs.waitUntil(() -> find(album, "已订阅") != null);
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10001), "subAlbums", 3));
    }

    /** An album left before its tags answer: the late answer changes nothing and reports no error. */
    @Test
    public void albumLeftBeforeItsTagsAnswer() throws Exception {
        Activity tab = host(NewsFragment_.builder().build());
        Stubs.waitUntil(() -> find(tab, "新手攻略合集") != null);
        Ui.tap(tab.getWindow().getDecorView(), "新手攻略合集");
        Stubs.leaveBeforeTheAnswers(server, NewsCompilationListActivity_.class, shadowOf(tab).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Taking back an album subscription (shown from the server's answer) asks first; "ok" cancels it on the server. */
    @Test
    public void unsubscribeAsksFirst() throws Exception {
        signIn(10001);
        Store.arraySet(server.store.find("users", "uid", 10001), "subAlbums", 3, true);
        Activity tab = host(NewsFragment_.builder().build());
        Stubs.waitUntil(() -> find(tab, "新手攻略合集") != null);
        Ui.tap(tab.getWindow().getDecorView(), "新手攻略合集");
        Activity album = Robolectric.buildActivity(NewsCompilationListActivity_.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        Stubs.waitUntil(() -> find(album, "已订阅") != null);
        Ui.tap(album.getWindow().getDecorView(), "已订阅");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Stubs.waitUntil(() -> find(album, "订阅") != null);
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10001), "subAlbums", 3));
    }

    public static void signIn(long uid) {
        new UserPrefs_(RuntimeEnvironment.getApplication()).edit().id().put(uid).token().put("seedtoken" + uid)
                .yyuid().put(50000000 + uid).guest().put(0).apply();
        UserApi.refreshPrefs();
    }

    /**
     * An article as a user meets it: loaded, its pictures at their size (they resize the page as they arrive), and
     * the page back at its top, where the article puts it 50 ms after loading.
     */
    static Activity article(long id) throws Exception {
        Intent intent = NewsInfoActivity_.intent(RuntimeEnvironment.getApplication()).id(id).get();
        Activity a = Robolectric.buildActivity(NewsInfoActivity_.class, intent).setup().get();
        RecyclerView body = a.findViewById(R.id.recyclerView);
        Stubs.waitUntil(() -> {
            boolean sized = body.getChildCount() > 0 || a.findViewById(R.id.gallery).isShown();
            for (int i = 0; i < body.getChildCount(); i++) {
                View picture = body.getChildAt(i).findViewById(R.id.draweeView);
                sized &= picture == null || picture.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return sized;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /** The main screen, from its launch, with the bottom tab of this title tapped. */
    public static MainActivity_ mainOnTab(String title) throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View tabs = ((ViewGroup) main.findViewById(R.id.viewPager).getParent()).getChildAt(1);
        Stubs.waitUntil(() -> find(tabs, title) != null);
        Ui.tap(tabs, title);
        return main;
    }

    /** The list a user sees on this screen: the first RecyclerView with a part on screen. */
    public static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A bare activity showing the fragment, as a tab of MainActivity would. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The view showing exactly this text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
