/*
 * Lets the user pick images from the device's media store, either several at once or a single one
 * that is then cropped. onCreateView builds the grid and loads every image path into albums
 * grouped by parent folder, with an all-images album at index 0. It also reads selected_pic from
 * the arguments: its presence turns on multiple choice and seeds selectedPicList, which the
 * adapter and the confirm-count label both use. Grid taps start the camera, the gallery preview or
 * the crop screen, and onActivityResult folds their results back into selectedPicList. Confirm,
 * cancel and back go through setResult, which returns the list under selected_pic and closes the
 * host activity.
 */
package com.duowan.bbs.selectpic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.adapter.SelectAlbumAdapter;
import com.duowan.bbs.selectpic.adapter.SelectPicAdapter;
import com.duowan.bbs.selectpic.bean.AlbumItem;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.PhotoUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 选择图片
 */
public class SelectPicFragment extends BaseFragment {
    //启动相机的requestCode
    public static final int TAKE_PICTURE_REQUEST_CODE = 1001;
    //裁剪图片的requestCode
    private static final int CROP_PICTURE_REQUEST_CODE = 1002;
    //图片列表一行中显示的图片数量
    private static final int SPAN_COUNT = 4;
    //弹出框菜单布局
    private View albumPopupView;

    //弹出框菜单
    private PopupWindow popupWindow;
    //是否能选择多张图片
    private boolean multipleChoice;
    private SelectPicAdapter selectPicAdapter;
    private SelectAlbumAdapter selectAlbumAdapter;

    private AlbumItem allAlbumItem;
    //图片的输出路径
    private String pictureOutputPath;
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    private AlbumItem currentAlbumItem;
    private ArrayList<AlbumItem> albumList = new ArrayList<>();

    private TextView titleTextView;
    private TextView originalTextView;
    private TextView confirmButton;
    private RecyclerView picRecyclerView;
    private RecyclerView albumRecyclerView;
    private View titleView;

