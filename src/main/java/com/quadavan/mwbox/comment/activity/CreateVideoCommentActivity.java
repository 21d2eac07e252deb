/*
 * Runs the screen for writing a comment on a video, with up to six attached pictures. Pictures
 * come from the album as a SelectPicEvent or from the camera through onActivityResult, and are
 * held as local paths in selectPis. On submit, compressPics shrinks each one on a background
 * thread and upload sends each file to the server. setUploadUrl gathers the returned URLs back
 * into selection order in uploadPis, and saveNote then posts the text and URLs. The typed text is
 * kept as a draft keyed by bid and cleared once a post has been answered.
 */
package com.quadavan.mwbox.comment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.event.ShowMessageEvent;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.FileResponse;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.BitmapUtil;
import com.quadavan.library.util.PhotoUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.CommentDraft;
import com.quadavan.mwbox.comment.db.local.PostJson;
import com.quadavan.mwbox.comment.db.local.UploadPicResult;
import com.quadavan.mwbox.comment.event.CreateVideoCommentEvent;
import com.quadavan.mwbox.comment.event.SelectPicEvent;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.util.PathManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 视频评论
 */
@EActivity(R.layout.comment_layout_video_comment)
public class CreateVideoCommentActivity extends BaseFastCommentActivity{

    @ViewById
    TextView barNameTv;

    @ViewById
    CheckBox selectBarCb;

    @ViewById
    SimpleDraweeView selectedSdv;

    @ViewById
    TextView picCntTv;

    @ViewById
    ImageView cleanIv;

    @ViewById
    FrameLayout picsFl;

    @ViewById
    ImageView picIv;

    @Extra
    String videoTitle;

    @Extra
    long bid;

    @ViewById
    TextView videoNameTv;

    @Extra
    int type;

    /**
     * Local file paths of the chosen pictures, in the order chosen. The list survives activity
     * recreation through saved instance state, and its size drives the limit checks against
     * MAX_PIC.
     */
    @InstanceState
    ArrayList<String> selectPis;

    /**
     * Keeps a restored picture selection, otherwise starts an empty one, resets the upload list and
     * hides the bar name and bar checkbox, so this screen only ever shows the video title.
     */
    @Override
    void doBaseAfterViews(){
        picsFl.setVisibility(View.GONE);
        if (selectPis == null) {
            selectPis = new ArrayList<>();
        } else {
            setPicCnt();
        }
        // Reset even after a restore, so remote URLs from an earlier, interrupted upload are never
        // sent with a new post.
        uploadPis = new ArrayList<>();
        videoNameTv.setText(String.format("评论：%s", videoTitle));
        selectBarCb.setVisibility(View.GONE);
        barNameTv.setVisibility(View.GONE);
    }

    @Override
    public void initInput(){
        super.initInput();
    }

    @Override
    public CommentDraft getDraft(){
        // Uses the same key (bid with kind 1) that onDestroy writes and clears, so the text from
        // an unfinished visit is found again.
        return mDraftdb.getDraft(getDraftId(), 1);
    }

    long getDraftId(){
        return bid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2233 is handled as a camera capture. The photo path comes from the static
        // PhotoUtils.cameraPath and is added only if that file exists and the limit still allows
        // one more picture.
        if(requestCode == 2233 && !TextUtils.isEmpty(PhotoUtils.cameraPath)){
            File file = new File(PhotoUtils.cameraPath);
            if(file.exists() && file.isFile()) {
                if (selectPis.size() < MAX_PIC) {
                    selectPis.add(PhotoUtils.cameraPath);
                    setPicCnt();
                } else {
                    String.format("不能选择超过%d张图片", MAX_PIC);
                }
            }
        }
    }

    @Click
    void picIv(){
        // The album is asked for only the slots still free; for example, with 2 pictures chosen it
        // is opened for 6 - 2 = 4 more.
        if(selectPis.size() < MAX_PIC){
            CommentApi.getInstance().openAblum(this, MAX_PIC - selectPis.size());
        }else{
            ToastUtils.showToast(String.format("已选择了%d张图片", selectPis.size()));
        }
    }

    /**
     * Upper bound on attached pictures, used by the camera, album and event paths.
     */
    final int MAX_PIC = 6;


    @UiThread
    void showProgressMsg(String msg){
        showProgressDialog(msg);
    }

