/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, mini ids and gender.
 * On view setup it loads the profile by the stored yyuid and fills the views. Each text or gender
 * edit calls an MApi endpoint, and only a response code of 0 updates the view, the UserPrefs_
 * store and the EventBus listeners. The avatar path runs camera, gallery or picker, then crop
 * through CropActivity_, then onActivityResult, then uploadHead, which uploads the file and sets
 * the returned URL as the head. After each successful change completeProfile reads the three text
 * views to decide whether to report the profile task. The dialog, gender and uploadedHeadUrl
 * fields are shared across these callbacks.
 */
package com.quadavan.mwbox.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.user.UserRenwuManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.FileResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PhotoUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.mini.MiniActivity_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.user.event.ModifyUserEvent;
import com.quadavan.mwbox.user.event.UpdateMiniEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.mwbox.user.view.BottomDialog;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.listeners.IPickResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.user_activity_info)
public class UserInfoActivity extends BaseActivity implements IPickResult {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Camera and
     * gallery results both lead to a crop, whose result then comes back under REQUEST_CROP.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 3;

    @Bean
    MApiService mApiService;
    @Bean
    ApiService apiService;

    @Pref
    UserPrefs_ userPrefs_;
    @ViewById
    TextView title;
    @ViewById
    TextView nickValue;
    @ViewById
    TextView descValue;
    @ViewById
    TextView miniValue;
    @ViewById
    TextView genderValue;
    @ViewById
    RadioGroup genderRg;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    TextView uidTv;

    @InstanceState
    String uploadedHeadUrl;

    /**
     * Current gender code: 1 shows male, 0 shows female, and -1 or any other value shows private.
     * The picker compares its choice against it so that an unchanged choice sends no request.
     */
    int gender = -1;

    private Dialog dialog;
    private Uri fileUri;

    /**
     * Views are filled twice: first from local prefs and layout text here, then again when
     * refreshUser's async response arrives.
     */
    @AfterViews
    void onAfterViews() {
        title.setText("个人资料");
        // The fetch is asynchronous, so the completeProfile call just below still sees the
        // layout's initial text. refreshUserInfo runs the check again once the server values are
        // in place.
        refreshUser();
        StatisticsManager.onEvent(this, "my-edit");
        completeProfile();
        // Concatenating with an empty string turns the stored numeric id into text.
        uidTv.setText(""+userPrefs_.id().get());
        // Gender comes from prefs, not from the profile response; genderLl keeps the two in step
        // after each successful change.
        gender = userPrefs_.gender().get();
        updateGenderView(gender);
    }

    /**
     * Runs on a background thread after a one-second delay and posts an UpdateMiniEvent flagged as
     * gender. onEventMainThread in this class skips flagged events, so this post does not reload
     * this screen.
     */
    @Background(delay = 1000)
    void updateGender() {
        UpdateMiniEvent event = new UpdateMiniEvent();
        event.isGender = true;
        EventBus.getDefault().post(event);
    }

    /**
     * Maps a gender code to its label. For example, 0 shows the female label, while -1 or 5 falls
     * through to the private label.
     */
    void updateGenderView(int gender) {
        if (gender == 1) {
            genderValue.setText("男");
        } else if (gender == 0) {
            genderValue.setText("女");
        } else {
            genderValue.setText("保密");
        }
    }

