/*
 * Drives a form for submitting a new game map or editing an existing submission, then sends it to
 * the server. In add mode the map passed in is zipped from its local folder and uploaded as a
 * pack, then each chosen local picture is uploaded, and finally the metadata goes to addMap. In
 * edit mode the form is filled from a detail request, only local pictures are uploaded, and
 * updateMap gets both the new picture URLs and the ones already hosted. Form values are copied
 * into fields when the confirm button is pressed and read later by saveMap, after the uploads. The
 * pack upload runs on a plain thread and reports back through a main-thread Handler using message
 * codes 0 to 4.
 */
package com.quadavan.mwbox.map;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.duowan.bbs.user.UserRenwuManager;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.FileResponse;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.db.local.UploadPicResult;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.gallery.UpdatePicEvent;
import com.quadavan.mwbox.map.event.MapDescChangeEvent;
import com.quadavan.mwbox.map.response.MapDetailResponse;
import com.quadavan.mwbox.map.response.MapJson;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.user.event.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * isAddMap picks the mode for the whole screen: it changes the labels, which file is zipped, which
 * endpoint saveMap calls and whether temporary zips are deleted on failure.
 */
@EActivity(R.layout.map_edit_activity)
public class MapEditActivity extends BaseActivity {

    @ViewById
    TextView right;
    @ViewById
    TextView title;

    @ViewById
    FrameLayout filterFl;

    @ViewById
    EditText authorName;
    @ViewById
    TextView picTv;

    @ViewById
    TextView okTv;

    @ViewById
    EditText mini;

    @ViewById
    TextView name;

    @ViewById
    TextView typeTv;

    @ViewById
    TextView authorTv;

    @ViewById
    TextView sizeTv;

    @ViewById
    LinearLayout picLl;

    /**
     * In add mode this object comes straight from the caller and must already carry url,
     * gameMapId, name and cover. In edit mode only its id is used at first, and it is then
     * replaced by the detail response.
     */
    @Extra
    MapResponse mapResponse;

    @Extra
    boolean isAddMap;

    @ViewById
    TextView desc;

    /**
     * Snapshots taken from the form in okTv, so later callbacks send exactly what was validated.
     */
    private String descStr;
    private String nameStr;
    private String miniStr;
    private String author;

    private SortItem curTypeItem;
    private SortItem curAuthorItem;
    /**
     * Mixed list: entries without "http" are local file paths still to upload, and the others are
     * URLs already on the server. Its order sets the order of the pictures that are sent.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Both lists stay null until initView runs, and typeFl and authorFl ignore taps until then.
     */
    ArrayList<SortItem> typeList; //类型
    ArrayList<SortItem> authorList; //作者信息

    public final static String EXTRA_GET_PHOTO = "get_photo";
    public final static String EXTRA_HAS_SELECTED_NUM = "has_selected_num";

    public static final int GET_PHOTO_REQUEST = 3;
    @Bean
    MApiService mApiService;

    private MapRadioGroupDialog typeDialog;
    private MapRadioGroupDialog authorDialog;

    /**
     * Set when the pack upload succeeds; saveMap sends it as the map url only in add mode.
     */
    private String fileUploadUrl;