    @Background
    void compressPics(){
        // Each compressed copy is named after the current time in milliseconds, inside the app's
        // compress directory.
        String outFormat = PathManager.getCompressDir(this) + "%s.jpg";
        List<String> comPics = new ArrayList<>();
        for (int i = 0; i < selectPis.size(); i++) {
            // Called from the background thread; the UI-thread dispatch lets it update the dialog
            // safely, showing for example "1/3", then "2/3", then "3/3".
            showProgressMsg(String.format("图片压缩 %d/%d", i + 1, selectPis.size()));
            String path = String.format(outFormat, String.valueOf(System.currentTimeMillis()));
            try {
                BitmapUtil.compressAndGenImage(selectPis.get(i), path, 500);
            } catch (Throwable e) {
                // If compression fails, the original file is uploaded instead, so one bad image
                // does not stop the submit.
                path = selectPis.get(i);
                e.printStackTrace();
            }
            comPics.add(path);
        }
        // comPics keeps the same order as selectPis, and upload relies on that order.
        upload(comPics);
    }
    /**
     * Remote URLs of the uploaded pictures, filled by setUploadUrl in selection order and sent as
     * the post's pics.
     */
    ArrayList<String> uploadPis;

    public void upload(List<String> comPics){
        // With no pictures, the comment is posted at once with the empty uploadPis list.
        if (comPics.size() < 1) {
            saveNote();
        } else {
            Observable.from(comPics)
                    .map(new Func1<String, UploadPicResult>() {
                        @Override
                        public UploadPicResult call(String url) {
                            UploadPicResult result = new UploadPicResult();
                            result.url = url;
                            // The position in comPics is recorded so results that finish out of
                            // order can be sorted back.
                            result.order = comPics.indexOf(url);
                            return result;
                        }
                    })
                    .flatMap(new Func1<UploadPicResult, Observable<HttpResponse<FileResponse>>>() {
                        // isError and colls are fields of this single Func1 instance, so every
                        // picture's upload shares one failure flag and one result list.
                        boolean isError;
                        List<UploadPicResult> colls = new ArrayList<>();
                        @Override
                        public Observable<HttpResponse<FileResponse>> call(final UploadPicResult path) {
                            showProgressMsg("图片上传中。。。");
                            File file = new File(path.url);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                            // Each picture is sent as a multipart form part named "img".
                            MultipartBody.Part part = MultipartBody.Part.createFormData("img", "img", requestBody);
                            Observable<HttpResponse<FileResponse>> observable = ((MApi) mApiService.getApi()).fileUploadImage(part);
                            Subscriber<HttpResponse<FileResponse>> subscriber = new BaseResponseDataSubscriber<FileResponse>() {
                                @Override
                                public void onEnd() {
                                    // The dialog is closed and the failure toast shown only when
                                    // this upload's end follows a failure flagged on the shared
                                    // isError.
                                    if (isError) {
                                        dismissProgressDialog();
                                        ToastUtils.showToast("上传图片失败");
                                    }
                                }

                                @Override
                                public void onAnomalyCompleted(HttpResponse<FileResponse> t) {
                                    isError = true;
                                    super.onAnomalyCompleted(t);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    isError = true;
                                    super.onError(e);
                                }

                                @Override
                                public void onDataResponse(FileResponse response) {
                                    // A reply with no URL counts as a failure; onEnd is called
                                    // directly so the dialog closes and the toast appears.
                                    if (response == null || TextUtils.isEmpty(response.url)) {
                                        isError = true;
                                        onEnd();
                                    } else {
                                        path.upUrl = response.url;
                                        setUploadUrl(colls, path);
                                    }
                                }
                            };
                            // Registered with the activity's subscriptions before subscribing, so
                            // the call is tracked from its start.
                            addSubscription(subscriber);
                            observable.subscribe(subscriber);
                            return observable;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NothingSubscriberBase());
        }
    }

    /**
     * Synchronized because upload callbacks may arrive one after another from different requests.
     * The list is complete once it holds one result per selected picture, and only then is the
     * comment posted, a single time.
     */
    synchronized void setUploadUrl(List<UploadPicResult> colls, final UploadPicResult path){
        colls.add(path);
        if(colls.size() >= selectPis.size()){
            Collections.sort(colls, new Comparator<UploadPicResult>() {
                @Override
                public int compare(UploadPicResult o1, UploadPicResult o2) {
                    // Sorts by the recorded position; with orders 2, 0, 1 arriving in that
                    // sequence, uploadPis ends up in the order 0, 1, 2.
                    return o1.order > o2.order ? 1 : -1;
                }
            });
            uploadPis.clear();
            for (UploadPicResult obj: colls) {
                uploadPis.add(obj.upUrl);
            }
            saveNote();
        }

    }


    void saveNote() {
        PostJson postJson = new PostJson();
        postJson.bid = bid;
        postJson.pics = uploadPis;
        // Long.parseLong throws NumberFormatException if APP_UID is not a numeric string.
        postJson.uid = Long.parseLong(MwBoxApplication.APP_UID);
        // The post's own type is fixed at 1, while the type extra from the intent is passed to
        // commentAdd as a separate argument.
        postJson.type = 1;
        postJson.text = inputEt.getText().toString();
        showProgressMsg("发送中...");
        addSubscription(((MApi) mApiService.getApi()).commentAdd(postJson.toJson(), type).subscribe(new BaseResponseSubscriber<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }

            @Override
            public void onNext(BaseResponse response) {
                dismissProgressDialog();
                // Code 0 is success and notifies listeners through CreateVideoCommentEvent. Code
                // -3 shows the server message in a dialog event, and any other code with a message
                // shows it as a toast.
                if (response.code == 0) {
                    ToastUtils.showToast("评论成功");
                    CreateVideoCommentEvent event = new CreateVideoCommentEvent();
                    EventBus.getDefault().post(event);
                } else if (response.code == -3) {
                    EventBus.getDefault().post(new ShowMessageEvent(response.msg, "知道了"));
                } else if (response.msg != null) {
                    ToastUtils.showToast(response.msg);
                }
                // Every answered request counts as posted, even a rejected one, so onDestroy
                // clears the draft; only onError leaves the screen open with its draft.
                isPost = true;
                finishNow();
            }
        }));
        // Logged each time a post is sent, whatever its outcome.
        StatisticsManager.onEvent(this, "discuss1");
    }

