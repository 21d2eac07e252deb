/*
 * Full-screen pager that previews one album's pictures, lets the user tick up to 10 of them and
 * toggle an "original" flag, then hands the choice back to the hosting activity. onCreateView
 * loads the picture list, selection, start position and flag from the arguments, lets saved state
 * override all but the picture list, then builds the pager and syncs the controls. Each page
 * change sets currentIndex and calls updateView, which sets the checkbox and origin button from
 * whether the current picture is in selectedPicList. Checkbox changes edit selectedPicList and
 * refresh the confirm label; confirm packs the selection and flag into a result Intent and
 * finishes the activity.
 */
package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.common.widget.zoomable.ZoomableDraweeView;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class SelectPicGalleryFragment extends BaseFragment {
    private ViewPager viewPager;
    private TextView comfirmButton;
    private TextView originButton;
    /**
     * Replaced by the argument or saved-state list under the "selected_pic" key when one is
     * present; the same key is used for the result Intent.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    /**
     * Replaced by the ALBUM_PIC argument list when present; it is never saved in state, so after
     * recreation it comes from the arguments again.
     */
    private ArrayList<ImageItem> picList = new ArrayList<>();
    private PicPagerAdapter picPagerAdapter;
    private CheckBox selectButton;
    /**
     * Index into picList of the page on screen; set by onPageSelected and read by the checkbox
     * listener and updateView.
     */
    private int currentIndex;
    /**
     * Returned under ORIGINAL in the result; toggled only by the origin button.
     */
    private boolean original;
    /**
     * Keys shared by the arguments, saved state and the result Intent.
     */
    public static final String POSITION = "position";
    public static final String ALBUM_PIC = "album_pic";
    public static final String ORIGINAL = "original";

    public static SelectPicGalleryFragment newInstance() {
        return new SelectPicGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_pic_gallery, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        selectButton = (CheckBox) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(onClickListener);
        // This fires for user taps and also for setChecked calls from updateView and from the
        // limit check below. The contains checks keep those calls harmless: re-checking a picture
        // already in the list neither duplicates it nor hits the limit.
        selectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageItem item = picList.get(currentIndex);
                if (!isChecked) {
                    selectedPicList.remove(item);
                    // Unchecking only resets the button's look and clickability; the original
                    // field itself keeps its value.
                    originButton.setSelected(false);
                    originButton.setClickable(false);
                } else {
                    // The limit refuses only a new picture while 10 are already chosen;
                    // re-checking a chosen one passes. Example: 10 selected, an unselected page is
                    // ticked, so the toast shows and setChecked(false) re-enters this listener,
                    // which removes nothing and disables the origin button.
                    if (!selectedPicList.contains(item) && selectedPicList.size() >= 10) {
                        Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                        // Returning early is fine because the nested unchecked call has already
                        // refreshed the count.
                        return;
                    }
                    if (!selectedPicList.contains(item)) {
                        selectedPicList.add(item);
                    }
                    originButton.setClickable(true);
                }

                updateSelectedPicCount();
            }
        });

        originButton = (TextView) view.findViewById(R.id.btn_origin);
        originButton.setOnClickListener(onClickListener);

        comfirmButton = (TextView) view.findViewById(R.id.btn_comfirm);
        comfirmButton.setOnClickListener(onClickListener);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // One page on each side of the current one is kept alive; farther pages go through
        // destroyItem.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Arguments are read first so that saved state, read next, can override the selection,
        // position and flag.
        if (getArguments() != null) {
            if (getArguments().containsKey(ALBUM_PIC)) {
                picList = (ArrayList<ImageItem>) getArguments().getSerializable(ALBUM_PIC);
            }

            if (getArguments().containsKey("selected_pic")) {
                selectedPicList = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
            }

            if (getArguments().containsKey(POSITION)) {
                currentIndex = getArguments().getInt(POSITION);
            }

            if (getArguments().containsKey(ORIGINAL)) {
                original = getArguments().getBoolean(ORIGINAL);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected_pic")) {
                selectedPicList = (ArrayList<ImageItem>) savedInstanceState.getSerializable("selected_pic");
            }
            // The defaults keep the argument values when saved state lacks a key.
            currentIndex = savedInstanceState.getInt(POSITION, currentIndex);
            original = savedInstanceState.getBoolean(ORIGINAL, original);
        }

        // Needs comfirmButton found and selectedPicList loaded, so it runs after both steps above.
        updateSelectedPicCount();
        picPagerAdapter = new PicPagerAdapter();
        viewPager.setAdapter(picPagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Called directly so the checkbox and origin button match the starting picture without
        // waiting for a page-change callback.
        updateView();

        return view;
    }

    /**
     * Shared by the back button, origin button, confirm button and checkbox; the checkbox id
     * matches no branch, so its clicks do nothing here and selection is handled by its
     * checked-change listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.iv_back) {
                getActivity().onBackPressed();

            } else if (i == R.id.btn_origin) {
                // The origin button is set unclickable by updateView and the checkbox listener
                // while the current picture is unselected, so this toggle is only reached on a
                // selected picture.
                original = !original;
                originButton.setSelected(original);

            } else if (i == R.id.btn_comfirm) {
                // Only the confirm path sets a result here; the back button just delegates to the
                // activity.
                setResult(Activity.RESULT_OK);
                getActivity().finish();

            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_pic", selectedPicList);
        outState.putInt(POSITION, currentIndex);
        outState.putBoolean(ORIGINAL, original);
    }

    /**
     * Packs the selection under "selected_pic" and the flag under ORIGINAL, then sets them as the
     * activity's result with the given code.
     */
    public void setResult(int resultCode) {
        Intent data = new Intent();
        data.putExtra("selected_pic", selectedPicList);
        data.putExtra(ORIGINAL, original);
        getActivity().setResult(resultCode, data);
    }

    /**
     * One page per picList entry; each page view is inflated afresh in instantiateItem and removed
     * in destroyItem, with no reuse.
     */
    class PicPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_pic_gallery_item_view, container, false);
            ZoomableDraweeView imageView = (ZoomableDraweeView) view.findViewById(R.id.imageview);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            // FIT_CENTER shows the whole picture inside the page, keeping its aspect ratio.
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            imageView.setHierarchy(hierarchy);

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + picList.get(position).path))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build();
            // Passing the old controller lets Fresco reuse it instead of building a new one from
            // scratch.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController());
            DraweeController controller = controllerBuilder
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build();

            imageView.setController(controller);
            // Index -1 appends the page; the two -1 sizes are MATCH_PARENT, so the page fills the
            // pager.
            container.addView(view, -1, -1);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // suffices.
            return view == object;
        }
    }

    /**
     * Builds the confirm label as the selected count over 10, e.g. 3 selected gives "确定(3/10)",
     * with its first two characters enlarged to 17dp; the button is disabled while nothing is
     * selected.
     */
    private void updateSelectedPicCount() {
        String str = String.format("确定(%d/%d)", selectedPicList.size(), 10);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(17)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        comfirmButton.setText(spannableString);
        comfirmButton.setEnabled(selectedPicList.size() > 0);
    }

    /**
     * Membership uses indexOf, so it relies on ImageItem equality. setChecked only triggers the
     * checkbox listener when the state actually changes, and that listener tolerates these calls
     * as noted above.
     */
    private void updateView() {
        int position = -1;
        if (selectedPicList != null) {
            position = selectedPicList.indexOf(picList.get(currentIndex));
        }
        if (position < 0) {
            selectButton.setChecked(false);
            originButton.setSelected(false);
            originButton.setClickable(false);
        } else {
            selectButton.setChecked(true);
            // For a selected picture the origin button shows the stored flag rather than resetting
            // it.
            originButton.setSelected(original);
            originButton.setClickable(true);
        }
    }

}
