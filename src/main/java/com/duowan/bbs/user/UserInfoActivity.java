/*
 * Shows one forum user's profile and lets the logged-in user edit their own avatar, custom title
 * and signature. doAfterViews compares targetUid with the logged-in uid to set isSelf and hides
 * edit cues for other users. It then fetches the profile and hands it to initView, which fills the
 * text views, medal strip and gender row and keeps the data in userInfo. The head, title and
 * signature handlers check isSelf first: the head opens a popup whose confirm starts picture
 * selection, and onActivityResult uploads the chosen file, while title and signature open
 * showModifyDialog, whose confirm calls saveUserInfo. Successful avatar and signature saves post a
 * UserHeadChangeEvent on the default EventBus.
 */
package com.duowan.bbs.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.selectpic.SelectPicActivity;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.duowan.bbs.user.db.EditProfileReq;
import com.duowan.bbs.user.db.UserInfo;
import com.duowan.bbs.user.event.UserHeadChangeEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The layout resource user_info_activity is set by UserInfoActivity_, which also does the view
 * lookup and click wiring for the annotated members here.
 */
@EActivity(resName = "user_info_activity")
public class UserInfoActivity extends ToolbarBaseActivity implements View.OnClickListener {

    /**
     * View fields are filled by UserInfoActivity_.onViewChanged before doAfterViews runs, so they
     * are null only before the content view is set.
     */
    @ViewById
    TextView diyUserName;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    TextView userName;
    @ViewById
    TextView uid;
    @ViewById
    TextView desc;
    @ViewById
    TextView userlevel;
    @ViewById
    TextView regTime;
    @ViewById
    TextView score;
    @ViewById
    TextView money;
    @ViewById
    TextView duowancao;
    @ViewById
    TextView newscore;
    @ViewById
    TextView wbsp;
    @ViewById
    TextView xyl;
    @ViewById
    TextView appscore;
    @ViewById
    TextView prestige;
    /**
     * messageval values that mark a successful save; all three save callbacks below accept either
     * one as success.
     */
    private static final String SUCCEED = "profile_edit_succeed";
    private static final String AVATAR_SUCCESS = "api_uploadavatar_success";

    /**
     * Set in UserInfoActivity_.init_ before the superclass onCreate, so it is ready by the time
     * doAfterViews calls it.
     */
    @Bean
    ApiService apiService;

    /**
     * Forum uid of the profile shown. It is compared with the logged-in forum uid to decide
     * whether edit actions apply.
     */
    @Extra
    int targetUid;

    @AfterViews
    void doAfterViews() {
        // An absent extra leaves targetUid at 0, which matches no forum uid.
        if (targetUid == LoginStatus.getLoginUser().getUserId()) {
            // Own profile: the edit rows keep their click handlers and trailing icons.
            isSelf = true;
        } else {//是他人的头像，关闭自定义头衔和个人签名
            // Clears the trailing icons and clickability so another user's title and signature
            // look read-only; the click handlers also re-check isSelf.
            diyNameFl.setEnabled(false);
            diyNameFl.setClickable(false);
            descFl.setClickable(false);
            diyNameFl.setEnabled(false);
            diyUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            isSelf = false;
        }

        setTitleName("个人资料");
        // Fetch uses the current form hash; only a response with a non-null Variables.info reaches
        // initView, anything else shows an error toast.
        apiService.getApi().getUserInfo(targetUid, NetworkUtils.getFormHash())
                .subscribe(new BaseResponseDataSubscriber<UserInfo>() {
                    @Override
                    public void onDataResponse(HttpResponse<UserInfo> result) {
                        if (result != null && result.Variables != null && result.Variables.info != null) {
                            initView(result.Variables.info);
                        } else {
                            ToastUtils.showToast("获取个人资料出错");
                        }
                    }
                });
    }

