/*
 * Runs the reply bar under a post detail screen or a chat. It switches between a page-number row
 * and an input row, and uses an EmotionKeyboard to host an emoji pager and a picture panel. For
 * post replies, send() may first check whether the user can post anonymously. uploadPic() then
 * compresses and uploads the chosen images one after another and collects their attachment ids,
 * and publish() posts the comment with those ids, tid, the quoted pid (repquote) and the anonymous
 * flag. In chat mode (isChat), text and emoji go to the ChatOfficalLisenter instead, gated by
 * hasAuth, a 3-second spacing, a duplicate check and, outside private chats, a 5-second countdown
 * on the send button. The host passes its content view through setContentView so onAfterViews can
 * bind it, and is cast to BaseActivity, or to PostDetailActivity for paging and after a successful
 * reply.
 */
package com.duowan.bbs.bbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.AtFriendActivity_;
import com.duowan.bbs.bbs.EmotionAdapter;
import com.duowan.bbs.bbs.PostDetailActivity;
import com.duowan.bbs.bbs.bean.AddPic;
import com.duowan.bbs.bbs.binder.AddPicViewBinder;
import com.duowan.bbs.bbs.binder.SelectedPicViewBinder;
import com.duowan.bbs.bbs.event.QuoteEvent;
import com.duowan.bbs.bbs.response.AnonymousVar;
import com.duowan.bbs.bbs.response.FileResponse;
import com.duowan.bbs.bbs.response.PublishThreadVar;
import com.duowan.bbs.bbs.util.ImageZip;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.gifemoji.EmotionBean;
import com.duowan.bbs.common.gifemoji.EmotionKeyboard;
import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.duowan.bbs.common.util.KeyboardChangeListener;
import com.duowan.bbs.common.widget.ScaleCircleNavigator;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.selectpic.SelectPicActivity;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.duowan.bbs.user.UserRenwuManager;
import com.duowan.bbs.user.db.GetFriendVar;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EFragment(resName = "post_detail_input_fragment")
public class DetailInputFragment extends BaseFragment
        implements EmotionAdapter.OnItemClickListener, ViewPager.OnPageChangeListener,
        EmotionAdapter.OnDeleteListener, KeyboardChangeListener.KeyBoardListener {

    /**
     * Panel shown when the addMore button is toggled through the EmotionKeyboard binding; it holds
     * the picture, at-friend and anonymous options.
     */
    @ViewById
    View addMoreLayout;
    @ViewById
    View addPicLayout;
    /**
     * Container handed to EmotionKeyboard as the area where the emoji and add-more panels appear
     * in place of the soft keyboard.
     */
    @ViewById
    FrameLayout container;
    @ViewById
    public ImageView addMore;
    @ViewById
    ImageView emotion;
    @ViewById
    View emotionLayout;
    @ViewById
    ViewPager viewPager;
    @ViewById
    MagicIndicator indicator;
    @ViewById
    EditText editText;
    @ViewById
    TextView send;
    @ViewById
    LinearLayout inputLayout;
    /**
     * Shown in turn with inputLayout: the code hides one whenever it shows the other.
     */
    @ViewById
    LinearLayout pageLayout;
    @ViewById
    TextView pageText;
    @ViewById
    TextView picCountTextView;
    @ViewById
    RecyclerView picRecyclerView;
    /**
     * Its selected state is the anonymous flag; publish reads it as 1 or 0.
     */
    @ViewById
    TextView anonymousTextView;
    @ViewById
    FrameLayout postLayout;

    @Bean
    ApiService apiService;

    /**
     * A value of 0 blocks chat sends (text and emoji) with a toast; hasAuthView lets the host
     * change it after creation.
     */
    @FragmentArg
    int hasAuth;

    /**
     * In chat mode this picks which blocked-sender message is shown, and it turns off the send
     * countdown when true.
     */
    @FragmentArg
    boolean isPrivate = false;
    /**
     * Thread id sent with every new comment.
     */
    @FragmentArg
    int tid;
    /**
     * Chat mode: input row always visible, no picture panel, 140-character limit, and sends go to
     * officalLisenter instead of the comment API.
     */
    @FragmentArg
    boolean isChat;
    private EmotionKeyboard emotionKeyboard;

    InputMethodManager inputMethodManager;

    View contentView;
    /**
     * Time of the last chat send in milliseconds; another send is allowed only when the clock is
     * past currentTime + TIME_SPACE, e.g. sent at 10,000 means the next is allowed after 13,000.
     */
    private long currentTime;
    private static final int TIME_SPACE = 3000;
    /**
     * Stays null until the first updateImageList call, which uses it as the flag to build the
     * RecyclerView setup once.
     */
    MultiTypeAdapter picAdapter;
    Badge picBadge;

    /**
     * Backing list for picAdapter: the selected ImageItems, followed by the addPic tile while
     * there are fewer than 10 entries.
     */
    List<Object> picList = new ArrayList<>();
    AddPic addPic = new AddPic();
    /**
     * Images picked for the reply; replaced as a whole by the picker result, and its order is the
     * upload order that attachIds follow.
     */
    ArrayList<ImageItem> imageList = new ArrayList<>();

    /**
     * Runs after view injection, so contentView must already be set through setContentView for the
     * keyboard helper to bind to it.
     */
    @AfterViews
    public void onAfterViews() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionKeyboard = EmotionKeyboard.with(getActivity())
                .setInputContainer(container)
                .bindToContent(contentView)
                .bindToEditText(editText)
                .bindToInputButton(addMore, addMoreLayout)
                .bindToInputButton(emotion, emotionLayout)
                .build();
        // If page 0 of the emoji set is null, no adapter or indicator is set up, so the pager
        // stays empty and the page callbacks never fire.
        List<List<EmotionBean>> list = EmotionUtils.getEmotionPager(0);
        if (list != null) {
            EmotionAdapter adapter = new EmotionAdapter(list);
            adapter.setItemClickListener(this);
            adapter.setOnDeleteListener(this);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);

            ScaleCircleNavigator navigator = new ScaleCircleNavigator(getContext());
            navigator.setCircleCount(list.size());
            navigator.setNormalCircleColor(0xFF878787);
            navigator.setSelectedCircleColor(0xFFAA8951);
            indicator.setNavigator(navigator);
        }
        // Registers this fragment for soft-keyboard show and hide events, which arrive in
        // onKeyboardChange.
        new KeyboardChangeListener(getActivity()).setKeyBoardListener(this);

        // Chat mode opens the input row at once, hides the add-more button, widens the left margin
        // to 12dp and caps text at 140 characters.
        if (isChat) {
            showInput();
            addMore.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            linearParams.leftMargin = UIUtils.dip2px(12);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
            editText.setHint("");
        }

    }

    public void hasAuthView(int anInt) {
        hasAuth = anInt;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    /**
     * Pid of the post being quoted; 0 means no quote, and onKeyboardChange resets it to 0 when the
     * input closes.
     */
    int repquote;

    /**
     * Handles a QuoteEvent: stores the quoted post's pid so the next publish sends it as repquote,
     * then shows the input row and asks for the soft keyboard.
     */
    public void onEventMainThread(QuoteEvent event) {
        // 引用
        editText.setHint("引用 " + event.name);
        repquote = event.pid;

        pageLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * Seconds left on the chat send countdown; the handler puts it back to 5 when it reaches 0.
     */
    private int secondTime = 5;

    /**
     * Disables send and emoji, shows "5s", and starts a Timer that first fires after 1 s and then
     * every second, counting 5, 4, … 0. The timer thread only decrements the counter and posts
     * message 0, because the views must be updated on the handler's thread. A new Timer is made
     * only when none is running.
     */
    private void startTime() {
        send.setEnabled(false);
        emotion.setEnabled(false);
        send.setText(String.format("%ds", secondTime));
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    secondTime--;
                    mHandler.sendEmptyMessage(0);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment; it applies each
     * countdown tick to the send button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                send.setText(String.format("%ds", secondTime));
                // At 0 the countdown stops: the timer is cancelled and cleared so startTime can
                // create a new one, the label goes back to "发送", and the buttons are enabled
                // again.
                if (secondTime <= 0) {
                    timer.cancel();
                    timer = null;
                    send.setText("发送");
                    send.setEnabled(true);
                    emotion.setEnabled(true);
                    secondTime = 5;
                }
            }
        }
    };
    /**
     * Last chat content sent, shared by text and emoji sends; sending the same string again is
     * rejected with a toast.
     */
    private String preContent = "";


    /**
     * In chat mode this checks, in order, non-blank text, hasAuth, a non-null listener, the
     * 3-second spacing and a repeat of the last message, and only then hands the text to
     * officalLisenter and clears the box. In post mode it goes through the anonymous check or
     * straight to uploadPic.
     */
    @Click
    public void send() {
        if (isChat) {
            if (contentNotNull()) {
                if (hasAuth == 0) {
                    if (!isPrivate) {
                        ToastUtils.showToast("您已经被管理员禁言，有问题联系盒小二");
                    } else {
                        ToastUtils.showToast("您已经屏蔽对方，无法再发送消息");
                    }
                } else if (officalLisenter != null) {
                    if (System.currentTimeMillis() > currentTime + TIME_SPACE) {
                        String content = editText.getText().toString();
                        if (preContent.equals(content)) {
                            ToastUtils.showToast("请勿发送重复消息");
                        } else {
                            preContent = content;
                            currentTime = System.currentTimeMillis();
                            officalLisenter.sendText(content);
                            editText.setText("");
                            // Only non-private chats run the 5-second send countdown.
                            if (!isPrivate) {
                                startTime();
                            }
                        }
                    } else {
                        ToastUtils.showToast("发言太频繁，请稍后");
                    }
                }
            } else {
                ToastUtils.showToast("请填写内容");
            }
            return;
        }


        if (contentNotNull()) {
            // Anonymous posting asks the server first. If allowanonymous is positive it uploads at
            // once. Otherwise it offers to spend one of magic_num cards, or, when extcredits is
            // strictly greater than magic_price, to buy a card. With 100 credits and a price of
            // 100 the user only gets the "not enough" toast.
            if (anonymousTextView.isSelected()) {
                addSubscription(((Api) apiService.getApi()).getAnonymousInfo().subscribe(new BaseResponseDataSubscriber<AnonymousVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<AnonymousVar> httpResponse) {
                        if (httpResponse.Variables.allowanonymous > 0) {
                            anonymousTextView.setSelected(true);
                            uploadPic();
                        } else if (httpResponse.Variables.magic_num > 0) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(String.format("您拥有%d张匿名卡，确定使用1张匿名卡？", httpResponse.Variables.magic_num))
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            uploadPic();
                                        }

                                    }).setNegativeButton("否", null)
                                    .show();
                        } else if (httpResponse.Variables.extcredits > httpResponse.Variables.magic_price) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(String.format("您有%d金钱，确定花费%d购买一张匿名卡？", httpResponse.Variables.extcredits, httpResponse.Variables.magic_price))
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            uploadPic();
                                        }
                                    }).setNegativeButton("否", null)
                                    .show();
                        } else {
                            ToastUtils.showToast("您的匿名卡和金钱不足");
                        }
                    }
                }));
            } else {
                uploadPic();
            }

            // Runs as soon as the request has started, not after the reply, so the input closes
            // even while an anonymous dialog or upload is still pending.
            emotionKeyboard.hideLayout();
            pageLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);


        } else {
            ToastUtils.showToast("请填写回复内容");
        }
    }

    /**
     * With no images it publishes straight away with null ids. Otherwise it shows a progress
     * dialog, then, on the io scheduler, scales each image to fit 1080×1080 into the cache
     * directory and builds an upload call posted as the "Filedata" part. If scaling throws
     * IOException, that image is left out.
     */
    public void uploadPic() {
        final ArrayList<String> attachIds = new ArrayList<>();
        if (imageList == null || imageList.isEmpty()) {
            publish(null);
        } else {
            getParentActivity().showProgressDialog("图片上传中。。。");
            Observable.just(imageList)
                    .flatMap(new Func1<List<ImageItem>, Observable<HttpResponse<FileResponse>>>() {
                        @Override
                        public Observable<HttpResponse<FileResponse>> call(List<ImageItem> imageList) {
                            List<Observable<HttpResponse<FileResponse>>> observableList = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                ImageItem imageItem = imageList.get(i);
                                try {
                                    String path = ImageZip.ratioImage(imageItem.path, FileUtils.getCacheDir(getActivity()).getPath(), 1080, 1080);
                                    File file = new File(path);
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                                    MultipartBody.Part part = MultipartBody.Part.createFormData("Filedata", file.getName(), requestBody);
                                    Observable<HttpResponse<FileResponse>> observable = ((Api) apiService.getApi()).uploadImage(part, NetworkUtils.getFormHash());
                                    observableList.add(observable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // concat subscribes to the uploads one after another in list order, so
                            // attachIds is filled in the same order as the images that were
                            // uploaded.
                            return Observable.concat(observableList);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResponseDataSubscriber<FileResponse>() {
                        // Set by any failed upload or stream error; it stops publish from running
                        // in onEnd.
                        boolean isError;

                        @Override
                        public void onDataResponse(HttpResponse<FileResponse> httpResponse) {
                            Log.i("dev", "onDataResponse");
                            FileResponse fileResponse = httpResponse.Variables;
                            // A positive uploadstatus is taken as the new attachment id; zero or
                            // less counts as a failure and shows the server's message when there
                            // is one.
                            if (fileResponse.uploadstatus > 0) {
                                attachIds.add(String.valueOf(fileResponse.uploadstatus));
                            } else {
                                isError = true;
                                if (httpResponse.Message != null) {
                                    ToastUtils.showToast(httpResponse.Message.messagestr);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            isError = true;
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // If the fragment has left its activity, this returns early: no dialog
                            // to dismiss and nothing published.
                            if (getParentActivity() == null) return;
                            getParentActivity().dismissProgressDialog();
                            if (!isError) {
                                publish(attachIds);
                            }
                        }
                    });

        }

    }

    /**
     * Opens the login flow for logged-out users instead of the input.
     */
    @Click
    void commentText() {
        if (!LoginStatus.getLoginUser().isLogin()) {
            HostApi.toLogin(getContext(), 0);
        } else {
            showInput();
        }
    }

    /**
     * Shows the input row, then posts the focus and forced soft-keyboard request to run after that
     * visibility change. editText is null-checked again because the runnable runs later.
     */
    public void showInput() {
        pageLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.post(new Runnable() {
            @Override
            public void run() {
                if (editText != null) {
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }
        });

    }

    /**
     * Opens the picture panel. On the first call, updateImageList also builds the adapter.
     */
    @Click
    void addPicTextView() {
        emotionKeyboard.showLayout(addPicLayout);
        updateImageList();
    }

    /**
     * Request code 123 is matched in onActivityResult to insert the chosen friends.
     */
    @Click
    void atTextView() {
        Intent activity = AtFriendActivity_.intent(getActivity()).get();
        startActivityForResult(activity, 123);
    }


    @Click
    void anonymousTextView() {
        anonymousTextView.setSelected(!anonymousTextView.isSelected());
    }

    /**
     * In chat mode a tapped emoji is sent at once under the same hasAuth, spacing and duplicate
     * rules as text, but with no countdown. In post mode its text code is appended, the whole box
     * is re-rendered with image spans, and the cursor moves to the end.
     */
    @Override
    public void onItemClick(EmotionBean bean) {
        if (isChat) {
            if (hasAuth == 0) {
                if (!isPrivate) {
                    ToastUtils.showToast("您已经被管理员禁言，有问题联系盒小二");
                } else {
                    ToastUtils.showToast("您已经屏蔽对方，无法再发送消息");
                }
            } else {
                if (System.currentTimeMillis() > currentTime + TIME_SPACE) {
                    if (preContent.equals(bean.text)) {
                        ToastUtils.showToast("请勿发送重复消息");
                    } else {
                        currentTime = System.currentTimeMillis();
                        preContent = bean.text;
                        officalLisenter.sendEmoji(bean.text);
                    }
                } else {
                    ToastUtils.showToast("发言太频繁，请稍后");
                }
            }

        } else {
            editText.append(bean.text);
            EmotionUtils.convertNormalStringToImgSpannableString(editText);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Sends a backspace key-down so the character or span before the cursor is deleted, the same
     * as pressing delete on the soft keyboard.
     */
    @Override
    public void onDelete() {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }


    /**
     * Pager callbacks are forwarded to the indicator so its dots follow the emoji page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                imageList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                updateImageList();
            } else if (requestCode == 123) {
                ArrayList<GetFriendVar.FriendItem> atList = (ArrayList<GetFriendVar.FriendItem>) data.getSerializableExtra("atFriendList");
                for (GetFriendVar.FriendItem friendItem : atList) {
                    atFriend(friendItem.username);
                }
            }
        }
    }

    /**
     * The first call only sets up the horizontal list, a 10dp right gap per item and both binders,
     * and fills the list with just the add tile. Later calls rebuild picList from imageList. Both
     * paths then update the count label and the badge on addMore.
     */
    public void updateImageList() {
        if (picAdapter == null) {
            picRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            picRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.right = UIUtils.dip2px(10);
                }
            });
            picAdapter = new MultiTypeAdapter(picList);
            picAdapter.register(ImageItem.class, new SelectedPicViewBinder(new SelectedPicViewBinder.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }

                @Override
                public void onDeleteClick(int position) {
                    // Deleting a thumbnail removes it from imageList by adapter position and
                    // rebuilds; the tile is always last, so positions match imageList.
                    imageList.remove(position);
                    updateImageList();
                }
            }));
            picAdapter.register(AddPic.class, new AddPicViewBinder(new AddPicViewBinder.OnClickListener() {
                @Override
                public void onClick() {
                    // The current selection is passed to the picker so it opens with those images
                    // selected; its result comes back under 1001.
                    Intent activity = new Intent(getContext(), SelectPicActivity.class);
                    if (imageList != null) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("selected_pic", imageList);
                        activity.putExtras(extras);
                    }
                    startActivityForResult(activity, 1001);
                }
            }));

            picList.clear();
            picList.add(addPic);
            picRecyclerView.setAdapter(picAdapter);
        } else {
            picList.clear();
            if (imageList != null) {
                picList.addAll(imageList);
            }
            // The add tile is kept only below 10 entries: 9 images give 10 entries with the tile,
            // 10 images give 10 entries and no tile.
            if (picList.size() < 10) {
                picList.add(addPic);
            }
            picAdapter.notifyDataSetChanged();
        }

        // Image count with the tile left out; e.g. 3 images plus the tile is a list of 4, giving
        // 3.
        int picCount = 0;
        if (picList.contains(addPic)) {
            picCount = picList.size() - 1;
        } else {
            picCount = picList.size();
        }
        String picCountText = "";
        // More than one entry means at least one image, so "已选N张" is shown. Only the tile alone
        // gives the "up to 10" hint.
        if (picList.size() > 1) {
            picCountText = String.format("已选%d张", picCount);
        } else {
            picCountText = "最多可选10张图片";
        }
        picCountTextView.setText(picCountText);

        // Badge is created once and bound to addMore; its number is the same tile-excluded image
        // count.
        if (picBadge == null) {
            picBadge = new QBadgeView(getActivity()).bindTarget(addMore)
                    .setGravityOffset(5, 5, true)
                    .setBadgeTextSize(8, true);
        }

        if (picList.contains(addPic)) {
            picBadge.setBadgeNumber(picList.size() - 1);
        } else {
            picBadge.setBadgeNumber(picList.size());
        }
    }

    private void atFriend(String name) {
        int index = editText.getSelectionStart();
        String atName = "@" + name + " ";
        SpannableString emojiContent = new SpannableString(atName);

        emojiContent.setSpan(new ForegroundColorSpan(getResources().getColor(com.duowan.bbs.R.color.colorC)), 0, atName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editText.getEditableText().insert(index, emojiContent);
    }

    /**
     * If the keyboard or a panel is showing, the input row stays. Otherwise the quote ends: the
     * hint and repquote are cleared, and outside chat the page row comes back.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (getActivity() != null) {
            if (isShow || emotionKeyboard.hasInputLayoutShowing()) {
                pageLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
            } else {
                editText.setHint("");
                repquote = 0;
                if (!isChat) {
                    pageLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Returns true only when a panel was open and has been closed, so the caller can treat the
     * back press as handled; false leaves everything unchanged.
     */
    public boolean hideInputLayout() {
        if (emotionKeyboard.hasInputLayoutShowing()) {
            emotionKeyboard.hideLayout();
            if (!isChat) {
                pageLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes any panel and the soft keyboard but keeps the input row visible. The
     * inputMethodManager check stands in for "onAfterViews has run".
     */
    public void hideInputLayout1() {
        if (emotionKeyboard != null) {
            emotionKeyboard.hideLayout();
        }
        if (inputMethodManager != null) {
            pageLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        }
    }

    /**
     * Builds "current/total" with only the current page digits at 17dp, e.g. 3 and 12 give "3/12"
     * with "3" enlarged.
     */
    public void setPageInfo(int currentPage, int totalPage) {
        SpannableString spannableString = new SpannableString(currentPage + "/" + totalPage);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(17, true);
        spannableString.setSpan(span, 0, String.valueOf(currentPage).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageText.setText(spannableString);
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public boolean contentNotNull() {
        if (!TextUtils.isEmpty(editText.getText())) {
            String str = editText.getText().toString().trim();
            return !TextUtils.isEmpty(str);
        } else {
            return false;
        }
    }

    /**
     * Null once the fragment is detached; otherwise the host is assumed to be a BaseActivity.
     */
    public BaseActivity getParentActivity() {
        return getActivity() != null ? ((BaseActivity) getActivity()) : null;
    }

    public void publish(List<String> attachIds) {
        if (getParentActivity() == null) return;
        getParentActivity().showProgressDialog("发送中...");
        HashMap<String, String> urlToIdMap = new HashMap<>();
        // 文件id
        if (attachIds != null) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageItem image = imageList.get(i);
                String path = image.path;
                if (path.startsWith("/")) {
                    path = "file://" + image.path;
                }
                if (attachIds.size() > i)
                    urlToIdMap.put(path, attachIds.get(i));
            }
        }
        String message = editText.getText().toString();
        // Joins the ids with commas, e.g. ["11","12"] gives "11,12"; null or empty ids give an
        // empty string.
        StringBuilder builder = new StringBuilder();
        if (attachIds != null && attachIds.size() > 0) {
            for (int i = 0; i < attachIds.size(); i++) {
                builder.append(attachIds.get(i));
                if (i < attachIds.size() - 1) {
                    builder.append(",");
                }
            }
        }
        int anonymous = anonymousTextView.isSelected() ? 1 : 0;
        ((Api) apiService.getApi()).newComment(message, tid, anonymous, repquote, NetworkUtils.getFormHash(), builder.toString())
                .subscribe(new BaseResponseDataSubscriber<PublishThreadVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<PublishThreadVar> httpResponse) {
                        if (httpResponse.Message != null) {
                            // Both success codes clear the text, the keyboard and the pictures,
                            // report the "reply" task and pass the new pid to the host's
                            // afterComment. The moderated code shows the server's own message
                            // instead of "发送成功".
                            if (httpResponse.Message.messageval.equals("post_reply_succeed") || httpResponse.Message.messageval.equals("post_reply_mod_succeed")) {
                                //发送成功
                                editText.setText("");
                                if (httpResponse.Message.messageval.equals("post_reply_mod_succeed")) {
                                    ToastUtils.showToast(httpResponse.Message.messagestr);
                                } else {
                                    ToastUtils.showToast("发送成功");
                                }
                                emotionKeyboard.hideSoftInput();
                                imageList.clear();
                                updateImageList();
                                UserRenwuManager.reportRenWu(getContext(), "reply");
                                if (getParentActivity() == null) return;
                                // After a successful reply the host is cast to PostDetailActivity.
                                PostDetailActivity postDetailActivity = (PostDetailActivity) getParentActivity();
                                postDetailActivity.afterComment(httpResponse.Variables.pid);

                            } else if (httpResponse.Message.messageval.equals("no_realname")) {
                                WebActivity_.intent(DetailInputFragment.this)
                                        .url("http://www.forum.example/app/bind/index.html")
                                        .title("实名认证").start();
                            } else {
                                ToastUtils.showToast(httpResponse.Message.messagestr);
                            }

                        } else {
                            ToastUtils.showToast("发送失败");
                        }
                        // The progress dialog is dismissed after every response and in onError.
                        if (getParentActivity() != null) {
                            getParentActivity().dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (getParentActivity() != null) {
                            getParentActivity().dismissProgressDialog();
                        }
                    }
                });

    }


    /**
     * Asks the host, assumed to be a PostDetailActivity, to show its page chooser.
     */
    @Click
    void pageText() {

        PostDetailActivity postDetailActivity = (PostDetailActivity) getActivity();
        postDetailActivity.showPageFragment();
    }

    /**
     * Set by the host in chat mode. Text sends are skipped while it is null; emoji sends call it
     * without that check.
     */
    public ChatOfficalLisenter officalLisenter;
    private Timer timer;

    /**
     * Receives chat content once the fragment's permission, spacing and duplicate checks have
     * passed.
     */
    public interface ChatOfficalLisenter {

        void sendText(String content);

        void sendEmoji(String text);

    }


    /**
     * Stops the countdown timer and drops any queued tick so the handler does not update views
     * after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

}
