/*
 * Tests the thread screen's reply bar and a priced thread as box user 10001 against the stub
 * server. It reuses PostDetailActivityTest.open to load threads and its floors helper to count
 * replies. Each test acts on the input fragment's views or the pay control, waits with
 * ForumLogin.until for the asynchronous answer, and checks the screen and server.store. The emoji
 * test also checks that EmotionUtils pages its emoticon list without losing or reordering entries.
 */
package com.duowan.bbs.bbs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.common.gifemoji.EmotionBean;
import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A thread's reply bar (emoji, anonymous reply) and a priced thread, as user 10001. */
@RunWith(RobolectricTestRunner.class)
public class ThreadJobsTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10001);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A priced thread offers payment and withholds its paid part; paid, it shows the whole body. */
    @Test
    public void pricedThreadOffersPaymentAndShowsBodyOncePaid() throws Exception {
        PostDetailActivity_ a = PostDetailActivityTest.open(46072104);
        // Before payment the loaded message lacks the paid part, so this marker word must be
        // absent.
        assertFalse(a.forumPost.message.contains("铁镐"));
        // The pay control appears only after the page binds, so the test waits for it instead of
        // looking it up at once.
        ForumLogin.until(() -> a.findViewById(R.id.payTextView) != null);
        Ui.tap(a.findViewById(R.id.payTextView));
        // After payment the marker word appears in the message and the pay control goes away; both
        // are awaited, since the update is asynchronous.
        ForumLogin.until(() -> a.forumPost.message.contains("铁镐"));
        ForumLogin.until(() -> a.findViewById(R.id.payTextView) == null);
        // The user's stored balance after this thread's price has been paid.
        assertEquals(1150, server.store.find("users", "uid", 10001).get("gold").getAsInt());
    }

    /** A reply marked anonymous by a user with anonymous cards uses a card and is posted anonymously. */
    @Test
    public void anonymousReplyUsesACard() throws Exception {
        PostDetailActivity_ a = PostDetailActivityTest.open(46072102);
        View input = a.inputFragment.getView();
        Ui.tap(input.findViewById(R.id.commentText));
        ((EditText) input.findViewById(R.id.editText)).setText("悄悄说一句");
        // addMore opens the extra options that hold the anonymous toggle.
        Ui.tap(input.findViewById(R.id.addMore));
        Ui.tap(input.findViewById(R.id.anonymousTextView));
        Ui.tap(input.findViewById(R.id.send));
        // Sending anonymously asks for confirmation before a card is used, and the positive button
        // confirms it.
        ForumLogin.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ForumLogin.until(() -> PostDetailActivityTest.floors(a) == 3);
        // The new floor is item 3, and it must be marked anonymous with 1.
        assertEquals(1, ((PostDetail.ForumPost) a.items.get(3)).anonymous);
        // The user's stored card count after one card has been used.
        assertEquals(1, server.store.find("users", "uid", 10001).get("anonymousCards").getAsInt());
    }

    /** The reply bar's emoji panel shows its pictures. */
    @Test
    public void emojiPanelShowsItsPictures() throws Exception {
        PostDetailActivity_ a = PostDetailActivityTest.open(46072102);
        View input = a.inputFragment.getView();
        Ui.tap(input.findViewById(R.id.commentText));
        Ui.tap(input.findViewById(R.id.emotion));
        ViewPager pager = input.findViewById(R.id.viewPager);
        // Pages and their emoji views exist only after layout, so the wait needs both a page and
        // at least one picture in it.
        ForumLogin.until(() -> pager.getChildCount() > 0 && ((ViewGroup) pager.getChildAt(0)).getChildCount() > 0);
        ImageView first = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        Ui.assertShown(first);
        Bitmap picture = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // Checks that a picture was really drawn: the centre pixel of the bitmap must be fully
        // opaque, with alpha 255.
        assertTrue(picture != null && Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) == 255);

        // the pages hold every emoticon once, in order, the last partial page included
        List<EmotionBean> paged = new ArrayList<>();
        for (List<EmotionBean> page : EmotionUtils.getEmotionPager(0)) {
            paged.addAll(page);
        }
        assertEquals(EmotionUtils.emotionList1, paged);
    }
}