    @Click
    void cleanIv(){
        // Only the local selection is cleared; uploadPis is left as it is.
        selectPis.clear();
        setPicCnt();
    }

    @Click
    void submitTv(){
        // Runs in the background because the subclass dispatches it there, so compression does not
        // block the UI.
        compressPics();
    }

    public void onEventMainThread(final SelectPicEvent event) {
        // A batch is accepted only whole; with 4 pictures chosen, a batch of 3 makes 7 and is
        // dropped entirely.
        if(selectPis.size() + event.uris.size() <= MAX_PIC){
            selectPis.addAll(event.uris);
            setPicCnt();
        }else{
            String.format("不能选择超过%d张图片", MAX_PIC);
        }
    }

    void setPicCnt(){
        picCntTv.setText(String.format("%d张", selectPis.size()));
        // The picture strip is shown only while at least one picture is selected.
        picsFl.setVisibility(selectPis.isEmpty() ? View.GONE : View.VISIBLE);
        if(!selectPis.isEmpty()) {
            // 设置最新图片
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(selectPis.get(selectPis.size() - 1))))
                    .setResizeOptions(new ResizeOptions(160, 160))
                    .build();
            // Passing the old controller lets Fresco reuse it instead of building a new view
            // state.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(selectedSdv.getController()).build();
            selectedSdv.setController(controller);
        }
    }

    boolean canKeyBoardExit;

    @Override
    protected void onPause() {
        super.onPause();
        canKeyBoardExit = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished post clears the stored draft; otherwise the current text is saved under the
        // same key for the next visit.
        if(isPost){
            mDraftdb.clearDraft(getDraftId(), 1);
        }else{
            mDraftdb.setDraft(getDraftId(), 1, inputEt.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when pictures would be lost; otherwise the screen closes at
        // once.
        if(selectPis.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null)
                    .setMessage(String.format("已选择了%d张图片，确定退出评论？", selectPis.size()))
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishNow();
                        }
                    }).setNegativeButton("继续", null)
                    .show();
        }else{
            finishNow();
        }
    }


    void finishNow(){
        try {
            hideBackground();
            // Calls the parent class's back handling directly, which skips this class's
            // confirmation dialog.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }catch (IllegalStateException ignored){
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed and routed to outsideV, so a key press does not reach the
        // default back handling through this path.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            outsideV();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
