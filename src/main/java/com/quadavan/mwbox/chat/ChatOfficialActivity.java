/*
 * Official chat room screen: it shows the online count, hosts the message list and an input
 * fragment, and joins the group through the API on open and leaves it on finish. Text is sent with
 * content type 1 and emoji with type 5 through the shared ChatMessageClient, and the same item is
 * posted locally as a ChatMessageEvent. EventBus handlers update the count for this group, hide
 * the input layout and apply posting permission. When permission is granted, a tips view is shown
 * once, remembered in preferences, and hidden after five seconds.
 */
package com.quadavan.mwbox.chat;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.fragment.DetailInputFragment;
import com.duowan.bbs.bbs.fragment.DetailInputFragment_;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.chat.event.ChatHasAuthEvent;
import com.quadavan.mwbox.chat.event.ChatHideInputLayoutEvent;
import com.quadavan.mwbox.chat.event.ChatLineCountEvent;
import com.quadavan.mwbox.chat.event.ChatMessageEvent;
import com.quadavan.mwbox.chat.fragment.ChatOfficialFragment_;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.common.base.ChatApi;
import com.quadavan.mwbox.common.base.ChatApiService;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.chat_official_activity)
public class ChatOfficialActivity extends BaseActivity {

    /**
     * Preference flag recording that the tips view has already been shown.
     */
    private static final String IS_CHAT_SILIAO = "isChatSiliao";
    @ViewById
    TextView title;

    @ViewById
    TextView right;

    @ViewById
    TextView tipsTv;

    @ViewById
    TextView jyTv;


    @Extra
    long groupId;

    @Extra
    String bulletin;

    @Extra
    int lineCount;
    @Extra
    int hasAuth;

    @Bean
    ChatApiService chatApiService;

    @Pref
    UserPrefs_ userPrefs_;

    DetailInputFragment detailInputFragment;

    @ViewById
    FrameLayout fragment_container;

    @AfterViews
    void init(){
        title.setText("官方聊天室");
        right.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.online_count, 0, 0);
        // A count of 0 is shown as 1.
        if(lineCount == 0){
            right.setText("1");
        }else{
            right.setText("" + lineCount);
        }

        updateAuthView();


        // The list fragment is added only when the container is empty, so a recreated activity
        // does not stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ChatOfficialFragment_.builder().groupId(groupId).bulletin(bulletin).build()).commit();
        }
        // The input fragment is built on every init and replaced into input_container; it receives
        // fragment_container as its content view.
        detailInputFragment = DetailInputFragment_.builder().isChat(true).hasAuth(hasAuth).build();
        detailInputFragment.setContentView(fragment_container);
        detailInputFragment.officalLisenter = new DetailInputFragment.ChatOfficalLisenter() {
            @Override
            public void sendText(String msg) {
                // text message
                send(msg,1);
            }

            @Override
            public void sendEmoji(String emoji) {
                // emoji message
                send(emoji,5);
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.input_container, detailInputFragment).commit();

        ((ChatApi) chatApiService.getApi()).joinGroup(groupId).subscribe(new BaseResponseSubscriber<BaseResponse>(){
            @Override
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse.code == 0) {
                    Log.v("chat", "加入官方聊天室成功");
                } else {
                    ToastUtils.showToast("当前人数太多,请稍后在试");
                    // back() calls finish(), so a failed join also sends exitGroup.
                    back();
                }
            }
        });

        StatisticsManager.onEvent(this,"community_chat_official");
    }

    private void send(String msg,int contentType) {
        ChatMessageItem item = new ChatMessageItem();
        item.msg = msg;
        // The group id comes from MwBoxApplication.groupId, not from the groupId extra.
        item.groupId = MwBoxApplication.groupId;
        item.contentType = contentType;
        item.bType = 1;
        item.sendTime = System.currentTimeMillis();
        ChatUser account = new ChatUser();
        account.uid = userPrefs_.id().get();
        account.head = userPrefs_.head().get();
        account.nick = userPrefs_.nick().get();
        account.yyuid = userPrefs_.yyuid().get();
        item.sender = account;

        ChatMessageClient_.getInstance_(this).sendMessageToServer(item);
        // Posting the item locally shows the user's own message without waiting for the server.
        EventBus.getDefault().post(new ChatMessageEvent(item));
    }

    public void onEventMainThread(ChatLineCountEvent event) {
        // Counts for other groups are ignored.
        if(event.groupId == groupId){
            right.setText("" + event.count);
        }
    }

    public void onEventMainThread(ChatHideInputLayoutEvent event){
        if(detailInputFragment != null){
            detailInputFragment.hideInputLayout1();
        }
    }
    public void onEventMainThread(ChatHasAuthEvent event){
        // The field is updated first so updateAuthView and the input fragment see the same value.
        hasAuth = event.hasAuth;
        updateAuthView();
        if(detailInputFragment != null){
            detailInputFragment.hasAuthView(hasAuth);
        }
    }

    private void updateAuthView(){
        // Guards calls that arrive before the views are bound.
        if(jyTv == null) return;
        if(hasAuth == 0){
            jyTv.setVisibility(View.VISIBLE);
        }else{
            jyTv.setVisibility(View.GONE);
            if(!SharedPrefUtils.get(IS_CHAT_SILIAO,false)){
                // The flag is saved before the tips appear, so they show only once for as long as
                // the preference is kept.
                SharedPrefUtils.put(IS_CHAT_SILIAO,true);
                tipsTv.setVisibility(View.VISIBLE);
                tipsGone();
            }else{
                tipsTv.setVisibility(View.GONE);

            }
        }
    }

    @Background(delay = 5000)
    void tipsGone(){
        // The delay runs on a background thread, so the view change is posted to the UI thread,
        // with a null check in case the view is gone.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tipsTv != null){
                    tipsTv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Click
    void back(){
        finish();
    }

    @Click
    void right(){
        // Passes the lineCount extra, not a newer count received through events.
        ChatOnlineActivity_.intent(this).groupId(groupId).bulletin(bulletin).lineCount(lineCount).start();
    }
    @Override
    public void finish() {
        ((ChatApi) chatApiService.getApi()).exitGroup(groupId).subscribe(new NothingSubscriberBase());
        super.finish();
    }
}