    /**
     * Callback from the image-picker library. A successful pick goes to crop just like the camera
     * and gallery paths; an error shows its message in a long toast.
     */
    @Override
    public void onPickResult(PickResult r) {
        if (r.getError() == null) {
            crop(r.getUri());
        } else {
            Toast.makeText(this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Click
    void headLayout() {
        // Index 0 opens the camera and index 1 opens the gallery. The sheet is dismissed before
        // either branch runs.
        final String[] items = {"拍照","打开手机相册"};
        final BottomDialog dialog = new BottomDialog(getActivity());
        dialog.setSubmitButton("取消");
        dialog.setItems(items, new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                dialog.dismiss();
                if (which == 0) {
                    // The camera opens only after storage and camera permissions are granted;
                    // otherwise a no-permission toast is shown.
                    requestPermission(1, new Runnable() {
                        @Override
                        public void run() {
                            // onActivityResult later reads the photo back from
                            // PhotoUtils.cameraPath rather than from the result intent.
                            PhotoUtils.openCamera(getActivity(), REQUEST_CAMERA);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("没有访问权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                } else if (which == 1) {
                    // ACTION_PICK on the external images URI with an image MIME type lets the user
                    // choose a stored photo, and the result arrives as REQUEST_PICK.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, null
                    );
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_PICK);
                }
            }
        });
        dialog.show();
    }

    @Click
    void nick() {
        // The title text also works as a key: showEditDialog and saveUserInfo branch on the same
        // string.
        showEditDialog(nickValue, "昵称");
    }

    @Click
    void shortDesc() {
        showEditDialog(descValue, getResources().getString(R.string.user_sign));
    }

    @Click
    void mini() {
        // Mini ids are edited on another screen. onEventMainThread reloads the profile when an
        // UpdateMiniEvent without the gender flag arrives.
        MiniActivity_.intent(this).start();
    }

    @Click
    void genderLl() {
        // Item positions map to codes as follows: index 0 gives -1, index 1 gives 1 and index 2
        // gives 0. For example, picking the third item sends 0.
        final String[] items = {"保密","男","女"};
        final BottomDialog dialog = new BottomDialog(getActivity());
        dialog.setSubmitButton("取消");
        dialog.setItems(items, new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                dialog.dismiss();
                int genderNew;
                if (which == 0) {
                    genderNew = -1;
                } else if (which == 1) {
                    genderNew = 1;
                } else {
                    genderNew = 0;
                }
                // Choosing the value already held skips the network call entirely.
                if (gender != genderNew) {
                    // The choice is copied into a final local so the anonymous subscriber can read
                    // it.
                    final int requested = genderNew;
                    ((MApi) (mApiService.getApi())).updateGender(requested)
                            .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse response) {
                                    // Only a code of 0 updates the field, the label and the prefs.
                                    // Any other code shows it in a toast and leaves the old gender
                                    // in place.
                                    if (response.code == 0) {
                                        gender = requested;
                                        updateGenderView(gender);
                                        UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                                        editor.gender().put(gender);
                                        editor.apply();
                                        // Sends the delayed, gender-flagged event; see
                                        // updateGender.
                                        updateGender();
                                    } else {
                                        ToastUtils.showToast("错误码" + response.code);
                                    }
                                }
                            });
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a full-screen dialog used for both nickname and signature edits, with titleStr
     * choosing the input rules and the save branch. The dialog stays open until a save succeeds or
     * the user taps cancel or close.
     */
    private void showEditDialog(final TextView targetTv, final String titleStr) {
        dialog = new Dialog(this, R.style.mwbox_dialog);

        dialog.setContentView(R.layout.personal_edittext_dialog);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p); //设置生效
        // The dialog is shown before its views are looked up and configured.
        dialog.show();

        LinearLayout contentLl = (LinearLayout)dialog.findViewById(R.id.contentLl);
        final EditText editText = (EditText)dialog.findViewById(R.id.edit);
        editText.setHint("输入您的"+titleStr);
        // The default cap is 12 characters. The signature branch replaces the whole filter array
        // with a 60-character cap, because setFilters does not add to the existing filters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // Prefills the field with the current value and places the cursor after the last
        // character.
        editText.setText(targetTv.getText());
        editText.setSelection(editText.length());
        // Shows a numeric keyboard when the title is the mini-id title.
        if (titleStr.equals("迷你号")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The signature gets an 85dp top-aligned box inside a 220dp container, while every other
        // title is forced to a single line.
        if (titleStr.equals(getResources().getString(R.string.user_sign))) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
            editText.getLayoutParams().height = UIUtils.dip2px(85);
            editText.setPadding(UIUtils.dip2px(8), UIUtils.dip2px(8), UIUtils.dip2px(8), 0);
            editText.setGravity(Gravity.TOP);
            contentLl.getLayoutParams().height = UIUtils.dip2px(220);
        } else {
            editText.setSingleLine();
        }

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(titleStr);
        dialog.findViewById(R.id.ok).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty input is rejected for every title except the signature, so a signature can
                // be cleared by saving empty text.
                if (StringUtils.isEmpty(String.valueOf(editText.getText())) && !titleStr.equals(getResources().getString(R.string.user_sign))) {
                    ToastUtils.showToast("请填写" + titleStr);
                    return;
                }
                // The dialog is not dismissed here. saveUserInfo closes it only after the server
                // accepts the value, so a failed save leaves the text available for editing.
                saveUserInfo(titleStr, editText.getText().toString());
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The field is nulled after dismissing, and the null check keeps a later tap from
                // acting on an already cleared field.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera result intent is not used; the URI is built from the file path
                // PhotoUtils recorded.
                PhotoUtils.sendBroadcast(getActivity());
                Uri uri = Uri.fromFile(new File(PhotoUtils.cameraPath));
                crop(uri);
            } else if (requestCode == REQUEST_PICK) {
                // A null intent from the gallery is ignored without a message, while an intent
                // without a URI shows a failure toast.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
                    } else {
                        crop(uri);
                    }
                }
            } else if (requestCode == REQUEST_CROP) {
                // The cropped image is shown at once as a local preview and then uploaded. A URI
                // string that java.net.URI cannot parse only prints a stack trace and skips the
                // upload.
                if (data != null) {
                    Uri uri = data.getData();
                    head.setImageURI(uri);
                    try {
                        uploadHead(uri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * new File(URI) accepts only an absolute hierarchical file: URI, so the crop result must point
     * at a local file. The first request uploads the image and, on success, chains updateHead.
     */
    void uploadHead(Uri uri) throws URISyntaxException {
        File file = new File(new URI(uri.toString()));
        RequestBody requestBody =  RequestBody.create(MediaType.parse("image/*"), file );
        // The file is sent as a multipart field named "img" with the filename "img".
        MultipartBody.Part part =  MultipartBody.Part.createFormData("img", "img", requestBody);
        ((MApi)mApiService.getApi()).fileUploadImage(part)
                .subscribe(new BaseResponseDataSubscriber<FileResponse>() {
                    @Override
                    public void onDataResponse(FileResponse fileResponse) {
                        if (fileResponse != null) {
                            // The returned URL replaces the preview and the stored field before
                            // the gif check. A URL ending in ".gif" only shows a toast and skips
                            // updateHead, so the prefs keep the previous head.
                            uploadedHeadUrl = fileResponse.url;
                            head.setImageURI(uploadedHeadUrl);
                            if (!StringUtils.isEmpty(uploadedHeadUrl)) {
                                if (uploadedHeadUrl.endsWith(".gif")) {
                                    ToastUtils.showToast("不支持gif格式，请更换头像~");
                                    return;
                                }
                                ((MApi) mApiService.getApi()).updateHead(uploadedHeadUrl)
                                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                            @Override
                                            public void onNext(BaseResponse response) {
                                                // The prefs are written and ModifyUserEvent is
                                                // posted only after the server confirms the new
                                                // head. Otherwise the server's message is shown.
                                                if (response.code == 0) {
                                                    UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                                                    editor.head().put(uploadedHeadUrl);
                                                    editor.apply();
                                                    EventBus.getDefault().post(new ModifyUserEvent());
                                                } else {
                                                    ToastUtils.showToast(response.msg);
                                                }
                                            }
                                        });
                            }
                        }
                        // Runs whether or not the upload returned data, because it sits outside
                        // the null check.
                        completeProfile();
                    }
                });

        // A second multipart request sends the same file as "Filedata" through the other Api,
        // along with the form hash from NetworkUtils.
        RequestBody requestBody1 =  RequestBody.create(MediaType.parse("application/otcet-stream"), file );
        MultipartBody.Part part1 =  MultipartBody.Part.createFormData("Filedata", "Filedata", requestBody1);
        ((Api)apiService.getApi()).editUserProfile(part1, null, NetworkUtils.getFormHash());
    }

    /**
     * Looks up the profile by the yyuid stored in prefs and hands the response to refreshUserInfo.
     */
    void refreshUser() {
        ((MApi)(mApiService.getApi())).getUserInfoById(userPrefs_.yyuid().get())
                .subscribe(new BaseResponseDataSubscriber<UserInfoResponse>() {
                    @Override
                    public void onDataResponse(final UserInfoResponse userInfoResponse) {
                        refreshUserInfo(userInfoResponse);
                    }
                });
    }

    /**
     * EventBus calls this on the main thread. Gender-flagged events are skipped because the gender
     * change has already been applied locally.
     */
    public void onEventMainThread(UpdateMiniEvent event) {
        if (!event.isGender) {
            refreshUser();
        }
    }

    /**
     * Dispatches on the title string to the nickname, signature or mini-id endpoint, and any other
     * title does nothing. Each success updates the label, closes the dialog and runs
     * completeProfile, while each failure shows the server message and leaves the dialog open.
     */
    void saveUserInfo(final String titleStr, final String valuseStr) {
        if (titleStr.equals("昵称")) {
            ((MApi) (mApiService.getApi())).updateNick(valuseStr)
                    .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            if (response.code == 0) {
                                UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                                // The nickname is also stored in prefs and announced with
                                // ModifyUserEvent. The signature branch below does neither of
                                // these.
                                editor.nick().put(valuseStr);
                                editor.apply();
                                nickValue.setText(valuseStr);

                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                EventBus.getDefault().post(new ModifyUserEvent());
                                completeProfile();
                            } else {
                                ToastUtils.showToast(response.msg);
                            }
                        }
                    });
        } else if (titleStr.equals(getResources().getString(R.string.user_sign))) {
            ((MApi) (mApiService.getApi())).updateText(valuseStr)
                    .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            if (response.code == 0) {
                                descValue.setText(valuseStr);
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                completeProfile();
                            } else {
                                ToastUtils.showToast(response.msg);
                            }
                        }
                    });
        } else if (titleStr.equals("迷你号")) {
            ((MApi) (mApiService.getApi())).updateMiniId(Long.parseLong(valuseStr))
                    .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            if (response.code == 0) {
                                UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                                // The text is parsed to a long both for the request and for the
                                // prefs value.
                                editor.mini().put(Long.parseLong(valuseStr));
                                editor.apply();
                                miniValue.setText(valuseStr);

                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                EventBus.getDefault().post(new ModifyUserEvent());
                                ToastUtils.showToast("保存成功");
                                completeProfile();
                            } else {
                                ToastUtils.showToast(response.msg);
                            }
                        }
                    });
        }
    }

    /**
     * Fills every view from the server profile. The avatar loads through Fresco at 160x160 and
     * reuses the view's old controller. Once the final image is set, CoolUtils.handleRoungGif
     * receives the view and the URL.
     */
    void refreshUserInfo(UserInfoResponse userInfoResponse) {
        uploadedHeadUrl = userInfoResponse.head;
        final String head1 = userInfoResponse.head;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(head1))
                .setResizeOptions(new ResizeOptions(160, 160))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(head.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        CoolUtils.handleRoungGif(head, head1);
                    }
                })
                .build();

        head.setController(controller);

        nickValue.setText(StringUtils.defStr(userInfoResponse.nick));
        descValue.setText(StringUtils.defStr(userInfoResponse.text));

        // Joins at most the first three mini ids with commas, so [11, 22, 33, 44] becomes
        // "11,22,33". A null list leaves the text empty, which stops completeProfile from
        // reporting.
        String miniStr = "";
        if (userInfoResponse.miniIds != null) {
            int len = userInfoResponse.miniIds.size();
            if (len > 3) {
                len = 3;
            }
            for (int i = 0; i < len; i++) {
                // The last id written gets no trailing comma.
                if (i == len - 1) {
                    miniStr += String.valueOf(userInfoResponse.miniIds.get(i));
                } else {
                    miniStr += (String.valueOf(userInfoResponse.miniIds.get(i)) + ",");
                }
            }
        }
        miniValue.setText(miniStr);
        // Checked here because the views now hold the server values.
        completeProfile();
    }

    /**
     * Reports the "completeProfile" task through UserRenwuManager only when the nickname, mini and
     * signature labels are all non-empty. It reads the views, not the prefs, and reports again on
     * every call that meets the condition.
     */
    void completeProfile() {
        String nick = nickValue.getText().toString();
        String mini = miniValue.getText().toString();
        String desc = descValue.getText().toString();
        if (!StringUtils.isEmpty(nick) && !StringUtils.isEmpty(mini) && !StringUtils.isEmpty(desc)) {
            UserRenwuManager.reportRenWu(this, "completeProfile");
        }
    }

    /**
     * Cropping runs in CropActivity_, and its result returns through onActivityResult under
     * REQUEST_CROP.
     */
    void crop(Uri uri) {
        CropActivity_.intent(this)
                .uri(uri)
                .startForResult(REQUEST_CROP);
    }

    @Click
    void back() {
        finish();
    }
}
