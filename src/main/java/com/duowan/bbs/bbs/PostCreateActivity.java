/*
 * Screen for writing a new forum thread or editing an existing post, with an emoticon panel,
 * inline images, @-mentions, anonymous posting and local drafts. When the post extra is present,
 * the screen loads that post and submits through the edit call; otherwise it creates a thread in
 * forum fid. Publishing starts in right(), which may first check whether anonymous posting is
 * allowed. It then calls uploadPic(), which uploads the picked images in order and collects
 * attachment ids, then publish(), which maps those ids onto image paths in the content and sends
 * the request. imageList is the shared record of picked images: onActivityResult fills it,
 * updateImageList mirrors it into picList for the thumbnail strip, and publish reads it to pair
 * paths with ids.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.bean.AddPic;
import com.duowan.bbs.bbs.bean.Draft;
import com.duowan.bbs.bbs.binder.AddPicViewBinder;
import com.duowan.bbs.bbs.binder.SelectedPicViewBinder;
import com.duowan.bbs.bbs.response.AnonymousVar;
import com.duowan.bbs.bbs.response.EditPostVar;
import com.duowan.bbs.bbs.response.FileResponse;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.response.PublishThreadVar;
import com.duowan.bbs.bbs.util.ImageZip;
import com.duowan.bbs.bbs.widget.ImageEditText;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.gifemoji.EmotionBean;
import com.duowan.bbs.common.gifemoji.EmotionKeyboard;
import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.duowan.bbs.common.util.KeyboardChangeListener;
import com.duowan.bbs.common.widget.PopMenu;
import com.duowan.bbs.common.widget.ScaleCircleNavigator;
import com.duowan.bbs.selectpic.SelectPicActivity;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.duowan.bbs.user.UserRenwuManager;
import com.duowan.bbs.user.db.GetFriendVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseEntity;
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

import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Annotation-driven activity: the generated subclass injects the views, extras, bean and
 * preference fields, then calls onAfterViews. The activity also acts as the emoticon pager's
 * click, delete and page-change listener, and as the keyboard visibility listener.
 */
@EActivity(resName = "post_create_activity")
public class PostCreateActivity extends BaseActivity implements EmotionAdapter.OnItemClickListener, EmotionAdapter.OnDeleteListener, ViewPager.OnPageChangeListener, KeyboardChangeListener.KeyBoardListener {
    @ViewById
    ImageEditText contentEditText;
    @ViewById
    TextView chooseTypeTextView;
    @ViewById
    EditText titleEditText;
    @ViewById
    FrameLayout container;
    @ViewById
    ImageView emotionImageView;
    @ViewById
    ImageView pictureImageView;
    @ViewById
    ImageView atImageView;
    @ViewById
    ImageView anonymousImageView;
    @ViewById
    ImageView draftImageView;
    @ViewById
    View addPicLayout;
    @ViewById
    View rootView;
    @ViewById
    View contentView;
    @ViewById
    View inputBar;
    @ViewById
    MagicIndicator indicator;
    @ViewById
    ViewPager viewPager;
    @ViewById
    View emotionLayout;
    @ViewById
    RecyclerView picRecyclerView;
    @ViewById
    TextView picCountTextView;

    @ViewById
    TextView title;
    @ViewById
    TextView right;

    /**
     * Post types offered by the forum; when null or empty, the type chooser is hidden and no type
     * check is made.
     */
    @Extra
    ArrayList<ForumDisplayVar.TypeItem> types;
    /**
     * Forum id, used only when creating a new thread.
     */
    @Extra
    int fid;

    @Bean
    ApiService apiService;
    /**
     * Preference holding the saved drafts as one JSON array string under draftList.
     */
    @Pref
    DraftPrefs_ draftPrefs;

    /**
     * Post being edited. A non-null value switches title visibility, type handling and the submit
     * call into edit mode.
     */
    @Extra
    PostDetail.ForumPost post;

    /**
     * When true and types exist, right() refuses to publish until a type has been chosen.
     */
    @Extra
    boolean mustSetPostType;
    /**
     * Type picked in the pop-up menu; only new threads send it.
     */
    ForumDisplayVar.TypeItem typeItem;
    /**
     * Type id the server returned for the edited post, sent back unchanged when the edit is
     * submitted.
     */
    String mTypeId;
    private EmotionKeyboard emotionKeyboard;

