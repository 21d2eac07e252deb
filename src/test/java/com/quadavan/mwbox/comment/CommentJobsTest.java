/*
 * Exercises the comment screens against a StubServer: each test opens CommentActivity_ or a
 * comment-writing activity with Robolectric, follows the intents they start with open, and checks
 * both what the screens show and what landed in server.store. Screens are read through texts,
 * which lays the decor view out at 1080×4000 so rows below the fold get bound, then lets the
 * window lay out at its own size again; findText, row, text and boxes all build on it. Pictures
 * are real JPEG files written by picture and served to the album by the MediaStore provider under
 * the "media" authority, and gallery results are caught on EventBus by PicEvents.
 */
package com.quadavan.mwbox.comment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.comment.activity.CreateNoteCommentActivity_;
import com.quadavan.mwbox.comment.activity.CreateVideoCommentActivity_;
import com.quadavan.mwbox.comment.db.DraftDbUtils;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.event.SelectPicEvent;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.gallery.FolderItem;
import com.quadavan.mwbox.gallery.UpdatePicEvent;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quadavan.mwbox.Stubs.waitUntil;
import static com.quadavan.mwbox.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments of a map, video or news item: their jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    // the news item's "more comments" opens the list of its comments with their replies
    @Test
    public void readsTheCommentsOfAnItem() throws Exception {
        // Item 1 as a map; commentList has already waited for the seeded top comment, and the
        // second check finds a reply shown under a comment.
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        assertTrue(texts(list).contains("求一个攻略"));
        assertTrue(texts(list).contains("多试几次就好啦"));
    }

    // "write a comment" under the list, with a picture chosen in the album: uploaded, stored and listed
    @Test
    public void writesACommentWithAPicture() throws Exception {
        // Writing needs a signed-in user; picture files must exist before the album queries
        // MediaStore.
        login(10001);
        mediaStoreWith(picture("a.jpg"));
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        tap(list.findViewById(R.id.editText));
        // Tapping the list's input box starts the writing screen, which open then runs.
        Activity write = open(shadowOf(list).getNextStartedActivity());
        tap(write.findViewById(R.id.picIv));
        Activity album = open(shadowOf(write).getNextStartedActivity());
        // Album rows come from the MediaStore query and may bind after setup, so the checkbox is
        // awaited.
        waitUntil(() -> album.findViewById(R.id.selectCb) != null);
        ((CheckBox) album.findViewById(R.id.selectCb)).setChecked(true);
        tap(album.findViewById(R.id.submitTxt));
        // Submitting in the album hands the one checked picture back to the writing screen, whose
        // counter reads one.
        assertEquals("1张", text(write, R.id.picCntTv));

        ((EditText) write.findViewById(R.id.inputEt)).setText("空岛好难");
        tap(write.findViewById(R.id.submitTv));
        waitUntil(() -> texts(list).contains("空岛好难"));
        JsonObject cm = server.store.findStr("comments", "content", "空岛好难");
        // bid 1 ties the stored comment to the item, and the picture's upload URL is stored under
        // extend.pics.
        assertEquals(1, Store.lng(cm, "bid"));
        String url = cm.getAsJsonObject("extend").getAsJsonArray("pics").get(0).getAsString();
        assertTrue(url.startsWith("http://img.example/upload/"));
    }

    // a comment written on a note is stored under that note
    @Test
    public void commentsOnANote() throws Exception {
        login(10001);
        Activity write = open(CreateNoteCommentActivity_.intent(app).noteId(2).get());
        ((EditText) write.findViewById(R.id.inputEt)).setText("笔记不错");
        tap(write.findViewById(R.id.submitTv));
        waitUntil(() -> server.store.findStr("comments", "content", "笔记不错") != null);
        // The note id 2 passed in the intent becomes the stored comment's bid.
        assertEquals(2, Store.lng(server.store.findStr("comments", "content", "笔记不错"), "bid"));
    }

    // tapping a comment in the list replies to its author
    @Test
    public void repliesToAComment() throws Exception {
        login(10001);
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        // The whole row is tapped, so the reply targets that comment's author rather than one of
        // its replies.
        tap(row(list, "求一个攻略"));
        Activity reply = open(shadowOf(list).getNextStartedActivity());
        ((EditText) reply.findViewById(R.id.inputEt)).setText("攻略在论坛");
        tap(reply.findViewById(R.id.submitTv));
        waitUntil(() -> server.store.findStr("replies", "content", "攻略在论坛") != null);
        JsonObject r = server.store.findStr("replies", "content", "攻略在论坛");
        // Comment 2 and its author 10004 end up as the reply's comment and reply target.
        assertEquals(2, Store.lng(r, "_commentId"));
        assertEquals(10004, Store.lng(r, "replyUid"));
    }

    // "more replies" under a comment opens its detail with every reply
    @Test
    public void showsACommentWithAllItsReplies() throws Exception {
        // Four replies added to comment 1 before the list loads, numbered 2 to 5 next to the
        // seeded one.
        for (int i = 2; i <= 5; i++) {
            addReply(1, "第" + i + "条回复");
        }
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        // The list shows only part of a comment's replies, so the fifth is absent until the detail
        // screen opens.
        assertFalse(texts(list).contains("第5条回复"));
        tap(row(list, "更多2条点评"));
        Activity detail = open(shadowOf(list).getNextStartedActivity());
        waitUntil(() -> texts(detail).contains("第5条回复"));
        // Five replies in all: the seeded one plus the four added.
        assertEquals("5", text(detail, R.id.commentCount));
    }

    // the heart likes a comment once; a second tap takes the like back
    @Test
    public void likesAComment() throws Exception {
        // User 10003 likes comment 1, taking its stored zanCount from 5 to 6.
        login(10003);
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        TextView heart = (TextView) row(list, "这个地图太难了，玩了三遍才过！").findViewById(R.id.zanTxt);
        tap(heart);
        waitUntil(() -> Store.lng(server.store.find("comments", "id", 1), "zanCount") == 6);
        // The second tap waits until the heart is enabled again, so it counts as an unlike and not
        // a dropped tap.
        waitUntil(() -> heart.isEnabled());
        assertEquals("6", heart.getText().toString());
        tap(heart);
        waitUntil(() -> Store.lng(server.store.find("comments", "id", 1), "zanCount") == 5);
    }

    // a comment's picture opens full screen, page by page; a long press saves it
    @Test
    public void viewsACommentsPicturesFullScreen() throws Exception {
        // Comment 2 gets two pictures before the list loads, so the first picIv found belongs to
        // it.
        server.store.find("comments", "id", 2).getAsJsonObject("extend")
                .add("pics", new Gson().toJsonTree(Arrays.asList("http://img.example/c/1.png", "http://img.example/c/2.png")));
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        tap(list.findViewById(R.id.picIv));
        Activity gallery = open(shadowOf(list).getNextStartedActivity());
        assertEquals("1 / 2", text(gallery, R.id.pageTv));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
        // Moving the pager to its second page updates the page counter from "1 / 2" to "2 / 2".
        pager.setCurrentItem(1);
        assertEquals("2 / 2", text(gallery, R.id.pageTv));

        File dir = PathManager.getSavePicDir();
        int before = dir.list().length;
        View picture = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the one on screen is the child whose left edge equals the
            // pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                picture = pager.getChildAt(i).findViewById(R.id.photo_view);
            }
        }
        Ui.assertShown(picture);
        picture.performLongClick();
        // The long press opens a dialog; its gallery_tv entry saves the picture into the save
        // directory.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gallery_tv));
        waitUntil(() -> dir.list().length == before + 1);
    }

    // the viewer's delete and save, as a picture list that may be edited opens it
    @Test
    public void galleryDeletesAndSaves() throws Exception {
        PicEvents events = new PicEvents();
        EventBus.getDefault().register(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Three URLs opened at index 2, so the viewer starts on the third page; the three flags
        // are passed as true.
        CommentApi.getInstance().openNotePic(host, new MutilPic(new ArrayList<>(Arrays.asList(
                "http://img.example/m/1.png", "http://img.example/m/2.png", "http://img.example/m/3.png")), 2), true, true, true);
        Activity gallery = open(shadowOf(host).getNextStartedActivity());
        assertEquals("3 / 3", text(gallery, R.id.pageTv));
        tap(gallery.findViewById(R.id.btn_del));
        // Deleting the shown picture posts the two left, caught by PicEvents.
        assertEquals(Arrays.asList("http://img.example/m/1.png", "http://img.example/m/2.png"), events.last);
        EventBus.getDefault().unregister(events);

        File dir = PathManager.getSavePicDir();
        int before = dir.list().length;
        tap(gallery.findViewById(R.id.btn_download));
        // String.valueOf turns a null, when no toast has been shown yet, into "null" instead of
        // throwing.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存在"));
        assertEquals(before + 1, dir.list().length);
    }

    // a draft is kept when the screen closes unsent and comes back next time; posting clears it
    @Test
    public void keepsTheDraftOfAnUnsentComment() throws Exception {
        login(10001);
        ActivityController<CreateVideoCommentActivity_> first = writeComment(3);
        ((EditText) first.get().findViewById(R.id.inputEt)).setText("写了一半");
        // Closing without sending is what saves the draft for map 3.
        first.pause().stop().destroy();
        ActivityController<CreateVideoCommentActivity_> again = writeComment(3);
        CreateVideoCommentActivity_ second = again.get();
        assertEquals("写了一半", text(second, R.id.inputEt));
        // A restored draft enables the submit button without any typing.
        assertTrue(second.findViewById(R.id.submitTv).isEnabled());
        tap(second.findViewById(R.id.submitTv));
        waitUntil(() -> second.isFinishing());
        again.pause().stop().destroy();
        // Posting removed the draft: getDraft for map 3 now returns null.
        assertEquals(null, new DraftDbUtils(app).getDraft(3, 1));
    }

    // at most 6 pictures: the album offers what is left, and a batch over the limit is refused
    @Test
    public void limitsACommentToSixPictures() throws Exception {
        login(10001);
        mediaStoreWith(picture("a.jpg"), picture("b.jpg"));
        CreateVideoCommentActivity_ write = writeComment(2).get();
        // Five picture paths posted as if chosen earlier, leaving room for one more of the six
        // allowed.
        SelectPicEvent five = new SelectPicEvent();
        for (int i = 0; i < 5; i++) {
            five.uris.add(picture("p" + i + ".jpg").getPath());
        }
        EventBus.getDefault().post(five);
        tap(write.findViewById(R.id.picIv));
        Activity album = open(shadowOf(write).getNextStartedActivity());
        waitUntil(() -> boxes(album).size() == 2);
        boxes(album).get(0).setChecked(true);
        boxes(album).get(1).setChecked(true);
        // With one slot left, the second check is undone and a toast names the limit.
        assertFalse(boxes(album).get(1).isChecked());
        assertEquals("最多只能选中1张", ShadowToast.getTextOfLatestToast());
        tap(album.findViewById(R.id.submitTxt));
        assertEquals("6张", text(write, R.id.picCntTv));
        EventBus.getDefault().post(five);
        // A further batch of five would exceed six and is refused, so the count stays at 6.
        assertEquals("6张", text(write, R.id.picCntTv));
    }

    // the album's folder list narrows the pictures to one folder
    @Test
    public void albumShowsOneFolder() throws Exception {
        login(10001);
        // The folder must exist before picture writes into it, as FileOutputStream does not create
        // directories.
        new File(app.getExternalFilesDir(null), "shots").mkdirs();
        mediaStoreWith(picture("a.jpg"), picture("shots/b.jpg"));
        CreateVideoCommentActivity_ write = writeComment(2).get();
        tap(write.findViewById(R.id.picIv));
        Activity album = open(shadowOf(write).getNextStartedActivity());
        waitUntil(() -> boxes(album).size() == 2);
        tap(album.findViewById(R.id.titleTxt));
        // Tapping the title opens a popup whose content is the folder ListView.
        ListView folders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < folders.getCount(); i++) {
            if ("shots".equals(((FolderItem) folders.getItemAtPosition(i)).dirName)) {
                // performItemClick runs the list's item listener for the "shots" folder without a
                // row view.
                folders.performItemClick(null, i, i);
            }
        }
        waitUntil(() -> boxes(album).size() == 1);
        assertEquals("shots", text(album, R.id.titleTxt));
    }

    // replying to one's own reply goes to the comment itself, with no reply target
    @Test
    public void aReplyToOneselfGoesToTheComment() throws Exception {
        login(10001);
        Activity list = commentList(1, CommentApi.MAP_COMMENT_TYPE);
        // The tapped reply is one written by 10001, the signed-in user.
        tap(findText(list, "多试几次就好啦"));
        Activity reply = open(shadowOf(list).getNextStartedActivity());
        // The hint names no one, since the reply goes to the comment itself.
        assertEquals("回复", ((EditText) reply.findViewById(R.id.inputEt)).getHint().toString());
        ((EditText) reply.findViewById(R.id.inputEt)).setText("补充一下");
        tap(reply.findViewById(R.id.submitTv));
        waitUntil(() -> server.store.findStr("replies", "content", "补充一下") != null);
        JsonObject r = server.store.findStr("replies", "content", "补充一下");
        assertEquals(1, Store.lng(r, "_commentId"));
        // replyUid 0 means no reply target.
        assertEquals(0, Store.lng(r, "replyUid"));
    }

    // ---------- helpers ----------

    /** Signs in as a seeded user, as UserApi.saveUserPrefs leaves the prefs. */
    private void login(long uid) {
        JsonObject u = server.store.find("users", "uid", uid);
        // Writes id, guest flag, nick and token from the seeded user, then refreshPrefs makes
        // UserApi read them back.
        new UserPrefs_(app).edit().id().put(uid).guest().put(0).nick().put(Store.str(u, "nick"))
                .token().put(Store.str(u, "token")).apply();
        UserApi.refreshPrefs();
    }

    private Activity commentList(long bid, int type) throws Exception {
        // count(2) is passed in the intent along with the item id and type.
        Activity list = Robolectric.buildActivity(CommentActivity_.class,
                CommentActivity_.intent(app).bid(bid).type(type).count(2).get()).setup().get();
        waitUntil(() -> texts(list).contains("这个地图太难了，玩了三遍才过！"));
        return list;
    }

    private ActivityController<CreateVideoCommentActivity_> writeComment(long mapId) {
        return Robolectric.buildActivity(CreateVideoCommentActivity_.class, CreateVideoCommentActivity_.intent(app)
                .bid(mapId).type(CommentApi.MAP_COMMENT_TYPE).videoTitle("地图").get()).setup();
    }

    /** Starts the screen the program asked for. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // Laying the new screen out once binds its list rows before the test reads or taps them.
        texts(a);
        return a;
    }

    private void addReply(long commentId, String content) {
        JsonObject r = new JsonObject();
        r.addProperty("_commentId", commentId);
        r.addProperty("uid", 10002);
        r.addProperty("content", content);
        r.addProperty("createTime", System.currentTimeMillis());
        server.store.add("replies", "id", r);
    }

    /** Lays the screen out (binding list rows) and gives every text shown. */
    private static List<String> texts(Activity a) {
        // Idle first, so work posted to the main thread (loaded data, adapter updates) is on
        // screen before reading.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        // back to the window's own size, so that a tap reaches only what the screen shows
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    private static View collect(View v, List<String> out, String wanted) {
        // isShown also requires every ancestor to be visible, so hidden rows add nothing.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
            // The first match ends the walk, leaving out with only the texts met so far.
            if (((TextView) v).getText().toString().equals(wanted)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = collect(((ViewGroup) v).getChildAt(i), out, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(Activity a, String text) {
        texts(a);
        // A throwaway list: only the matching view is wanted here.
        View v = collect(a.getWindow().getDecorView(), new ArrayList<>(), text);
        assertTrue(text, v != null);
        return v;
    }

    /** The list row that shows text. */
    private static View row(Activity a, String text) {
        View v = findText(a, text);
        // Walks up from the text to the row view directly under the RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(Activity a, int id) {
        texts(a);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<CheckBox> boxes(Activity album) {
        texts(album);
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recyclerView);
        List<CheckBox> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without a selectCb are skipped, so the count is only of picture cells
            // bound.
            CheckBox box = (CheckBox) grid.getChildAt(i).findViewById(R.id.selectCb);
            if (box != null) {
                out.add(box);
            }
        }
        return out;
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 64×48 bitmap written as a JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void mediaStoreWith(File... pictures) {
        // The static list is set before the provider is registered, and every query reads it.
        MediaStore.pictures = pictures;
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    /** Stands in for the device's media store: the JPEG pictures given (of one folder when asked), one page. */
    public static class MediaStore extends ContentProvider {
        static File[] pictures = new File[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only the first page has rows: a sortOrder whose offset starts with 1–9 (for example
            // "offset 10") gives an empty cursor, while "offset 0" or no sortOrder goes through
            // the files.
            for (int i = 0; sortOrder == null || !sortOrder.matches(".*offset [1-9].*"); i++) {
                if (i >= pictures.length) {
                    break;
                }
                // A folder query ("_data like" with args[0] such as ".../shots%") keeps only paths
                // starting with that prefix once the % is removed.
                if (selection.startsWith("_data like") && !pictures[i].getPath().startsWith(args[0].replace("%", ""))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    // _data gives the path and mime_type the JPEG type; every other column gets i
                    // + 1 as a long, so ids run 1, 2, 3.
                    row[k] = projection[k].equals("_data") ? pictures[i].getPath()
                            : projection[k].equals("mime_type") ? "image/jpeg" : (Object) (long) (i + 1);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The picture lists the gallery hands back. */
    public static class PicEvents {
        List<String> last;

        public void onEvent(UpdatePicEvent event) {
            // A copy, so later changes to the event's list do not alter what the test checks.
            last = new ArrayList<>(event.picList);
        }
    }
}
