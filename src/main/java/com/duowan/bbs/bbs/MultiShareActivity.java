/*
 * Shows a bottom sheet of menu rows for a forum thread: share targets, reader actions and, for
 * managers, moderation actions, each row a horizontal RecyclerView built in onAfterViews. A share
 * choice stores a Social in the social field and prepares it in handleSocial. poatShare then
 * resolves the cover image on a background thread and posts the share on the UI thread. Platform
 * replies arrive through onActivityResult, onNewIntent, the Weibo onResponse and the WeixinEvent
 * handler, and all of them go to that same social object, whose listener turns them into a
 * ShareEvent on EventBus. Other items call the API, set a result intent for the caller, or open a
 * WebActivity_ with a URL from pareUrl, and then finish the activity.
 */
package com.duowan.bbs.bbs;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareEvent;
import com.duowan.social.Social;
import com.duowan.social.SocialActivity;
import com.duowan.social.Util;
import com.duowan.social.sina.weibo.SWBSocial;
import com.duowan.social.tencent.qq.QqSocial;
import com.duowan.social.tencent.qq.QzoneSocial;
import com.duowan.social.wx.WXSocial;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;

@EActivity(resName = "share_layout")
public class MultiShareActivity extends BaseActivity implements IWeiboHandler.Response,View.OnTouchListener {
    /**
     * Keys of the result intent extras the caller reads after this activity finishes: GO_EDIT
     * carries true, IS_FAVOUR the new favour flag and ORDER_TYPE the new order flag.
     */
    public final static String GO_EDIT = "goEditor";
    public final static String IS_FAVOUR = "isFavour";
    public final static String ORDER_TYPE = "orderType";
    /**
     * Platform chosen by the last share click. onSocialClick sets it, and handleSocial, poatShare,
     * onActivityResult, onNewIntent, onResponse and onEventMainThread all read it, so replies
     * always go to the most recent choice.
     */
    Social social;
    @ViewById
    View rootView;
    @Extra
    ShareBase share;
    @Extra
    int isFavour;
    @Extra
    int orderType;
    @Extra
    boolean isManager;
    @Extra
    boolean banned;
    @Extra
    boolean closed;
    @Extra
    boolean self;
    @Extra
    int tid;
    @Extra
    int pid;
    @Bean
    ApiService apiService;
    @ViewById
    LinearLayout linearLayout;

    @AfterViews
    void onAfterViews() {
        List<MenuItem> shareItems = new ArrayList<MenuItem>();
        shareItems.add(new MenuItem("QQ", R.drawable.share_qq_selector));
        shareItems.add(new MenuItem("QQ空间", R.drawable.share_qzone_selector));
        shareItems.add(new MenuItem("微信好友", R.drawable.share_wechat_selector));
        shareItems.add(new MenuItem("朋友圈", R.drawable.share_wechat_circle_selector));
        shareItems.add(new MenuItem("新浪微博", R.drawable.share_weibo_selector));
        shareItems.add(new MenuItem("复制链接", R.drawable.share_copy_link_selector));
        addRecyclerView(shareItems);

        List<MenuItem> actionItems = new ArrayList<MenuItem>();

        actionItems.add(new MenuItem("收藏", R.drawable.share_favour_selector));
        actionItems.add(new MenuItem("举报", R.drawable.share_report_selector));
        actionItems.add(new MenuItem("倒序查看", R.drawable.share_rank_selector));
        // The edit item is shown to managers and to the author, marked by self.
        if (isManager || self) {
            actionItems.add(new MenuItem("编辑", R.drawable.share_edit_selector));
        }
        addRecyclerView(actionItems);


        if (isManager) {
            List<MenuItem> manageItems = new ArrayList<MenuItem>();
            manageItems.add(new MenuItem("删除", R.drawable.share_delete_selector));
            manageItems.add(new MenuItem("上升", R.drawable.share_up_selector));
            manageItems.add(new MenuItem("下沉", R.drawable.share_down_selector));
            manageItems.add(new MenuItem("置顶", R.drawable.share_top_selector));
            manageItems.add(new MenuItem("屏蔽", R.drawable.share_banned_selector));
            manageItems.add(new MenuItem("警告", R.drawable.share_warn_selector));
            manageItems.add(new MenuItem("高亮", R.drawable.share_height_light_selector));
            manageItems.add(new MenuItem("关闭", R.drawable.share_close_selector));
            addRecyclerView(manageItems);
        }

        rootView.setOnTouchListener(this);
    }

