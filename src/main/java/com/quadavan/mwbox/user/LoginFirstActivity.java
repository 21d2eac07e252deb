/*
 * Runs a first-login profile screen for avatar, nickname, description, mini id and gender. On view
 * setup it fills the fields from stored user preferences and the game mini value. Tapping the
 * avatar offers camera or gallery, and both paths go to a crop screen whose output is uploaded and
 * then saved as the head URL. Submitting fires separate requests for nick, description, mini id
 * and gender, and each request writes preferences only on response code 0. Only the nick request
 * decides whether the screen closes.
 */
package com.quadavan.mwbox.user;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.PhotoUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.event.ModifyUserEvent;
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
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.login_activity_first)
public class LoginFirstActivity extends BaseActivity implements IPickResult {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; REQUEST_CROP is the
     * shared last step of the camera and gallery paths.
     */
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;

    @Bean
    MApiService mApiService;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    TextView name;
    @ViewById
    TextView desc;
    @ViewById
    TextView mini;
    @ViewById
    RadioGroup genderRg;
    @Pref
    UserPrefs_ userPrefs_;

    /**
     * Set before the nick request and cleared by its callbacks, so extra submit taps while that
     * request runs return early from saveUserInfo.
     */
    private boolean isSaveing = false;

    /**
     * Holds the URL returned by the image upload and is kept across instance-state saves; the
     * updateHead callback reads it when writing preferences.
     */
    @InstanceState
    String uploadedHeadUrl;

    @AfterViews
    void onAfterViews(){
        this.refreshUser();
        // A stored gender of 1 checks R.id.nan and 0 checks R.id.nv; any other value falls back to
        // R.id.normal, so one button is always checked.
        int gender = userPrefs_.gender().get();
        if(gender == 1){
            genderRg.check(R.id.nan);
        }else if(gender == 0){
            genderRg.check(R.id.nv);
        }else{
            genderRg.check(R.id.normal);
        }
    }