    /**
     * Shared by the title, cancel, confirm, original and back views. Cancel and back both return
     * RESULT_CANCELED together with the current list, and confirm returns RESULT_OK. The original
     * toggle only flips its own selected state.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_title) {
                toggleAlbumPopup();
            } else if (id == R.id.tv_cancel) {
                setResult(Activity.RESULT_CANCELED);
            } else if (id == R.id.btn_comfirm) {
                setResult(Activity.RESULT_OK);
            } else if (id == R.id.original) {
                originalTextView.setSelected(!originalTextView.isSelected());
            } else if (id == R.id.back) {
                setResult(Activity.RESULT_CANCELED);
            }
        }
    };

    public static SelectPicFragment newInstance() {
        return new SelectPicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_pic, container, false);
        titleView = view.findViewById(R.id.fl_title);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        titleTextView.setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.back).setOnClickListener(onClickListener);
        confirmButton = (TextView) view.findViewById(R.id.btn_comfirm);
        confirmButton.setOnClickListener(onClickListener);
        originalTextView = (TextView) view.findViewById(R.id.original);
        originalTextView.setOnClickListener(onClickListener);

        picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        picRecyclerView.setLayoutManager(gridLayoutManager);
        picRecyclerView.addItemDecoration(new GridItemDecoration(SPAN_COUNT, getResources().getDimensionPixelSize(R.dimen.select_pic_item_space), true));

        // Must run before initPopupAlbumView and setCurrentAlbumItem(0), which read albumList. It
        // adds the all-images album before querying, so index 0 exists even when no images are
        // found.
        getAlbum();

        //如果有extra，表示那些图片已经选择过
        final String selectedPicKey = "selected_pic";
        // Only the presence of the key matters. An empty list still turns on multiple choice, and
        // the list read from the arguments becomes selectedPicList.
        if (getArguments() != null && getArguments().containsKey(selectedPicKey)) {
            multipleChoice = true;
            selectedPicList = (ArrayList<ImageItem>) getArguments().getSerializable(selectedPicKey);
        } else {
            multipleChoice = false;
            selectedPicList = new ArrayList<>();
        }

        view.findViewById(R.id.fl_bar).setVisibility(multipleChoice ? View.VISIBLE : View.GONE);

        // Safe to call before the adapter exists, because it reads only confirmButton and
        // selectedPicList, which are both set by now.
        updateSelectedPicCount();

        selectPicAdapter = new SelectPicAdapter(getActivity(), selectedPicList, multipleChoice);
        selectPicAdapter.setOnSelectPicListener(new SelectPicAdapter.OnSelectPicListener() {
            @Override
            public void onSelectedChange(boolean selected, ImageItem imageItem) {
                updateSelectedPicCount();
            }

            @Override
            public void onItemClick(int pos) {
                // Position 0 is the camera tile, so grid position pos maps to image pos - 1 in the
                // current album. For example, tapping position 3 opens the image at index 2.
                if (pos == 0) {
                    //打开摄像头选择图片
                    takePicture();
                } else {
                    // In multiple-choice mode the gallery gets only the tapped image as its list,
                    // opened at position 0 with the original flag off, along with the current
                    // selection. In single-choice mode the tap goes straight to the crop screen
                    // for that image's file, and its result comes back under
                    // CROP_PICTURE_REQUEST_CODE.
                    if (multipleChoice) {
                        //打开图库浏览图片
                        ArrayList<ImageItem> itemList = new ArrayList<>();
                        itemList.add(currentAlbumItem.images.get(pos - 1));
                        SelectPicGalleryActivity.startForResult(SelectPicFragment.this, itemList, selectedPicList, 0, false);
                    } else {
                        //打开裁剪界面
                        CropImageActivity_.intent(SelectPicFragment.this).uri(Uri.fromFile(new File(currentAlbumItem.images.get(pos - 1).path))).startForResult(CROP_PICTURE_REQUEST_CODE);
                    }
                }
            }
        });
        picRecyclerView.setAdapter(selectPicAdapter);

        // Builds the popup's content now; the PopupWindow itself is created only on the first
        // toggle.
        initPopupAlbumView();
        setCurrentAlbumItem(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles this fragment's own request codes: camera (1001), crop (1002) and gallery
        // (1003).
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == TAKE_PICTURE_REQUEST_CODE) {
                // In multiple-choice mode the path held in PhotoUtils.cameraPath is appended and
                // the picker closes at once with RESULT_OK. In single mode the uri returned by the
                // camera goes to the crop screen.
                if (multipleChoice) {
                    //添加到已选择的图片列表中
                    selectedPicList.add(new ImageItem(PhotoUtils.cameraPath, false));
                    setResult(Activity.RESULT_OK);
                } else {
                    //打开裁剪界面
                    Intent i = CropImageActivity_.intent(getActivity()).uri(data.getData()).get();
                    startActivityForResult(i, CROP_PICTURE_REQUEST_CODE);
                }
            } else if (requestCode == CROP_PICTURE_REQUEST_CODE) {
                // The path of the returned uri is appended, and the picker closes with RESULT_OK.
                Uri uri = data.getData();
                selectedPicList.add(new ImageItem(uri.getPath(), false));
                setResult(Activity.RESULT_OK);
            } else if (requestCode == SelectPicGalleryActivity.REQUEST_CODE) {
                // On OK, the gallery's own data intent becomes this activity's result unchanged,
                // bypassing setResult.
                if (data != null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().onBackPressed();
                }
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // The gallery reports RESULT_CANCELED on back together with its edited selection. The
            // adapter and count are refreshed only when that list differs by ArrayList.equals,
            // which compares element by element.
            if (requestCode == SelectPicGalleryActivity.REQUEST_CODE) {
                //更新选中的图片列表
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if (!this.selectedPicList.equals(selectedPicList)) {
                    this.selectedPicList = selectedPicList;
                    selectPicAdapter.setSelectedPicList(this.selectedPicList);
                    updateSelectedPicCount();
                }
            }
        }
    }

    /**
     * 初始化弹出框的布局
     */
    private void initPopupAlbumView() {
        // albumPopupView fills the popup, so a click on it that the list does not take closes the
        // popup.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //获取弹出框布局对象
        albumPopupView = inflater.inflate(R.layout.album_popup_view, null, false);
        //点击蒙版时关闭弹框
        albumPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        albumRecyclerView = (RecyclerView) albumPopupView.findViewById(R.id.album_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter reads the same albumList that getAlbum filled. Picking an album first closes
        // the popup through toggleAlbumPopup, then switches the grid to that album.
        selectAlbumAdapter = new SelectAlbumAdapter(getActivity(), albumList);
        selectAlbumAdapter.setOnSelectAlbumListener(new SelectAlbumAdapter.OnSelectAlbumListener() {
            @Override
            public void onSelectedChange(int pos) {
                toggleAlbumPopup();
                setCurrentAlbumItem(pos);
            }
        });
        albumRecyclerView.setAdapter(selectAlbumAdapter);
    }

    /**
     * 显示/隐藏弹出框
     */
    private void toggleAlbumPopup() {
        // The PopupWindow is created on the first call, and later calls only show or dismiss it.
        // The dismiss listener is set once, at creation, and clears the title's selected state
        // however the popup is closed.
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                titleTextView.setSelected(true);
                popupWindow.showAsDropDown(titleView, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            titleTextView.setSelected(true);
            // Full-screen and focusable; together with outside-touchable and a background, a touch
            // outside the content dismisses it. The mask colour is the background.
            popupWindow = new PopupWindow(albumPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            //点击空白处时，隐藏掉pop窗口
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            //设置背景色
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleTextView.setSelected(false);
                }
            });

            //相对某个控件的位置显示
            popupWindow.showAsDropDown(titleView);
        }
    }

    /**
     * 设置当前选择的相册
     */
    private void setCurrentAlbumItem(int pos) {
        // pos indexes albumList, where 0 is the all-images album. The title and the adapter then
        // switch to that album.
        currentAlbumItem = albumList.get(pos);
        titleTextView.setText(currentAlbumItem.getAlbumName());
        selectPicAdapter.setCurrentAlbumItem(currentAlbumItem);
    }

    /**
     * 更新已选择图片计数
     */
    private void updateSelectedPicCount() {
        // The limit of 10 is fixed both here and in takePicture. For example, 3 selected shows the
        // label followed by (3/10). The first two characters, the label, are drawn at 17dp
        // converted to pixels, and confirm is enabled only when at least one image is selected.
        String selectedCount = String.format("确定(%d/%d)", selectedPicList.size(), 10);
        SpannableString span = new SpannableString(selectedCount);
        span.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(17.0F)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        confirmButton.setText(span);
        confirmButton.setEnabled(selectedPicList.size() > 0);
    }

    /**
     * 设置返回结果
     *
     * @param resultCode
     */
    private void setResult(int resultCode) {
        // The result carries selectedPicList even on cancel, so the caller gets the selection as
        // it stands. onBackPressed then closes the host activity.
        Intent data = new Intent();
        data.putExtra("selected_pic", selectedPicList);
        getActivity().setResult(resultCode, data);
        getActivity().onBackPressed();
    }

    /**
     * 启动相机选择图片
     */
    private void takePicture() {

        // Checked before any permission request, so with 10 or more selected images the camera is
        // not opened.
        if (selectedPicList.size() >= 10) {
            Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
            return;
        }

        //请求权限
        requestPermission(1, new Runnable() {
            @Override
            public void run() {
                PhotoUtils.openCamera(getActivity(), TAKE_PICTURE_REQUEST_CODE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("没有访问权限");
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Create a file Uri for saving an image
     */
    private Uri getOutputMediaFileUri() {
        // The file name is IMG_ followed by a yyyyMMdd_HHmmss time stamp and .png, so two calls
        // within the same second give the same path. The absolute path is also kept in
        // pictureOutputPath.
        BBSApplication.getInstance().initPath();
        String dir = BBSApplication.getInstance().getThumbPath();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(dir.concat(File.separator) + "IMG_" + timeStamp + ".png");

        pictureOutputPath = mediaFile.getAbsolutePath();

        return Uri.fromFile(mediaFile);
    }

    /**
     * 获取手机上的相册列表
     */
    private void getAlbum() {
        // Added first, so the all-images album is index 0 in every case.
        allAlbumItem = new AlbumItem();
        allAlbumItem.setAlbumDir("/所有图片");
        albumList.add(allAlbumItem);

        HashMap<String, Integer> tmpDir = new HashMap<>();
        // An exception anywhere in the query leaves albumList with whatever was added before it,
        // which includes at least the all-images album.
        try {
            //获取手机上所有图片
            final String[] image_info = {MediaStore.Images.Media.DATA};
            //查询最近添加的
            final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            // Rows come newest first, so each album lists its images in that order and uses its
            // newest image as its first image path.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_info, "", null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    //加入到全部相册
                    allAlbumItem.images.add(new ImageItem(path, false));
                    //总相册没有默认相册，设置为第一张图片
                    if (allAlbumItem.getFirstImagePath() == null) {
                        allAlbumItem.setFirstImagePath(path);
                    }

                    File file = new File(path);
                    File parentFile = file.getParentFile();
                    // An image whose path has no parent folder appears only in the all-images
                    // album.
                    if (parentFile != null) {
                        String parentPath = parentFile.getAbsolutePath();
                        //查看此相册是不是已经添加到相册列表中
                        AlbumItem albumItem = null;
                        // tmpDir maps a folder path to its index in albumList, so each folder gets
                        // exactly one album. A later image from a folder already seen is appended
                        // to that album instead of creating a new one.
                        if (!tmpDir.containsKey(parentPath)) {
                            albumItem = new AlbumItem();
                            albumItem.setAlbumDir(parentPath);
                            albumItem.setFirstImagePath(path);
                            //将文件目录加入相册列表中
                            albumList.add(albumItem);

                            tmpDir.put(parentPath, albumList.indexOf(albumItem));
                        } else {
                            albumItem = albumList.get(tmpDir.get(parentPath));
                        }
                        albumItem.images.add(new ImageItem(path, false));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
    }

    /**
     * Splits space so every cell in a row gets the same total horizontal inset. Column is the
     * adapter position modulo spanCount, so the camera tile at position 0 counts as column 0.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int space;
        private boolean includeEdge;

        public GridItemDecoration(int spanCount, int space, boolean includeEdge) {
            this.spanCount = spanCount;
            this.space = space;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int column = parent.getChildPosition(view) % spanCount;

            // Worked example with 4 columns and a space of 8: column 0 gets left 8 and right 2,
            // column 1 gets 6 and 4, column 2 gets 4 and 6, and column 3 gets 2 and 8. Each cell
            // totals 10, and each inner gap is 8, e.g. 2 + 6. Every row gets top space.
            if (includeEdge) {
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;
                outRect.top = space;
            } else {
                // Without edges the outer sides get 0, and the top space is skipped for the first
                // row only.
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
                if (parent.getChildPosition(view) >= spanCount) {
                    outRect.top = space;
                }
            }
        }
    }
}