    /**
     * Each call appends one full-width, wrap-height horizontal row to linearLayout, backed by its
     * own adapter over the given list.
     */
    public void addRecyclerView(List<MenuItem> list) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new MyAdapter(list));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(recyclerView, layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        social.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        social.onNewIntent(this, intent);
    }

    /**
     * Codes come from the click handler: 2 QQ, 5 QQ空间, 1 微信好友, 4 朋友圈 and 3 新浪微博. WXSocial gets 0
     * for 微信好友 and 1 for 朋友圈. Any other code leaves the field unchanged.
     */
    void onSocialClick(int socialType) {
        switch (socialType) {
            case 3:
                social = new SWBSocial(this, new SocialActivity.AuthListener() {
                    @Override
                    public void onComplete() {
                        // When Weibo authorisation completes, this waits 1000 ms on the main
                        // thread and then runs handleSocial again with whatever the field then
                        // holds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleSocial(social);
                            }
                        }, 1000);

                    }
                });
                // Only the Weibo target receives the share type from share.
                social.setShareType(share.shareType);
                break;
            case 2:
                social = new QqSocial(this);
                break;
            case 5:
                social = new QzoneSocial(this);
                break;
            case 1:
                social = new WXSocial(this, 0);
                break;
            case 4:
                social = new WXSocial(this, 1);
                break;
            default:
                break;
        }
        // This runs straight away for every target, Weibo included, before any authorisation
        // reply.
        handleSocial(social);
    }

    /**
     * The parameter shadows the field, so the listener below works on the object passed in. A null
     * social does nothing.
     */
    void handleSocial(final Social social) {
        if (social != null) {
            // When onPrepare fails, Util.missClient is told the platform name and neither a
            // listener nor a post follows.
            if (!social.onPrepare(this))
                Util.missClient(MultiShareActivity.this, social.name(this));
            else {
                // The listener is attached before poatShare so that replies from the platform
                // always find it.
                social.setListener(new Social.SocialListener() {
                    @Override
                    public void onError(String errStr) {
                        // ShareEvent codes used here are 1 for error, 0 for success and -1 for
                        // cancel.
                        ShareEvent shareEvent = new ShareEvent(1);
                        callback(shareEvent);
                        ToastUtils.showToast(errStr);
                    }

                    @Override
                    public void onComplete() {
                        if (social != null) {
                            String event = social.event();
                            // The success toast appears only when the platform reports a non-empty
                            // event string. The ShareEvent is sent either way.
                            if (!TextUtils.isEmpty(event)) {
                                ToastUtils.showToast("分享成功");
                            }
                        }

                        ShareEvent shareEvent = new ShareEvent(0);
                        // Only successful events carry the trace from share.
                        shareEvent.trace = share.trace;
                        callback(shareEvent);
                    }

                    @Override
                    public void onCancel() {
                        ShareEvent shareEvent = new ShareEvent(-1);
                        callback(shareEvent);
                        ToastUtils.showToast("取消分享");
                    }
                });

                poatShare();
            }
        }
    }

    @Background
    void poatShare() {
        try {
            if (!TextUtils.isEmpty(share.cover) && share.cover.startsWith("http"))
                share._localImage = social.saveImageHttpUrl(this, share.cover);
            else
                share._localImage = share.cover;
        } catch (Exception e) {
            // After a failed download the error is reported and the post below is skipped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareEvent shareEvent = new ShareEvent(1);
                    callback(shareEvent);
                    ToastUtils.showToast("分享出错了");
                }
            });
            return;
        }
        // postShare is sent back to the UI thread, since it launches the platform's share screen
        // with this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    social.postShare(MultiShareActivity.this, share.title, share.content, share.url, share._localImage);
                } catch (Exception e) {
                    // A failure while posting is reported the same way as a failed download: error
                    // event, then toast.
                    ShareEvent shareEvent = new ShareEvent(1);
                    callback(shareEvent);
                    ToastUtils.showToast("分享出错了");
                }
            }
        });
    }

    /**
     * Looks up the label and icon views once per holder, so binding only sets their contents.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        SimpleDraweeView simpleDraweeView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeView);
        }
    }

    /**
     * One adapter per row, over a list that is never changed after construction.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        List<MenuItem> list;

        public MyAdapter(List<MenuItem> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_menu_item, viewGroup, false);
            return new ViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int i) {
            // item.name is the dispatch key for clicks. Toggle items may show a different label,
            // so each click decides by item.name, while the toggles read holder.textView to learn
            // the current state.
            final MenuItem item = list.get(i);
            holder.textView.setText(item.name);
            holder.simpleDraweeView.setImageResource(item.resId);
            // The 收藏, 倒序查看, 屏蔽 and 关闭 labels show their current state. For example, isFavour 1
            // shows 已收藏 with the icon selected.
            if (item.name.equals("收藏")) {
                holder.textView.setText(isFavour > 0 ? "已收藏" : "收藏");
                holder.simpleDraweeView.setSelected(isFavour > 0);
            }
            if (item.name.equals("倒序查看")) {
                holder.textView.setText(orderType > 0 ? "顺序查看" : "倒序查看");
                holder.simpleDraweeView.setSelected(orderType > 0);
            }
            if (item.name.equals("屏蔽")) {
                holder.textView.setText(banned ? "解除" : "屏蔽");
                holder.simpleDraweeView.setSelected(banned);
            }
            if (item.name.equals("关闭")) {
                holder.textView.setText(closed ? "打开" : "关闭");
                holder.simpleDraweeView.setSelected(closed);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share items return here and skip finish below. The sheet stays open until
                    // callback closes it or the user dismisses it.
                    if (item.name.equals("QQ")) {
                        onSocialClick(2);
                        return;
                    } else if (item.name.equals("QQ空间")) {
                        onSocialClick(5);
                        return;
                    } else if (item.name.equals("微信好友")) {
                        onSocialClick(1);
                        return;
                    } else if (item.name.equals("朋友圈")) {
                        onSocialClick(4);
                        return;
                    } else if (item.name.equals("新浪微博")) {
                        onSocialClick(3);
                        return;
                    } else if (item.name.equals("复制链接")) {
                        // With an empty url nothing is copied and no toast shows, yet the sheet
                        // still closes.
                        if (!TextUtils.isEmpty(share.url)) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(MultiShareActivity.this.CLIPBOARD_SERVICE);
                            cmb.setText(share.url);
                            ToastUtils.showToast("复制成功");
                        }
                    } else if (item.name.equals("收藏")) {
                        // Example: isFavour 0 shows 收藏, so a click sets isFavour to 1, calls
                        // favorThread, relabels to 已收藏 and returns IS_FAVOUR 1. The API responses
                        // are not waited on.
                        if (holder.textView.getText().equals("收藏")) {
                            isFavour = 1;
                            apiService.getApi().favorThread(tid, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                @Override
                                public void onDataResponse(HttpResponse<BaseEntity> baseEntityHttpResponse) {

                                }
                            });
                        } else {
                            isFavour = 0;
                            apiService.getApi().cancenfavorThread(tid, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                @Override
                                public void onDataResponse(HttpResponse<BaseEntity> baseEntityHttpResponse) {

                                }
                            });
                        }
                        holder.textView.setText(isFavour > 0 ? "已收藏" : "收藏");
                        holder.simpleDraweeView.setSelected(isFavour > 0);
                        // The result intent carries only the key for this action, and finish
                        // follows at once.
                        Intent intent = new Intent();
                        intent.putExtra(IS_FAVOUR, isFavour);
                        MultiShareActivity.this.setResult(RESULT_OK, intent);
                    } else if (item.name.equals("举报")) {
                        // The toast appears before the request completes. The subscription is
                        // handed to addSubscription, and the first report argument is an empty
                        // string.
                        ToastUtils.showToast("已举报");
                        Subscription s = apiService.getApi().report("", tid, pid, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                            @Override
                            public void onDataResponse(HttpResponse<BaseEntity> baseEntityHttpResponse) {

                            }
                        });
                        addSubscription(s);
                    } else if (item.name.equals("倒序查看")) {
                        // The displayed label decides the direction. 倒序查看 switches to reverse
                        // order (1), and any other label switches back to 0.
                        if (holder.textView.getText().equals("倒序查看"))
                            orderType = 1;
                        else
                            orderType = 0;
                        holder.textView.setText(orderType > 0 ? "顺序查看" : "倒序查看");
                        holder.simpleDraweeView.setSelected(orderType > 0);
                        Intent intent = new Intent();
                        intent.putExtra(ORDER_TYPE, orderType);
                        MultiShareActivity.this.setResult(RESULT_OK, intent);
                    } else if (item.name.equals("编辑")) {
                        // Editing itself is left to the caller, which sees GO_EDIT true in the
                        // result.
                        Intent intent = new Intent();
                        intent.putExtra(GO_EDIT, true);
                        MultiShareActivity.this.setResult(RESULT_OK, intent);
                    } else if (item.name.equals("删除")) {
                        // Delete, bump, sink, ban and warn links carry both tid and pid through
                        // the three-argument pareUrl.
                        String url = pareUrl(
                                "https://forum.example/m/index.html?page=bbs-delete&type=delete&first=1",
                                tid, pid
                        );
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("上升")) {
                        String url = pareUrl("https://forum.example/m/index.html?page=bbs-delete&type=bump",
                                tid, pid);
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("下沉")) {
                        String url = pareUrl("https://forum.example/m/index.html?page=bbs-delete&type=down",
                                tid, pid);
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("置顶")) {
                        // 置顶 and 高亮 use the two-argument pareUrl, so their links carry no post id.
                        String url = pareUrl("https://forum.example/m/index.html?page=bbs-top",
                                tid);
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("高亮")) {
                        String url = pareUrl("https://forum.example/m/index.html?page=bbs-highLight",
                                tid);
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("屏蔽")) {
                        String url;
                        // The type parameter follows banned, and the page title is the shown
                        // label, 解除 or 屏蔽.
                        if (banned)
                            url = pareUrl(
                                    "https://forum.example/m/index.html?page=bbs-delete&type=unbanpost",
                                    tid, pid);
                        else
                            url = pareUrl(
                                    "https://forum.example/m/index.html?page=bbs-delete&type=banpost",
                                    tid, pid);
                        WebActivity_.intent(MultiShareActivity.this).title(holder.textView.getText().toString()).url(url).start();
                    } else if (item.name.equals("警告")) {
                        String url = pareUrl(
                                "https://forum.example/m/index.html?page=bbs-report",
                                tid, pid);
                        WebActivity_.intent(MultiShareActivity.this).title(item.name).url(url).start();
                    } else if (item.name.equals("关闭")) {
                        String url;
                        // The type parameter follows closed, and the page title is the shown
                        // label, 打开 or 关闭.
                        if (closed)
                            url = pareUrl(
                                    "https://forum.example/m/index.html?page=bbs-top&type=open",
                                    tid, pid);
                        else
                            url = pareUrl(
                                    "https://forum.example/m/index.html?page=bbs-top&type=close",
                                    tid, pid);
                        WebActivity_.intent(MultiShareActivity.this).title(holder.textView.getText().toString()).url(url).start();
                    }
                    // Every item other than the share targets, including "复制链接" with an empty url,
                    // closes the sheet after its action, so any setResult above must come before this.
                    MultiShareActivity.this.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Label and drawable of one menu entry. The label is also the click dispatch key, so renaming
     * a label in onAfterViews requires the same change in onClick.
     */
    private class MenuItem {
        String name;
        int resId;

        public MenuItem(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }

    /**
     * Every share outcome is posted on the default EventBus for other listeners. The sheet closes
     * only when share.socialType is above zero, and otherwise stays open for another choice.
     */
    void callback(final ShareEvent shareEvent) {
        EventBus.getDefault().post(shareEvent);
        if (share.socialType > 0) {
            onBackPressed();
        }
    }

    @Click
    void outsideV() {
         cancelTxt();
    }

    @Click
    void cancelTxt() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissProgressDialog();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:

                    social.onComplete();
                    break;
                case 1:
                    social.onCancel();
                    break;
                case 2:
                    if (!TextUtils.isEmpty(baseResp.errMsg)) {
                        social.onError(baseResp.errMsg);
                    } else {
                        social.onError("错误码：2");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EventBus delivers this on the main thread by its method-name convention. Code 0 completes
     * and -2 cancels. Every other code, -4 and -6 included, reports an error whose text ends with
     * the code, e.g. "(-4)".
     */
    public void onEventMainThread(WeixinEvent event) {
        String errStr = String.format("微信授权失败!(%d)", event.code);
        if (event.code == 0) {
            social.onComplete();
        } else if (event.code == -2) {
            social.onCancel();
        } else if (event.code == -4) {
            social.onError(errStr);
        } else if (event.code == -6) {
            social.onError(errStr);
        } else {
            social.onError(errStr);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            result = true;
        }
        return result;
    }
    /**
     * The host must already hold a query string, since parameters are appended with "&". Example:
     * host H, tid 7, pid 9 gives "H&tid=7&topiclist=9&formhash=" followed by the current form
     * hash.
     */
    public static String pareUrl(String host, int tid ,int pid) {
       return host + "&tid=" + tid + "&topiclist=" + pid +  "&formhash=" + NetworkUtils.getFormHash();
    }
    /**
     * Same as above without topiclist. Example: host H and tid 7 give "H&tid=7&formhash=" plus the
     * hash.
     */
    public static String pareUrl(String host, int tid) {
        return host + "&tid=" + tid + "&formhash=" + NetworkUtils.getFormHash();
    }
}