    /**
     * Backing list for the thumbnail strip: the picked ImageItems, followed by addPic while there
     * are fewer than 10 entries.
     */
    List<Object> picList = new ArrayList<>();
    /**
     * Single marker object shown as the add-picture tile; picList.contains(addPic) tells whether
     * the tile is currently in the strip.
     */
    AddPic addPic = new AddPic();
    MultiTypeAdapter picAdapter;

    /**
     * Images picked for this post, in pick order. The order matters because publish() pairs upload
     * results with this list by index.
     */
    ArrayList<ImageItem> imageList = new ArrayList<>();
    InputMethodManager inputMethodManager;

    /**
     * Result extra key, set to true after a successful edit.
     */
    public static final String EDIT_SUCCESS = "editSuccess";

    /**
     * Runs once the injected views exist. It sets up the emoticon panel over both text fields, the
     * watcher that enables the publish button, the emoticon pager and its indicator, the picture
     * strip and the draft badge. In edit mode it also fills the fields from post and then
     * refreshes them from the server.
     */
    @AfterViews
    void onAfterViews() {
        title.setText("发帖");
        right.setText("发布");
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The emoticon panel controller is tied to the input container, the content view, both
        // edit fields and the emoticon button with its panel; later code calls hideSoftInput and
        // getKeyBoardHeight on it.
        emotionKeyboard = EmotionKeyboard.with(getActivity())
                .setInputContainer(container)
                .bindToContent(contentView)
                .bindToEditText(titleEditText)
                .bindToEditText(contentEditText)
                .bindToInputButton(emotionImageView, emotionLayout)
                .build();
        // One watcher serves both fields, so the publish button state is recomputed whichever
        // field changes.
        contentEditText.addTextChangedListener(textWatcher);
        titleEditText.addTextChangedListener(textWatcher);

        if (types != null && !types.isEmpty()) {
            chooseTypeTextView.setVisibility(View.VISIBLE);
        } else {
            chooseTypeTextView.setVisibility(View.GONE);
        }

        // Keyboard show and hide events arrive in onKeyboardChange, which keeps keyboardShowing
        // current for back handling and menu placement.
        new KeyboardChangeListener(getActivity()).setKeyBoardListener(this);

        // Emoticon pages for set 0. Each inner list is one pager page, so the indicator gets one
        // circle per page; when the result is null, neither the pager nor the indicator is set up.
        List<List<EmotionBean>> list = EmotionUtils.getEmotionPager(0);
        if (list != null) {
            EmotionAdapter adapter = new EmotionAdapter(list);
            adapter.setItemClickListener(this);
            adapter.setOnDeleteListener(this);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
            scaleCircleNavigator.setCircleCount(list.size());
            scaleCircleNavigator.setNormalCircleColor(0xff878787);
            scaleCircleNavigator.setSelectedCircleColor(0xffaa8951);
            indicator.setNavigator(scaleCircleNavigator);
        }

        // The first call creates the strip's adapter with only the add tile, since imageList
        // starts empty.
        updateImageList();
        updateDraftCount();

        // Edit mode: the type chooser is hidden, and the title field is shown only when post.first
        // is 1. With the title hidden, the watcher then requires only content.
        if (post != null) {
            chooseTypeTextView.setVisibility(View.GONE);
            if (post.first != 1) {
                titleEditText.setVisibility(View.GONE);
            } else {
                titleEditText.setVisibility(View.VISIBLE);
                titleEditText.setText(post.subject);
            }
            contentEditText.setText(post.orig_message);
            // Turns emoticon codes in the loaded text into image spans, then moves the cursor to
            // the end.
            EmotionUtils.convertNormalStringToImgSpannableString(contentEditText);
            contentEditText.setSelection(contentEditText.getText().length());


            // Fetches the post's current editable text and overwrites the fields with it. It also
            // stores the type id that publish() sends back for edits.
            addSubscription(apiService
                    .getApi()
                    .getEditPost(post.tid, post.pid)
                    .subscribe(new BaseResponseDataSubscriber<EditPostVar>() {
                        @Override
                        public void onDataResponse(HttpResponse<EditPostVar> model) {
                            post.subject = model.Variables.subject;
                            post.orig_message = model.Variables.message;
                            if (post.first != 1) {
                                titleEditText.setVisibility(View.GONE);
                            } else {
                                titleEditText.setVisibility(View.VISIBLE);
                                titleEditText.setText(post.subject);
                            }
                            contentEditText.setText(post.orig_message);
                            mTypeId = model.Variables.typeid;
                        }
                    }));
        }
    }