    /**
     * Add mode fills the form at once from the extra. Edit mode first fetches the full record and
     * fills the form only when it arrives, so the form stays empty if that request fails.
     */
    @AfterViews
    void onAfterViews() {
        if (isAddMap) {
            title.setText("地图投稿");
            right.setVisibility(View.GONE);
            okTv.setText("投稿");
            initView();
            filterFl.setVisibility(View.GONE);
        } else {
            title.setText("地图编辑");
            okTv.setText("确定");
            right.setText("删除");

            addSubscription(mApiService.getApi().getDetail(mapResponse.id).subscribe(new BaseResponseDataSubscriber<MapDetailResponse>() {
                @Override
                public void onDataResponse(MapDetailResponse mapDetailResponse) {
                    mapResponse = mapDetailResponse.map;
                    initView();
                }
            }));
            filterFl.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void right() {
        // Asks for confirmation first; the withdraw request is made only when the dialog's button
        // is clicked.
        MwBoxManager.showMessageDialog(this, "确认要删除" + mapResponse.name + "吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MApiService mApiService = MApiService_.getInstance_(v.getContext());
                mApiService.getApi().cancelContribute(mapResponse.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only code 0 counts as success. It then posts RefreshEvent so other
                        // screens can reload, and closes this one.
                        if (baseResponse.code == 0) {
                            ToastUtils.showToast("删除投稿成功");
                            EventBus.getDefault().post(new RefreshEvent());
                            finish();
                        } else {
                            ToastUtils.showToast("删除投稿失败");
                        }
                    }
                });
            }
        });
    }

    @Click
    void filterFl() {
        uploadFile();
    }

    @Click
    void typeFl() {
        if (typeList != null) {
            // Created lazily and then reused, so the preselected id is the one current when the
            // dialog was first built; -1 means nothing is preselected.
            if (typeDialog == null) {
                typeDialog = new MapRadioGroupDialog(this, typeList, curTypeItem == null ? -1 : curTypeItem.id, new SortPopupWindow.SortPopupWindowListener() {
                    public void onDismiss() {
                    }

                    @Override
                    public void onClick(SortItem item) {
                        // The pick is kept and read later by okTv validation and by saveMap.
                        curTypeItem = item;
                        typeTv.setText(curTypeItem.name);
                    }
                });
            }
            typeDialog.show();
        }
    }

    @Click
    void authorFl() {
        if (authorList != null) {
            // Same lazy build as the type dialog, over the two-entry list of reprint or original.
            if (authorDialog == null) {
                authorDialog = new MapRadioGroupDialog(this, authorList, curAuthorItem == null ? -1 : curAuthorItem.id, new SortPopupWindow.SortPopupWindowListener() {
                    public void onDismiss() {
                    }

                    @Override
                    public void onClick(SortItem item) {
                        curAuthorItem = item;
                        authorTv.setText(curAuthorItem.name);
                    }
                });
            }
            authorDialog.show();
        }
    }

    @Click
    void descFl() {
        // Passes the current text so the description screen opens with it; the edited text returns
        // through MapDescChangeEvent.
        String descStr = desc.getText().toString();
        MapDescActivity_.intent(this).content(descStr).start();
    }

    @Click
    void picFl() {
        // The selection screen gets the current list, and any change comes back as UpdatePicEvent.
        MapPicSelectActivity_.intent(this).picList(picList).start();
    }

    @Click
    void okTv() {
        // Nothing is submitted while the application flag for external storage writes is false,
        // since the zip step writes to disk.
        if (!MwBoxApplication.isWriteExteranl) {
            ToastUtils.showToast(getResources().getString(R.string.tips));
        } else {

            nameStr = name.getText().toString();
            author = authorName.getText().toString();
            miniStr = mini.getText().toString();
            descStr = desc.getText().toString();

            // Checks run in this order and only the first failure is shown. All must pass and at
            // least one picture must exist before any network call starts.
            if (StringUtils.isEmpty(nameStr)) {
                ToastUtils.showToast("请输入地图名称");
            } else if (curTypeItem == null) {
                ToastUtils.showToast("请选择地图类型");
            } else if (curAuthorItem == null) {
                ToastUtils.showToast("请选择是否为原创还是转载");
            } else if (StringUtils.isEmpty(author)) {
                ToastUtils.showToast("请输入作者名称");
            } else if (StringUtils.isEmpty(miniStr)) {
                ToastUtils.showToast("请输入迷你号");
            } else if (picList != null && picList.size() > 0) {
                // Add mode starts by zipping and uploading the pack, and the pictures follow after
                // message 4. Edit mode goes straight to the picture uploads.
                if (isAddMap) {
                    uploadFile();
                } else {
                    upload();
                }
            } else {
                ToastUtils.showToast("请至少上传一张图片");
            }
        }
    }

    private void initView() {
        if (mapResponse != null) {
            // Each SortItem id equals its position in the list, which the index lookups below rely
            // on.
            typeList = new ArrayList<SortItem>();
            typeList.add(new SortItem(0, "其他"));
            typeList.add(new SortItem(1, "生存"));
            typeList.add(new SortItem(2, "创造"));
            typeList.add(new SortItem(3, "对战"));
            typeList.add(new SortItem(4, "电路"));
            typeList.add(new SortItem(5, "解谜"));
            typeList.add(new SortItem(6, "酷跑"));

            authorList = new ArrayList<SortItem>();
            authorList.add(new SortItem(0, "转载"));
            authorList.add(new SortItem(1, "原创"));

            if (!isAddMap) {
                // Takes the server's picture list, which holds hosted URLs, so getPicList sees
                // nothing to upload until the user adds local files.
                picList = mapResponse.pics;
                if (picList == null) {
                    picList = new ArrayList<String>();
                }

                // A typeList index equals its SortItem id, so the stored type is used directly as
                // an index; values above 6 fall back to 0. isOriginal indexes authorList the same
                // way (0 or 1).
                if (mapResponse.type > 6) {
                    mapResponse.type = 0;
                }

                curTypeItem = typeList.get(mapResponse.type);
                curAuthorItem = authorList.get(mapResponse.isOriginal);

                // miniId is turned into text by string concatenation.
                mini.setText(mapResponse.miniId + "");
                typeTv.setText(curTypeItem.name);
                authorTv.setText(curAuthorItem.name);

                sizeTv.setText(FormatUtils.getSizeStr(mapResponse.size));
            } else {
                if (picList == null) {
                    picList = new ArrayList<String>();
                }
                // Strips the file URI prefix so the cover becomes a plain path that can be opened
                // as a File for upload.
                picList.add(mapResponse.cover.replace("file:///", ""));
                // The game's own mini number is used as a default only when it is positive.
                if (MwBoxManager.getGameMini() > 0) {
                    mini.setText(MwBoxManager.getGameMini() + "");
                }
            }

            name.setText(mapResponse.name);

            if (!StringUtils.isEmpty(mapResponse.author)) {
                authorName.setText(mapResponse.author);
            }

            if (!StringUtils.isEmpty(mapResponse.introduction)) {
                desc.setText(mapResponse.introduction);
            }

            updatePic();
        }
    }

    private void updatePic() {
        // Shows at most three thumbnails while the label counts all pictures, e.g. five pictures
        // give three images and "共5张".
        int len = 3;
        picLl.removeAllViews();
        len = picList.size() > 3 ? 3 : picList.size();
        for (int i = 0; i < len; i++) {
            picLl.addView(getPicItemView(i));
        }
        picTv.setText(String.format("共%d张", picList.size()));
    }

    /**
     * 封面图片
     */
    private View getPicItemView(int index) {
        // Each thumbnail is a fixed 49 dp square with a 6 dp right gap, cropped to fill.
        View view = LayoutInflater.from(this).inflate(R.layout.cover_img_item, null);
        ImageView iamgeView = (ImageView) view.findViewById(R.id.imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIUtils.dip2px(49), UIUtils.dip2px(49));
        layoutParams.rightMargin = UIUtils.dip2px(6);
        iamgeView.setLayoutParams(layoutParams);
        iamgeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = picList.get(index);

        // Clears the old bitmap so nothing stale shows before Glide's placeholder.
        iamgeView.setImageBitmap(null);
        // Skipping the memory cache while keeping transformed results on disk means a picture
        // replaced under the same path is read again from the disk cache, not from memory.
        Glide.with(this)
                .load(path)
                .placeholder(R.mipmap.loading_img)
                .error(R.mipmap.loading_img)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)//缓存修改后的图片
                .animate(R.anim.scale_small_to_big)
                .into(iamgeView);

        return view;
    }

    /**
     * The dialog text depends on the mode; the Handler hides it once the background thread reports
     * back.
     */
    void uploadFile() {
        if (isAddMap) {
            showProgressDialog("地图文件上传中...");
        } else {
            showProgressDialog("正在更新，请稍后...");
        }
        // Zipping runs on a new thread so file work stays off the main thread.
        Thread th = new Thread(mRunnable);
        th.start();
    }

    /**
     * Every outcome reaches the UI as a message code: 1 zip or setup exception, 2 edit pack
     * uploaded, 3 empty response, 4 add pack uploaded, 0 end of the request.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isAddMap) {
                    // Add mode zips the folder named by mapResponse.url, and edit mode zips the
                    // game's installed map with the same gameMapId. Both write to
                    // zipDir/gameMapId.zip.
                    FileUtils.fileToZip(mapResponse.url, String.format("%s/%s.zip", PathManager.getZipDir(), mapResponse.gameMapId), mapResponse.gameMapId);
                } else {
                    FileUtils.fileToZip(MwBoxManager.getGameMapPath(mapResponse.gameMapId), String.format("%s/%s.zip", PathManager.getZipDir(), mapResponse.gameMapId), mapResponse.gameMapId);
                }

                // Must give the same path fileToZip wrote to; saveMap builds it again to read the
                // file size.
                final String path = PathManager.getZipDir() + "/" + mapResponse.gameMapId + ".zip";
                File file = new File(path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("application/zip"), file);
                // Sent as multipart field "pack" with file name gameMapId.zip.
                final MultipartBody.Part part = MultipartBody.Part.createFormData("pack", mapResponse.gameMapId + ".zip", requestFile);
                MApi mApi = mApiService.getApi();
                mApi.uploadPack(part).subscribe(new BaseResponseDataSubscriber<FileResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Only add mode deletes the zip on failure; in edit mode the file is left
                        // in place.
                        if (isAddMap) {
                            FileUtils.delFile(path);
                        }
                        ToastUtils.showToast("上传文件出错");
                    }

                    @Override
                    public void onEnd() {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDataResponse(FileResponse t) {

                        if (t != null) {
                            // Stored before the message is sent, so upload and saveMap, which run
                            // after message 4, can read it.
                            fileUploadUrl = t.url;

                            Message msg = new Message();
                            if (isAddMap) {
                                msg.what = 4;
                            } else {
                                msg.what = 2;
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            if (isAddMap) {
                                FileUtils.delFile(path);
                            }
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            } catch (Exception ex) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 1 and 3 only show an error, 2 confirms an edit pack upload, and 4 moves add
            // mode on to the picture uploads. Code 0 and any other code fall through to hiding the
            // dialog.
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast("压缩文件失败");
                    break;
                case 2:
                    ToastUtils.showToast("更新成功");
                    break;
                case 3:
                    ToastUtils.showToast("上传文件出错");
                    break;
                case 4:
                    upload();
                    break;
            }

            // Runs for every code, so the progress dialog is hidden even after a failure.
            dismissProgressDialog();
        }

    };

    private ArrayList<String> getPicList() {
        ArrayList<String> newPicList = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            if (picList.get(i).indexOf("http") == -1) {
                newPicList.add(picList.get(i));
            }
        }
        return newPicList;
    }

    public void upload() {

        final List<String> comPics = getPicList();
        // With nothing local to upload, edit mode saves at once with only the hosted URLs, and add
        // mode does nothing.
        if (comPics.size() < 1) {
            if (!isAddMap) {
                saveMap(null);
            }
        } else {
            Observable.from(comPics)
                    .map(new Func1<String, UploadPicResult>() {
                        @Override
                        public UploadPicResult call(String s) {
                            UploadPicResult result = new UploadPicResult();
                            result.url = s;
                            // order records the picture's position so results can be put back in
                            // order. Duplicate paths all get the first match's index.
                            result.order = comPics.indexOf(s);
                            return result;
                        }
                    })
                    .flatMap(new Func1<UploadPicResult, Observable<HttpResponse<FileResponse>>>() {
                        // A single Func1 instance handles every picture, so isError and colls are
                        // shared by all the uploads of one upload call.
                        boolean isError;
                        List<UploadPicResult> colls = new ArrayList<>();

                        @Override
                        public Observable<HttpResponse<FileResponse>> call(final UploadPicResult path) {
                            // showProgressDialog is called from the io thread here, so any
                            // exception from it is swallowed to keep the upload going.
                            try {
                                showProgressDialog("图片上传中。。。");
                            } catch (Exception ex) {
                            }
                            File file = new File(path.url);
                            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                            // Each picture is sent as multipart field "img".
                            final MultipartBody.Part part = MultipartBody.Part.createFormData("img", "img", requestFile);
                            MApi mApi = mApiService.getApi();
                            Observable<HttpResponse<FileResponse>> observable = mApi.fileUploadImage(part);
                            // Results are handled here, per picture; the outer
                            // NothingSubscriberBase ignores the stream.
                            Subscriber<HttpResponse<FileResponse>> subscriber = new BaseResponseDataSubscriber<FileResponse>() {

                                @Override
                                public void onEnd() {
                                    // After any failed picture, every later onEnd repeats the
                                    // cleanup: the dialog is hidden, the zip is deleted in add
                                    // mode, and the error toast is shown.
                                    if (isError) {
                                        dismissProgressDialog();
                                        if (isAddMap) {
                                            FileUtils.delFile(String.format("%s/%s.zip", PathManager.getZipDir(), mapResponse.gameMapId));
                                        }
                                        ToastUtils.showToast("上传图片失败");
                                    }
                                }


                                @Override
                                public void onAnomalyCompleted(HttpResponse<FileResponse> t) {
                                    isError = true;
                                    super.onAnomalyCompleted(t);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    isError = true;
                                    super.onError(t);
                                }

                                @Override
                                public void onDataResponse(FileResponse fileResponse) {
                                    // A response with no URL counts as a failure and triggers the
                                    // same cleanup at once.
                                    if (fileResponse == null || TextUtils.isEmpty(fileResponse.url)) {
                                        isError = true;
                                        onEnd();
                                    } else {
                                        // The hosted URL is kept on the same object, which carries
                                        // the original order for sorting.
                                        path.upUrl = fileResponse.url;
                                        setUploadUrl(colls, path);
                                    }
                                }
                            };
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
     * Same filter as getPicList, used by setUploadUrl to count how many uploads edit mode waits
     * for.
     */
    private ArrayList<String> getNoHttpList() {
        ArrayList<String> newPicList = new ArrayList<>();
        String value;
        int len = picList.size();
        for (int i = 0; i < len; i++) {
            value = picList.get(i);
            if (value.indexOf("http") == -1) {
                newPicList.add(value);
            }
        }
        return newPicList;
    }

    /**
     * Synchronized because upload callbacks can arrive concurrently and all append to the shared
     * colls. Each successful picture is added, and saveMap runs once the count reaches the target.
     */
    synchronized void setUploadUrl(List<UploadPicResult> colls, UploadPicResult path) {
        colls.add(path);
        List list;
        // Add mode waits for as many results as picList has entries, and edit mode waits only for
        // the local ones. For example, two local pictures out of four: the first result gives a
        // size of 1 and waits, the second gives 2 and saves.
        if (isAddMap) {
            list = picList;
        } else {
            list = getNoHttpList();
        }
        if (colls.size() >= list.size()) {
            // Uploads can finish in any order, so results are sorted by their recorded position
            // before the URLs are joined.
            Collections.sort(colls, new Comparator<UploadPicResult>() {
                @Override
                public int compare(UploadPicResult lhs, UploadPicResult rhs) {
                    return lhs.order > rhs.order ? 1 : -1;
                }
            });
            saveMap(colls);
        }
    }

    private void saveMap(List<UploadPicResult> colls) {
        showProgressDialog("投稿中...");
        MapJson newMap = new MapJson();

        if (!isAddMap) {
            newMap.id = mapResponse.id;
        }

        newMap.author = author;
        newMap.introduction = descStr;
        newMap.isOriginal = curAuthorItem.id;
        try {
            // A mini number that is not numeric leaves miniId at its default.
            newMap.miniId = Long.parseLong(miniStr);
        } catch (NumberFormatException nfe) {
        }
        newMap.name = nameStr;
        // New picture URLs are joined with "\n" and no trailing separator, e.g. "A\nB". With no
        // uploads (colls null) this starts empty.
        String pics = "";
        if (colls != null) {
            int len = colls.size();
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    pics += colls.get(i).upUrl;
                } else {
                    pics += colls.get(i).upUrl + "\n";
                }
            }
        }

        boolean isAdd = false;

        // Hosted URLs are appended after the new ones. With new A,B and hosted X,Y: "A\nB" becomes
        // "A\nB\n", then "A\nB\nX\nY\n", and the trim gives "A\nB\nX\nY". With colls null it gives
        // "X\nY".
        if (!isAddMap) {
            int len = picList.size();
            for (int i = 0; i < len; i++) {
                if (picList.get(i).indexOf("http") != -1) {
                    // separate the already uploaded pictures from the newly uploaded ones
                    if (!isAdd && pics.length() > 0) {
                        pics += "\n";
                    }
                    pics += picList.get(i) + "\n";
                    isAdd = true;
                }
            }

            // drop the trailing line break
            if (isAdd) {
                pics = pics.substring(0, pics.length() - 1);
            }

        }

        newMap.pics = pics;
        final String path = PathManager.getZipDir() + "/" + mapResponse.gameMapId + ".zip";
        File file = new File(path);
        // Size comes from the zip on disk when it exists; otherwise the field keeps its default.
        if (file.exists()) {
            newMap.size = file.length();
        }
        newMap.type = curTypeItem.id;
        // Add mode sends the uploaded pack URL, and edit mode keeps the existing url from the
        // detail response.
        if (isAddMap) {
            newMap.url = fileUploadUrl;
        } else {
            newMap.url = mapResponse.url;
        }
        newMap.gameMapId = mapResponse.gameMapId;
        Subscriber<BaseResponse> subscriber = new BaseResponseSubscriber<BaseResponse>() {

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                dismissProgressDialog();
                // As with the other failures, only add mode removes the temporary zip.
                if (isAddMap) {
                    FileUtils.delFile(path);
                }
            }

            @Override
            public void onNext(BaseResponse o) {
                dismissProgressDialog();
                // Code 0 counts as success. A server message, when present, is shown in place of
                // the generic failure text.
                if (o.code == 0) {
                    if (isAddMap) {
                        ToastUtils.showToast("投稿成功");
                        StatisticsManager.onEvent(MapEditActivity.this, "contribute2");
                        UserRenwuManager.reportRenWu(MapEditActivity.this, "addMap");
                    } else {
                        ToastUtils.showToast("编辑成功");
                    }

                    // Closes the screen first. RefreshEvent is posted 1000 ms later so other
                    // screens reload after this one is gone.
                    back();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new RefreshEvent());

                        }
                    }, 1000);

                } else {
                    if (isAddMap) {
                        if(!StringUtils.isEmpty(o.msg)){
                            ToastUtils.showToast(o.msg);
                        } else {
                            ToastUtils.showToast("投稿失败");
                        }
                        // A rejected submission also removes the zip in add mode, so the next try
                        // zips again from scratch.
                        FileUtils.delFile(path);
                    } else {
                        if(!StringUtils.isEmpty(o.msg)){
                            ToastUtils.showToast(o.msg);
                        } else {
                            ToastUtils.showToast("编辑失败");
                        }
                    }
                }
            }
        };
        addSubscription(subscriber);
        // The mode decides whether the JSON creates a new map or updates the one named by
        // newMap.id.
        if (isAddMap) {
            mApiService.getApi().addMap(newMap.toJson()).subscribe(subscriber);
        } else {
            mApiService.getApi().updateMap(newMap.toJson()).subscribe(subscriber);
        }
    }


    @Click
    void back() {
        finish();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Empty content is ignored,
     * so this path cannot clear the description.
     */
    public void onEventMainThread(MapDescChangeEvent event) {
        if (!StringUtils.isEmpty(event.content) && desc != null) {
            desc.setText(event.content);
        }
    }

    /**
     * Replaces the whole list, both local and hosted entries, with the one from the picture screen
     * and redraws the thumbnails. That list decides what upload and saveMap later send.
     */
    public void onEventMainThread(UpdatePicEvent event) {
        picList = event.picList;
        updatePic();
    }

}