    /**
     * Keeps the data in userInfo, which later click handlers read behind null checks, then fills
     * every field from it.
     */
    private void initView(UserInfo.UserData userInfo) {
        this.userInfo = userInfo;
        // The URI set here is replaced right away by updateAvatar below with a time-stamped URL.
        head.setImageURI(userInfo.avatar);
        userName.setText(userInfo.username);
        if (!StringUtils.isEmpty(userInfo.customstatus)) {
            diyUserName.setText(userInfo.customstatus);
        }

        // Numbers are turned into strings with + "" because TextView.setText(int) treats an int as
        // a resource id.
        uid.setText(userInfo.uid + "");
        if (!StringUtils.isEmpty(userInfo.nickname)) {
            // Double quotes are stripped from the signature before display, so "hi" is shown as
            // hi.
            desc.setText(userInfo.nickname.replaceAll("\"",""));
        }
        userlevel.setText(userInfo.groupname);
        regTime.setText(userInfo.regdate);
        money.setText(userInfo.extcredits1 + "");
        prestige.setText(userInfo.extcredits2 + "");
        duowancao.setText(userInfo.extcredits4 + "");
        score.setText(userInfo.credits + "");
        newscore.setText(userInfo.extcredits5 + "");
        wbsp.setText(userInfo.extcredits6 + "");
        xyl.setText(userInfo.extcredits7 + "");
        appscore.setText(userInfo.extcredits8 + "");

        updateAvatar();
        // The medal strip is cleared and rebuilt only when there is at least one medal; with none,
        // the layout's existing children stay.
        if(userInfo.medals != null && userInfo.medals.size() > 0){
            xzLl.removeAllViews();
            for (int i =0, len = userInfo.medals.size(); i < len; i++){
                // Inflated with xzLl as parent only for layout params, then added explicitly at
                // the end of each pass.
                final SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(UserInfoActivity.this)
                        .inflate(R.layout.img_item, xzLl, false);
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(new BaseControllerListener<ImageInfo>(){
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo,
                                                        Animatable animatable) {
                                // Once the image is decoded the view takes its pixel size, e.g. a
                                // 32x16 image gives a 32 by 16 view; setLayoutParams requests the
                                // relayout.
                                imageView.getLayoutParams().width = imageInfo.getWidth();
                                imageView.getLayoutParams().height = imageInfo.getHeight();
                                imageView.setLayoutParams(imageView.getLayoutParams());
                                super.onFinalImageSet(id, imageInfo, animatable);
                            }
                        })
                        .setUri(userInfo.medals.get(i).image)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(draweeController);
                xzLl.addView(imageView);
            }
        }