    @Override
    public void onPickResult(PickResult pickResult) {
        // A pick with no error goes to the same crop step as the camera and gallery paths;
        // otherwise its error message is shown.
        if (pickResult.getError() == null) {
            crop(pickResult.getUri());
        } else {
            Toast.makeText(this, pickResult.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Click
    void head(){
        // The listener branches on the row index, so position 0 is the camera and 1 the gallery;
        // reordering this array swaps what each row starts.
        final String[] items = {"拍照", "打开手机相册"};
        final BottomDialog dialog = new BottomDialog(getActivity());
        dialog.setSubmitButton("取消");
        dialog.setItems(items, new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                if (position == 0) {
                    // The camera opens in the first runnable and the second shows a no-access
                    // toast; requestPermission decides which one runs for the three listed
                    // permissions.
                    requestPermission(1, new Runnable() {
                        @Override
                        public void run() {
                            PhotoUtils.openCamera(getActivity(), REQUEST_CAMERA);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("没有访问权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                } else if (position == 1) {
                    // If no app handles the pick intent, the ActivityNotFoundException is
                    // swallowed and nothing visible happens.
                    try {
                        Intent i = new Intent(Intent.ACTION_PICK, null);
                        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(i, REQUEST_PICK);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            }
        });
        dialog.show();
    }

    @Click
    void back(){
        // Leaving the screen still sends a non-empty mini id, but only if it parses as a long. Prefs
        // and the event are updated only on code 0, and finish does not wait for the reply.
        String miniStr = this.mini.getText().toString();
        if(!StringUtils.isEmpty(miniStr) && isLong(miniStr)){
            final String miniStr1 = miniStr;
            mApiService.getApi().updateMiniId(Long.parseLong(miniStr)).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    if (response.code == 0) {
                        UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                        editor.mini().put(Long.parseLong(miniStr1));
                        editor.apply();
                        EventBus.getDefault().post(new ModifyUserEvent());
                    }
                }
            });
        }
        finish();
    }

    @Click
    void editTv(){
        // Opens the same photo-source sheet as tapping the avatar.
        head();
    }

    @Click
    void submit(){
        saveUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The photo is read back from PhotoUtils.cameraPath rather than from data, which
                // is not checked on this path.
                PhotoUtils.sendBroadcast(this);
                Uri uri = Uri.fromFile(new File(PhotoUtils.cameraPath));
                crop(uri);
            } else if (requestCode == REQUEST_PICK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
                    } else {
                        crop(uri);
                    }
                }
            } else if (requestCode == REQUEST_CROP) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The cropped image is shown from its local URI right away; uploadHead later
                    // replaces it with the server URL.
                    head.setImageURI(uri);
                    try {
                        this.uploadHead(uri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    void uploadHead(Uri uri) throws URISyntaxException {
        // The URI goes through java.net.URI into File, so only absolute file: URIs work; a
        // malformed string throws URISyntaxException, which the caller catches, while a non-file
        // URI makes the File constructor throw IllegalArgumentException.
        File file = new File(new URI(uri.toString()));
        RequestBody fileRQ = RequestBody.create(MediaType.parse("image/*"),file);
        // Sent as multipart form field "img" with file name "img".
        MultipartBody.Part part= MultipartBody.Part.createFormData("img", "img", fileRQ);
        addSubscription(mApiService.getApi().fileUploadImage(part).subscribe(new BaseResponseDataSubscriber<FileResponse>(){

            @Override
            public void onDataResponse(FileResponse response) {
                if(response!=null){
                    // The URL is stored and displayed before the checks below, so an empty or .gif
                    // URL is still shown, but updateHead is skipped and the stored head stays
                    // unchanged.
                    uploadedHeadUrl = response.url;
                    head.setImageURI(uploadedHeadUrl);
                    if(StringUtils.isEmpty(uploadedHeadUrl)){
                        return;
                    }
                    if(uploadedHeadUrl.endsWith(".gif")){
                        ToastUtils.showToast("不支持gif格式，请更换头像~");
                        return;
                    }
                    mApiService.getApi().updateHead(uploadedHeadUrl).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            if (response.code == 0) {
                                UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                                editor.head().put(uploadedHeadUrl);
                                editor.apply();
                            }else{
                                ToastUtils.showToast(response.msg);
                            }
                        }
                    });
                }
            }
        }));
    }
    /**
     * Loads the stored head at 160x160 through Fresco, reusing the view's old controller, and
     * passes the same URL to CoolUtils.handleRoungGif once the final image is set. The nickname
     * comes from preferences.
     */
    void refreshUser() {
        String headStr = userPrefs_.head().get();
        final String nameStr = userPrefs_.nick().get();
        final String headUrl = headStr;
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(headUrl))
                .setResizeOptions(new ResizeOptions(160, 160))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(head.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        CoolUtils.handleRoungGif(head, headUrl);
                    }
                })
                .build();
        head.setController(controller);
        name.setText(nameStr);

        // A game mini of 0 leaves the field empty, so back and saveUserInfo skip the mini update
        // unless the user types one.
        long gameMini = MwBoxManager.getGameMini();
        if(gameMini != 0){
            mini.setText(gameMini + "");
        }
    }

    /**
     * The nick request alone drives isSaveing and closes the screen on success. The description,
     * mini and gender requests go out at the same moment without waiting for it, and their results
     * never block or close anything.
     */
    void saveUserInfo(){
        if(isSaveing){
            return;
        }
        final String nick = name.getText().toString();
        // Only an empty string is rejected, before the flag is set, so no request goes out; a name
        // made only of spaces passes.
        if(nick.length() < 1){
            ToastUtils.showToast("请填写名字~");
            return ;
        }
        this.isSaveing = true;
        final String descStr = desc.getText().toString();

        mApiService.getApi().updateNick(nick).subscribe(new BaseResponseSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                isSaveing = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isSaveing =false;
            }

            @Override
            public void onNext(BaseResponse response) {
                // Also cleared here, so a non-zero code lets the user retry at once; onCompleted
                // and onError cover the other endings.
                isSaveing =false;
                if (response.code == 0) {
                    UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                    editor.nick().put(nick);
                    editor.apply();
                    // On success the screen finishes and the event carries isFirstUser = true,
                    // unlike the plain ModifyUserEvent posted by the mini update.
                    finish();
                    ModifyUserEvent event = new ModifyUserEvent();
                    event.isFirstUser = true;
                    EventBus.getDefault().post(event);
                }else{
                    ToastUtils.showToast(response.msg);
                }
            }
        });

        // An empty description is not sent, so clearing the field produces no update.
        if(!StringUtils.isEmpty(descStr)){
            mApiService.getApi().updateText(descStr).subscribe(new NothingSubscriberBase());
        }

        final String miniStr = this.mini.getText().toString();
        // The mini id is sent only if it parses as a long. Prefs and the event are updated only on code 0.
        if(!StringUtils.isEmpty(miniStr) && isLong(miniStr)){
            mApiService.getApi().updateMiniId(Long.parseLong(miniStr)).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    if (response.code == 0) {
                        UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                        editor.mini().put(Long.parseLong(miniStr));
                        editor.apply();
                        EventBus.getDefault().post(new ModifyUserEvent());
                    }
                }
            });
        }

        // Each gender radio button carries its numeric gender value as its tag
        RadioButton selectRadioButton = (RadioButton)genderRg.findViewById(genderRg.getCheckedRadioButtonId());
        // onAfterViews always checks a button, so a selection exists; a tag that is not an integer
        // string would make parseInt throw.
        String tag = selectRadioButton.getTag().toString();
        final int gender = Integer.parseInt(tag);
        mApiService.getApi().updateGender(gender).subscribe(new BaseResponseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                if (response.code == 0) {
                    UserPrefs_.UserPrefsEditor_ editor = userPrefs_.edit();
                    editor.gender().put(gender);
                    editor.apply();
                }else{
                    // The failure toast shows the numeric code rather than response.msg.
                    ToastUtils.showToast("错误码"+response.code);
                }
            }
        });

    }

    void crop(Uri uri) {
        // Starts the crop screen with the source URI; its result comes back to onActivityResult as
        // REQUEST_CROP.
        CropActivity_.intent(this).uri(uri).startForResult(REQUEST_CROP);
    }

    /**
     * Returns true only when the whole string parses as a signed decimal long, so out-of-range
     * values or ones with spaces give false. The later parseLong calls in back and saveUserInfo
     * therefore cannot throw.
     */
    private static boolean isLong(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