    /**
     * Shows the number of saved drafts as a badge on the draft icon. Drafts are parsed from the
     * stored JSON array, so three stored entries give a badge of 3 and an empty array gives 0.
     * When the preference is empty, no badge is created or changed.
     */
    private void updateDraftCount() {
        Gson gson = new Gson();
        String value = draftPrefs.draftList().get();
        if (!TextUtils.isEmpty(value)) {
            ArrayList<Draft> draftList = gson.fromJson(value, new TypeToken<ArrayList<Draft>>() {
            }.getType());
            // The badge is created once and reused; later calls only set its number.
            if (draftBadge == null) {
                draftBadge = new QBadgeView(this).bindTarget(draftImageView).setGravityOffset(5, 5, true).setBadgeTextSize(8, true);
            }
            if (draftList != null && !draftList.isEmpty()) {
                draftBadge.setBadgeNumber(draftList.size());
            } else {
                draftBadge.setBadgeNumber(0);
            }
        }

    }

    /**
     * Publish button handler. It blocks publishing when a type is required but none is chosen.
     * Otherwise it goes straight to uploadPic(), or, with anonymous mode on, first asks the server
     * about anonymous posting.
     */
    @Click
    void right() {
        if (types != null && !types.isEmpty() && mustSetPostType && typeItem == null) {
            ToastUtils.showToast("必须指定一个分类");
        } else {
            if (anonymousImageView.isSelected()) {
                addSubscription(apiService
                        .getApi()
                        .getAnonymousInfo()
                        .subscribe(new BaseResponseDataSubscriber<AnonymousVar>() {
                            @Override
                            public void onDataResponse(HttpResponse<AnonymousVar> response) {
                                // Checks run in order: free anonymous posting, then spending an
                                // owned anonymous card after confirmation, then buying one with
                                // currency after confirmation. The currency test is strict, so 100
                                // currency against a price of 100 falls through to the
                                // insufficient message.
                                if (response.Variables.allowanonymous > 0) {
                                    anonymousImageView.setSelected(true);
                                    uploadPic();
                                } else if (response.Variables.magic_num > 0) {
                                    // Choosing No in either dialog only closes it; nothing is
                                    // uploaded or published.
                                    new AlertDialog.Builder(PostCreateActivity.this)
                                            .setMessage(String.format("您拥有%d张匿名卡，确定使用1张匿名卡？", response.Variables.magic_num))
                                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    uploadPic();
                                                }
                                            })
                                            .setNegativeButton("否", null)
                                            .show();
                                } else if (response.Variables.extcredits > response.Variables.magic_price) {
                                    new AlertDialog.Builder(PostCreateActivity.this)
                                            .setMessage(String.format("您有%d金钱，确定花费%d购买一张匿名卡？", response.Variables.extcredits, response.Variables.magic_price))
                                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    uploadPic();
                                                }
                                            })
                                            .setNegativeButton("否", null)
                                            .show();
                                } else {
                                    ToastUtils.showToast("您的匿名卡和金钱不足");
                                }
                            }
                        })
                );
            } else {
                uploadPic();
            }
        }
    }

    /**
     * Uploads the picked images one by one, then publishes with the collected attachment ids; with
     * no images it publishes at once with null ids. Before upload, each image goes through
     * ImageZip.ratioImage with a 1080 by 1080 bound, writing into the cache directory.
     */
    public void uploadPic() {
        final ArrayList<String> attachIds = new ArrayList<>();
        if (!imageList.isEmpty()) {
            showProgressDialog("图片上传中。。。");
            Observable
                    .just(imageList)
                    .flatMap(new Func1<List<ImageItem>, Observable<HttpResponse<FileResponse>>>() {
                        @Override
                        public Observable<HttpResponse<FileResponse>> call(List<ImageItem> imageItems) {
                            List<Observable<HttpResponse<FileResponse>>> observableList = new ArrayList<>();

                            // An image whose compression throws IOException is skipped, so fewer
                            // uploads than images can be made.
                            for (int i = 0; i < imageItems.size(); i++) {
                                ImageItem item = imageItems.get(i);
                                try {
                                    String newFile = ImageZip.ratioImage(item.path, FileUtils.getCacheDir(getActivity()).getPath(), 1080, 1080);
                                    File file = new File(newFile);
                                    RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
                                    // The multipart field is named Filedata and carries the
                                    // compressed file's name; the form hash from NetworkUtils goes
                                    // along with each upload.
                                    MultipartBody.Part part = MultipartBody.Part.createFormData("Filedata", file.getName(), body);
                                    Observable<HttpResponse<FileResponse>> observable = apiService
                                            .getApi()
                                            .uploadImage(part, NetworkUtils.getFormHash());
                                    observableList.add(observable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // concat subscribes to the uploads one after another, so ids arrive in
                            // the same order as imageList, minus any skipped items.
                            return Observable.concat(observableList);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResponseDataSubscriber<FileResponse>() {
                                   // Set by any rejected upload or error; once it is set,
                                   // publishing is suppressed.
                                   boolean isError;

                                   @Override
                                   public void onDataResponse(HttpResponse<FileResponse> httpResponse) {
                                       Log.i("postcreate", "onDataResponse");
                                       FileResponse fileResponse = httpResponse.Variables;
                                       // A positive uploadstatus is taken as the new attachment
                                       // id. Zero or a negative value marks the batch as failed
                                       // and shows the server message when one is present.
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
                                   public void onError(Throwable e) {
                                       super.onError(e);
                                       isError = true;
                                   }

                                   @Override
                                   public void onEnd() {
                                       super.onEnd();
                                       dismissProgressDialog();
                                       Log.i("postcreate", "onEnd");
                                       if (!isError) {
                                           publish(attachIds);
                                       }
                                   }
                               }
                    );
        } else {
            publish(null);
        }
    }

    /**
     * Opens the picker with an empty preselection under request code 1001. Results return through
     * the picture branch of onActivityResult.
     */
    @Click
    void pictureImageView() {
        Intent intent = new Intent(this, SelectPicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_pic", new ArrayList<ImageItem>());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    /**
     * Builds and sends the final request. Image paths are paired with attachment ids by index, so
     * the ith image in imageList gets the ith id. contentEditText.formatText receives this
     * path-to-id map to produce the submitted body.
     */
    public void publish(List<String> attachIds) {
        showProgressDialog("文章发布中...");
        String title = titleEditText.getText().toString();
        HashMap<String, String> idMap = new HashMap<>();
        if (attachIds != null) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageItem item = imageList.get(i);
                String path = item.path;
                if (path.startsWith("/")) {
                    path = "file://" + path;
                }
                // Images beyond the last received id get no map entry.
                if (i < attachIds.size()) {
                    idMap.put(path, attachIds.get(i));
                }
            }
        }
        String contentText = contentEditText.formatText(idMap);
        Log.i("postcreate", "contentText: " + contentText);
        // Edits send the server-provided type id; new threads send the chosen type, or null when
        // none was picked.
        String typeId = null;
        if (post != null) {
            typeId = mTypeId;
        } else {
            typeId = typeItem == null ? null : typeItem.typeid;
        }
        int anonymous = anonymousImageView.isSelected() ? 1 : 0;// 是否匿名为1，反之为0；

        // 附件id，多个用英文逗号分隔
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas, so ids 12 and 34 give 12,34. An empty result is sent as null
        // rather than as an empty string.
        if (attachIds != null && attachIds.size() > 0) {
            for (int i = 0; i < attachIds.size(); i++) {
                sb.append(attachIds.get(i));
                if (i < attachIds.size() - 1) {
                    sb.append(",");
                }
            }
        }

        // Taken from title visibility, which in edit mode follows post.first being 1.
        int replies = titleEditText.isShown() ? 1 : 0;

        Subscription subscription;

        // Edit path: only the messageval post_edit_succeed counts as success, which returns
        // RESULT_OK with EDIT_SUCCESS and closes the screen. Any other message is shown as a toast
        // and the screen stays open.
        if (post != null) {
            subscription = apiService.getApi()
                    .editPost(post.tid, post.pid,
                            title, contentText, replies,
                            typeId, anonymous,
                            TextUtils.isEmpty(sb.toString()) ? null : sb.toString(),
                            NetworkUtils.getFormHash())
                    .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                        @Override
                        public void onDataResponse(HttpResponse<BaseEntity> response) {
                            if (response.Message != null) {
                                if (response.Message.messageval.equals("post_edit_succeed")) {
                                    Intent data = new Intent();
                                    data.putExtra(PostCreateActivity.EDIT_SUCCESS, true);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    ToastUtils.showToast(response.Message.messagestr);
                                }
                            } else {
                                ToastUtils.showToast("网络错误");
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissProgressDialog();
                        }
                    });
        } else {

            // New-thread path: both the normal and the moderated success values clear the fields,
            // hide the keyboard if it is up, return RESULT_OK with refresh_forum and finish. The
            // moderated case shows the server's message instead of the generic one.
            subscription = apiService
                    .getApi()
                    .newThread(title, contentText,
                            fid, anonymous,
                            typeId, NetworkUtils.getFormHash(),
                            TextUtils.isEmpty(sb.toString()) ? null : sb.toString())
                    .subscribe(new BaseResponseDataSubscriber<PublishThreadVar>() {
                        @Override
                        public void onDataResponse(HttpResponse<PublishThreadVar> response) {
                            if (response.Message != null) {
                                if (response.Message.messageval.equals("post_newthread_succeed")
                                        || response.Message.messageval.equals("post_newthread_mod_succeed")) {
                                    titleEditText.setText("");
                                    contentEditText.setText("");
                                    if (response.Message.messageval.equals("post_newthread_mod_succeed")) {
                                        ToastUtils.showToast(response.Message.messagestr);
                                    } else {
                                        ToastUtils.showToast("发布成功");
                                    }


                                    if (keyboardShowing) {
                                        emotionKeyboard.hideSoftInput();
                                    }
                                    Intent data = new Intent();
                                    data.putExtra("refresh_forum", true);
                                    setResult(RESULT_OK, data);
                                    finish();

                                    // Task progress for posting is reported after finish(), which
                                    // only schedules the activity to close.
                                    UserRenwuManager.reportRenWu(PostCreateActivity.this, "post");
                                } else if (response.Message.messageval.equals("no_realname")) {
                                    WebActivity_.intent(PostCreateActivity.this)
                                            .url("http://www.forum.example/app/bind/index.html")
                                            .title("实名认证")
                                            .start();
                                } else {
                                    ToastUtils.showToast(response.Message.messagestr);
                                }
                            } else {
                                ToastUtils.showToast("发布失败");
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissProgressDialog();
                        }
                    });
        }
        addSubscription(subscription);
    }

    /**
     * The back button routes through onBackPressed, so the keyboard and draft checks apply.
     */
    @Click
    void back() {
        onBackPressed();
    }

    /**
     * Shows the types in a pop-up anchored to the bottom of rootView. It is raised above the input
     * bar by either the keyboard height or the container height, depending on keyboardShowing.
     * Choosing an entry stores it in typeItem and shows its name.
     */
    @Click
    void chooseTypeTextView(View view) {
        if (types != null && !types.isEmpty()) {
            final PopMenu menu = new PopMenu(getActivity(), 1);
            menu.setOnSelectListener(new PopMenu.OnSelectListener() {
                @Override
                public void onSelect(int position) {
                    typeItem = types.get(position);
                    chooseTypeTextView.setText(typeItem.getName());
                    menu.dismiss();
                }
            });
            menu.setBackgroundResource(R.drawable.pop_up_bg_bottom);
            menu.setData(types);
            int height = inputBar.getHeight() + (keyboardShowing ? emotionKeyboard.getKeyBoardHeight() : container.getHeight());
            menu.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, height);
        }
    }

    /**
     * Request code 124; the chosen draft and the draft-badge refresh are handled in
     * onActivityResult.
     */
    @Click
    void draftImageView() {
        DraftListActivity_.intent(this).startForResult(124);
    }

    /**
     * Request code 123; the chosen friends come back as atFriendList.
     */
    @Click
    void atImageView() {
        AtFriendActivity_.intent(getActivity()).startForResult(123);
    }

    /**
     * Only toggles the local state; the server check happens at publish time in right().
     */
    @Click
    void anonymousImageView() {
        anonymousImageView.setSelected(!anonymousImageView.isSelected());
        ToastUtils.showToast(anonymousImageView.isSelected() ? "切换到匿名发帖" : "切换到实名发帖");
    }

    /**
     * The emoticon code is appended at the end of the content, not at the cursor. Codes are then
     * converted to images and the cursor is moved to the end.
     */
    @Override
    public void onItemClick(EmotionBean model) {
        contentEditText.append(model.text);
        EmotionUtils.convertNormalStringToImgSpannableString(contentEditText);
        contentEditText.setSelection(contentEditText.getText().length());
    }

    /**
     * Sends a delete key-down to the content field, so removal follows the field's own backspace
     * handling at the cursor.
     */
    @Override
    public void onDelete() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        contentEditText.dispatchKeyEvent(event);
    }

    /**
     * Pager scroll events are forwarded to the indicator so the dots follow the page.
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

    /**
     * Draft loaded from the draft list, if any. onBackPressed compares the fields against it to
     * skip the save prompt when nothing changed.
     */
    Draft draft;

    /**
     * Acts only on an OK result and dispatches on request code: 123 inserts mentions, 124 loads a
     * draft, and any other code is treated as a picture pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                // Each friend is inserted at the current cursor, in list order.
                ArrayList<GetFriendVar.FriendItem> friends = (ArrayList<GetFriendVar.FriendItem>) data.getSerializableExtra("atFriendList");
                for (GetFriendVar.FriendItem friendItem : friends) {
                    atFriend(friendItem.username);
                }

            } else if (requestCode == 124) { //选择草稿
                // Loading a draft replaces both fields and drops all picked images; here the draft
                // supplies only title and content.
                draft = (Draft) data.getSerializableExtra("draft_extra");
                titleEditText.setText(draft.title);
                contentEditText.setText(draft.content);
                imageList.clear();
                updateImageList();

            } else {//选择图片
                // New items join imageList only if not already present, but every returned item is
                // inserted into the text. Re-picking an already chosen photo therefore adds
                // another copy to the content but no new thumbnail.
                List<ImageItem> temp = (ArrayList<ImageItem>) data
                        .getSerializableExtra("selected_pic");
                for (int i = 0; i < temp.size(); i++) {
                    ImageItem item = temp.get(i);
                    if (!imageList.contains(item)) {
                        imageList.add(item);
                    }
                    contentEditText.insertImage("file://" + temp.get(i).path);
                }
                updateImageList();
            }
        }

        // Runs for request 124 whatever the result code, so the badge also updates when the draft
        // screen returns without a choice.
        if (requestCode == 124) {
            updateDraftCount();
        }

    }

    /**
     * Rebuilds the thumbnail strip from imageList and updates the count label and the picture
     * badge. The first call sets up the horizontal layout, 10dp right spacing, and binders for the
     * image and add tiles. Later calls copy imageList and append the add tile only while picList
     * holds fewer than 10 entries: 9 images give 10 entries including the tile, while 10 images
     * give 10 entries with no tile.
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
                    // Tapping a thumbnail inserts that image into the text again. The position
                    // indexes imageList because the images come before the add tile in picList.
                    contentEditText.insertImage("file://" + imageList.get(position).path);
                }

                @Override
                public void onDeleteClick(int position) {
                    imageList.remove(position);
                    updateImageList();
                }
            }));
            picAdapter.register(AddPic.class, new AddPicViewBinder(new AddPicViewBinder.OnClickListener() {
                @Override
                public void onClick() {
                    // The add tile passes the current imageList as the preselection, unlike
                    // pictureImageView, which passes an empty list.
                    Intent intent = new Intent(PostCreateActivity.this, SelectPicActivity.class);
                    if (imageList != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selected_pic", imageList);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, 1001);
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
            if (picList.size() < 10) {
                picList.add(addPic);
            }
            picAdapter.notifyDataSetChanged();
        }

        // The count excludes the add tile. The label shows the count once any image exists and the
        // limit hint otherwise, so 3 images give a picList size of 4 and a count of 3.
        int count = picList.contains(addPic) ? picList.size() - 1 : picList.size();
        String text;
        if (picList.size() > 1) {
            text = String.format("已选%d张", (count));
        } else {
            text = "最多可选10张图片";
        }
        picCountTextView.setText(text);

        if (picBadge == null) {
            picBadge = new QBadgeView(this).bindTarget(pictureImageView).setGravityOffset(5, 5, true).setBadgeTextSize(8, true);
        }

        // The badge number uses the same image count as the label.
        if (picList.contains(addPic)) {
            picBadge.setBadgeNumber(picList.size() - 1);
        } else {
            picBadge.setBadgeNumber(picList.size());
        }
    }

    /**
     * Updated by onKeyboardChange; read by back handling, type menu placement and the new-thread
     * success path.
     */
    boolean keyboardShowing = false;

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        keyboardShowing = isShow;
    }

    /**
     * With the keyboard up, a back press only hides it. With content present, the screen closes
     * silently only when a loaded draft's title and content are unchanged; otherwise the save
     * prompt appears. Empty content closes at once, even if a title was typed.
     */
    @Override
    public void onBackPressed() {
        if (keyboardShowing) {
            emotionKeyboard.hideSoftInput();
        } else if (!TextUtils.isEmpty(contentEditText.getText())) {
            if (draft != null) {


                String editContent = contentEditText.getText().toString();
                String editTitle = "";
                if (!TextUtils.isEmpty(titleEditText.getText())) {
                    editTitle = titleEditText.getText().toString();
                }

                if (editContent.equals(draft.content) && editTitle.equals(draft.title)) {
                    super.onBackPressed();
                } else {
                    showDraftDialog();
                }

            } else {
                showDraftDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Prompts to save only when the content has text beyond image placeholders; content made only
     * of images finishes without a prompt. Saving appends a new Draft to the stored JSON list with
     * the placeholders removed, so images are not kept in the draft.
     */
    public void showDraftDialog() {
        final String onlyText = contentEditText.getText().toString().replace("\uFFFC", ""); //0xFFFC这个字符是放图片的占位符
        if (!TextUtils.isEmpty(onlyText)) {
            new AlertDialog.Builder(PostCreateActivity.this)
                    .setMessage("是否存到草稿箱")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Gson gson = new Gson();
                            String value = draftPrefs.draftList().get();
                            ArrayList<Draft> draftList;
                            if (!TextUtils.isEmpty(value)) {
                                draftList = gson.fromJson(value, new TypeToken<ArrayList<Draft>>() {
                                }.getType());
                            } else {
                                draftList = new ArrayList<>();
                            }
                            Draft temp = new Draft();
                            temp.title = titleEditText.getText().toString();
                            temp.content = onlyText;
                            temp.updateTime = System.currentTimeMillis();
                            draftList.add(temp);
                            draftPrefs.draftList().put(gson.toJson(draftList));
                            ToastUtils.showToast("已存到草稿箱");
                            finish();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Badges on the draft and picture icons, created on first use.
     */
    Badge draftBadge = null;
    Badge picBadge = null;

    /**
     * Enables publish only when the required fields are filled. Both title and content are needed
     * while the title field is shown; content alone suffices when it is hidden, as when editing a
     * post whose first is not 1.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (titleEditText.isShown()) {
                if (TextUtils.isEmpty(titleEditText.getText()) || TextUtils.isEmpty(contentEditText.getText())) {
                    right.setEnabled(false);
                } else {
                    right.setEnabled(true);
                }
            } else {
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    right.setEnabled(false);
                } else {
                    right.setEnabled(true);
                }
            }
        }
    };


    private void atFriend(String friend) {
        int currentPosition = contentEditText.getSelectionStart();
        String atFriendText = "@" + friend + " ";
        SpannableString spannableString = new SpannableString(atFriendText);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorC)), 0, atFriendText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentEditText.getEditableText().insert(currentPosition, spannableString);
    }


}