        // Values 1 and 2 lock the row: edit icon hidden and row not clickable. Any other value,
        // such as 0, shows 保密 with the edit icon visible and the row left clickable.
        switch (userInfo.gender) {
            case 1:
                genderEdit.setVisibility(View.GONE);
                genderLayout.setClickable(false);
                genderTextView.setText("男");
                break;
            case 2:
                genderEdit.setVisibility(View.GONE);
                genderLayout.setClickable(false);
                genderTextView.setText("女");
                break;
            default:
                genderEdit.setVisibility(View.VISIBLE);
                genderTextView.setText("保密");
                break;
        }

    }

    @Click
    void headFl() {
        if(isSelf) {
            toggleSwitchAccountPopup();
        }
    }
    @Click
    void genderLayout(){
        // Index 0, 保密, is preselected in the choice list.
        final String [] genders = new String[]{"保密", "男", "女"};
        new AlertDialog.Builder(UserInfoActivity.this)
                .setMessage("请慎重选择性别，保存后将不能修改，这是申请妹纸及汉纸，情侣勋章的唯一判断标准。")
                .setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Built on the first toggle and reused afterward; popupView is its root view.
     */
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * First call inflates the popup, routes root, confirm and cancel clicks to this activity's
     * onClick and shows it; later calls dismiss it if showing and show it otherwise.
     */
    private void toggleSwitchAccountPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_update_avatar, null, false);
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            // Full-screen size with the mask color as background covers the whole window behind
            // it.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * Set in doAfterViews; it stays false until then, so handlers that check it ignore earlier
     * taps.
     */
    boolean isSelf;

    @Override
    public void onClick(View v) {
        // onClick is reached through the popup as well, so the isSelf check is repeated here.
        if(!isSelf)
            return;
        // Confirm starts the picker and closes the popup; fl_popup and cancel only close it.
        if (v.getId() == R.id.tv_confirm) {
            // 选择照片
            SelectPicActivity.startForResult(UserInfoActivity.this);
            toggleSwitchAccountPopup();
        } else if (v.getId() == R.id.fl_popup) {
            toggleSwitchAccountPopup();
        } else if (v.getId() == R.id.tv_cancel) {
            toggleSwitchAccountPopup();
        }
    }

    @ViewById
    LinearLayout xzLl;

    @Click
    void xzFl() {
        // userInfo is null until the fetch succeeds, so taps before then do nothing.
        if(userInfo != null && userInfo.medals != null){
            UserMedalsActivity_.intent(this).medals(userInfo.medals).start();
        }
    }

    @ViewById
    View diyNameFl;
    @ViewById
    View descFl;
    @Click
    void diyNameFl() {
        if(!isSelf)
            return;

        // The 8-character filter set below is replaced inside showModifyDialog by its own cap.
        View view = LayoutInflater.from(this).inflate(R.layout.personal_layout_edittext, null);
        TextView hint = (TextView) view.findViewById(R.id.hint);
        EditText edit = (EditText) view.findViewById(R.id.edit);
        edit.setHint("输入您的自定义头衔");
        edit.setSingleLine();
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        edit.setText(diyUserName.getText());
        // Passing diyUserName makes saveUserInfo pick the title endpoint.
        showModifyDialog("自定义头衔", view, diyUserName);
    }

    @Click
    void descFl() {
        if(!isSelf)
            return;

        View view = LayoutInflater.from(this).inflate(R.layout.personal_layout_edittext, null);
        TextView hint = (TextView) view.findViewById(R.id.hint);
        EditText edit = (EditText) view.findViewById(R.id.edit);
        edit.setHint("输入您的个性签名");
        edit.setSingleLine();
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        edit.setText(desc.getText());
        // Passing desc makes saveUserInfo pick the signature endpoint.
        showModifyDialog("个性签名", view, desc);
    }
    @ViewById
    View genderLayout;

    @ViewById
    ImageView genderEdit;

    @ViewById
    TextView genderTextView;

    @Click
    void userNameFl(){
        // Without fetched data there is no name to copy, so the tap is ignored.
        if (userInfo == null)
            return;
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(userInfo.username);
        ToastUtils.showToast("名字已复制成功");
    }

    @Click
    void uidFl(){
        if (userInfo == null)
            return;
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The uid is copied as decimal text.
        cm.setText(userInfo.uid + "");
        ToastUtils.showToast("UID已复制成功");
    }

    /**
     * The current time in milliseconds makes each URL different, so the image loader fetches anew
     * instead of reusing a cached bitmap; the cache for the logged-in user's avatar is cleared as
     * well.
     */
    private void updateAvatar(){
        String url = URLs.getAvatarUrl(userInfo.uid, "big", "") + "?time=" + System.currentTimeMillis();
        BBSApplication.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
        head.setImageURI(url);
    }

    /**
     * Null until the first successful fetch; only initView assigns it.
     */
    private UserInfo.UserData userInfo;
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 1001 is handled; a cancelled pick or null data does nothing.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data
                        .getSerializableExtra("selected_pic");
                if (items != null && items.size() > 0) {
                    // Only the first selected image is uploaded.
                    ImageItem currentPic = items.get(0);
                    try {
                        File file = new File(currentPic.path);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
                        // The file goes as multipart field Filedata with file name Filedata; the
                        // current signature text is sent in the same call.
                        MultipartBody.Part part = MultipartBody.Part.createFormData("Filedata","Filedata",requestBody);

                        apiService.getApi().editUserProfile(part, desc.getText().toString(), NetworkUtils.getFormHash())
                                .subscribe(new BaseResponseDataSubscriber<EditProfileReq>() {
                                    @Override
                                    public void onDataResponse(HttpResponse<EditProfileReq> result) {
                                        if (result == null || result.Message == null) {
                                            return;
                                        }
                                        if (SUCCEED.equals(result.Message.messageval) || AVATAR_SUCCESS.equals(result.Message.messageval)) {
                                            // Reloads the head with a fresh time stamp so the new
                                            // image shows, then notifies UserHeadChangeEvent
                                            // subscribers.
                                            updateAvatar();
                                            EventBus.getDefault().post(new UserHeadChangeEvent());
                                        } else {
                                            // Failure toast joins messagestr and messageval with a
                                            // comma, e.g. "text,code".
                                            if (result.Message != null && !StringUtils.isEmpty(result.Message.messagestr))
                                                ToastUtils.showToast(result.Message.messagestr + "," + result.Message.messageval);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Any exception while building or sending the request is printed and the
                        // upload is skipped.
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Replaces the caller's filters with a 15-character cap, reloads the text from the target view
     * and puts the cursor at the end; confirm sends the text to saveUserInfo, cancel just closes.
     */
    void showModifyDialog(String title, View view, final TextView textView) {
        final EditText editText = (EditText) view.findViewById(R.id.edit);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editText.setText(textView.getText());
        editText.setSelection(editText.length());
        new AlertDialog.Builder(this)
                .setTitle(String.format("编辑%s", title))
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveUserInfo(textView, editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Picks the endpoint by the identity of textView: desc goes to editUserProfile, diyUserName to
     * editUserName, any other view sends nothing. The view changes only after the server reports
     * success, so a failed save keeps the old text.
     */
    void saveUserInfo(final TextView textView, final String text) {
        if (textView == desc) {
            apiService.getApi().editUserProfile(text, NetworkUtils.getFormHash())
                    .subscribe(new BaseResponseDataSubscriber<EditProfileReq>() {

                        @Override
                        public void onDataResponse(HttpResponse<EditProfileReq> result) {
                            if (result == null || result.Message == null) {
                                return;
                            }
                            if (SUCCEED.equals(result.Message.messageval) || AVATAR_SUCCESS.equals(result.Message.messageval)) {
                                textView.setText(text);
                                // Also updates the shared login record (cached once the "my" tab
                                // has loaded), so other screens see the new signature without
                                // fetching again.
                                if (LoginStatus.userInfo != null) {
                                    LoginStatus.userInfo.space.nickname = text;
                                }
                                EventBus.getDefault().post(new UserHeadChangeEvent());
                            } else {
                                if (result.Message != null && !StringUtils.isEmpty(result.Message.messagestr))
                                    ToastUtils.showToast(result.Message.messagestr);
                            }
                        }
                    });
        } else if (textView == diyUserName) {
            apiService.getApi().editUserName(text, NetworkUtils.getFormHash())
                    .subscribe(new BaseResponseDataSubscriber<EditProfileReq>() {
                        @Override
                        public void onDataResponse(HttpResponse<EditProfileReq> result) {
                            if (result == null || result.Message == null) {
                                return;
                            }
                            if (SUCCEED.equals(result.Message.messageval) || AVATAR_SUCCESS.equals(result.Message.messageval)) {
                                textView.setText(text);
                            } else {
                                if (result.Message != null && !StringUtils.isEmpty(result.Message.messagestr))
                                    if(result.Message.messageval.equals("not_allow_modify")){
                                        ToastUtils.showToast("您的等级不够，不能修改");
                                    }else{
                                        ToastUtils.showToast(result.Message.messagestr);
                                    }
                            }
                        }
                    });
        }
    }
}
