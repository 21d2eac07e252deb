/*
 * Shows a forum's profile screen for the fid extra. After views are bound it requests the forum
 * info and fills in the name, icons, member and post counts, up to five moderators and the follow
 * state. The follow button sends a follow or unfollow request depending on its selected state,
 * changes only on a success message, and posts a ForumFollowEvent. The moderator and post areas
 * open other screens for the same fid, and the toolbar navigation closes this one.
 */
package com.duowan.bbs.bbs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.ForumInfo;
import com.duowan.bbs.bbs.bean.Moderator;
import com.duowan.bbs.bbs.bean.Prestige;
import com.duowan.bbs.bbs.binder.ForumMasterViewBinder;
import com.duowan.bbs.bbs.event.ForumFollowEvent;
import com.duowan.bbs.bbs.response.AttentionActionResponse;
import com.duowan.bbs.bbs.response.ForumInfoVar;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(resName = "bbs_forum_info_activity")
public class ForumInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    TextView nameTextView, followTextView, memberCountTextView, postCountTextView, custom_title_name;

    @ViewById(resName = "toolbar")
    Toolbar toolbar;

    @Bean
    ApiService apiService;

    @ViewById
    SimpleDraweeView avatarDraweeView, backgroundDraweeView, levelDraweeView;

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    LinearLayout forumMasterLayout, postLayout, memberLayout;

    /**
     * Only forwarded to the post list screen; nothing on this screen displays it.
     */
    @Extra
    String forumName;
    /**
     * Forum id used by the info, follow and unfollow requests and passed to both child screens.
     */
    @Extra
    int fid;
    /**
     * Created in onAfterViews before the info request starts, so it exists when the response
     * callback notifies it.
     */
    MultiTypeAdapter multiTypeAdapter;
    /**
     * Backing list shared with the adapter; it is refilled in place, not replaced, so
     * notifyDataSetChanged is enough for the adapter to show new moderators.
     */
    private List<Moderator> items = new ArrayList<>();

    @AfterViews
    void onAfterViews() {
        // Blanks the built-in title so only the custom title view shows text.
        toolbar.setTitle("");
        custom_title_name.setText("版块资料");
        // Registers the activity itself, so a tap on the navigation icon reaches onClick.
        toolbar.setNavigationOnClickListener(this);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 8dp of space to the right of every moderator item and keeps the other
                // default offsets.
                outRect.right = UIUtils.dip2px(8);
            }
        });
        multiTypeAdapter = new MultiTypeAdapter(items);
        // Each Moderator in items is drawn by ForumMasterViewBinder.
        multiTypeAdapter.register(Moderator.class, new ForumMasterViewBinder());
        recyclerView.setAdapter(multiTypeAdapter);
        Subscription s = ((Api) apiService.getApi()).getForumInfo(fid).subscribe(new BaseResponseDataSubscriber<ForumInfoVar>() {
            @Override
            public void onDataResponse(HttpResponse<ForumInfoVar> response) {
                // A server message is shown as a toast, but the data below is still applied.
                if (response.Message != null) {
                    ToastUtils.showToast(response.Message.messagestr);
                }
                ForumInfo forum = response.Variables.forum;
                if (forum != null) {
                    nameTextView.setText(forum.name);
                    avatarDraweeView.setImageURI(forum.forumicon);
                    backgroundDraweeView.setImageURI(forum.forumicon);
                    // The member count shows the forum's attentioncount value.
                    memberCountTextView.setText(String.valueOf(forum.attentioncount));
                    postCountTextView.setText(String.valueOf(forum.posts));
                    // A null or empty moderator list leaves items untouched.
                    if (forum.moderators != null && !forum.moderators.isEmpty()) {

                        // Up to five moderators: 3 show 3, 10 show the first 5.
                        int toIndex = forum.moderators.size() > 5 ? 5 : forum.moderators.size();
                        // subList is a view over forum.moderators, and addAll below copies its
                        // elements into items.
                        List<Moderator> lt = forum.moderators.subList(0, toIndex);

                        // Clearing first keeps items at no more than five entries even if it
                        // already held moderators.
                        items.clear();
                        items.addAll(lt);
                        multiTypeAdapter.notifyDataSetChanged();
                    }
                }

                Prestige prestige = response.Variables.prestige;
                if (prestige != null) {
                    // The selected state records whether the user follows this forum;
                    // followTextView() reads it to choose between unfollow and follow.
                    followTextView.setSelected(prestige.attention_status);
                    followTextView.setText(prestige.attention_status ? "已关注" : "关注");
                    // Loads the level badge and resizes its view to the image, with the screen
                    // width as the target width.
                    FrescoTool.setControllerListener(levelDraweeView, prestige.pbackimg_url,UIUtils.getScreenWidth(ForumInfoActivity.this),true);
                }
            }
        });

        // Hands the request to BaseActivity's addSubscription.
        addSubscription(s);
    }

    /**
     * Click handler bound to followTextView by its method name.
     */
    @Click
    void followTextView() {
        Subscription subscription;
        // Selected means the forum is followed, so a tap unfollows; otherwise it follows. Both
        // calls run on the io scheduler and deliver on the main thread, where the views are
        // changed.
        if (followTextView.isSelected()) {
            subscription = ((Api) apiService.getApi()).cancelAttentionForums("" + fid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                        @Override
                        public void onDataResponse(HttpResponse<BaseEntity> response) {
                            if (response.Message != null) {
                                // The button changes only when messageval equals the success code;
                                // any other message is toasted and the button keeps its state, and
                                // a response with no message toasts a network error.
                                if (response.Message.messageval.equals("cancel_attention_succeed")) {
                                    followTextView.setSelected(false);
                                    followTextView.setText("关注");
                                    // Tells EventBus subscribers that this forum is no longer
                                    // followed, with 0 meaning unfollowed.
                                    EventBus.getDefault().post(new ForumFollowEvent(fid, 0));
                                } else {
                                    ToastUtils.showToast(response.Message.messagestr);
                                }
                            } else {
                                ToastUtils.showToast("网络错误");
                            }

                        }
                    });
        } else {
            subscription = ((Api) apiService.getApi()).attentionForums("" + fid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResponseDataSubscriber<AttentionActionResponse>() {
                        @Override
                        public void onDataResponse(HttpResponse<AttentionActionResponse> response) {
                            if (response.Message != null) {
                                // Same handling as the unfollow branch, keyed on the
                                // attention_succeed code.
                                if (response.Message.messageval.equals("attention_succeed")) {
                                    followTextView.setSelected(true);
                                    followTextView.setText("已关注");
                                    // Posts 1 to signal that the forum is now followed.
                                    EventBus.getDefault().post(new ForumFollowEvent(fid, 1));
                                } else {
                                    ToastUtils.showToast(response.Message.messagestr);
                                }
                            } else {
                                ToastUtils.showToast("网络错误");
                            }

                        }
                    });
        }
        // Whichever request was started is handed to addSubscription.
        addSubscription(subscription);

    }

    @Click
    void forumMasterLayout() {
        // Opens the full moderator list for this forum; the list here shows at most five.
        ModeratorListActivity_.intent(this).fid(fid).start();
    }

    @Click
    void postLayout() {
        // Opens the forum's post list with the fid and the forumName extra.
        ForumActivity_.intent(this).fid(fid).forumName(forumName).start();
    }

    @Override
    public void onClick(View v) {
        // The toolbar navigation is the only view given this listener here, so a click closes the
        // screen.
        finish();
    }
}
