/*
 * Shows a horizontal strip of chosen pictures, each with a delete button, followed by an add tile,
 * and keeps a list of ImageItems in step with the strip. setSelectedPicList rebuilds the strip
 * from a list. Delete clicks shrink the list and the strip together, and the add controls open
 * SelectPicActivity with the current list. When nothing is chosen, the strip is hidden and a
 * separate add view is shown instead. After each change the count label and the callback's
 * showPicCount are refreshed, and the callback also hears of deletions and picture taps.
 */
package com.duowan.bbs.selectpic.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.SelectPicActivity;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * The class is provide view for the picture selection.
 */

public class AddPicView extends LinearLayout {

    public static final String SELECTED_PIC = "selected_pic";

    private LayoutInflater inflater;

    private HorizontalScrollView scrollView;

    private LinearLayout picContainerLayout;

    private View addView;

    private TextView picCountTextView;

    // Max picture count
    public static final int MAX_COUNT = 10;

    /**
     * True while the add tile is the last child of picContainerLayout, so the child count minus
     * one gives the picture count.
     */
    private boolean hasAddView;

    /**
     * setSelectedPicList replaces this with the caller's list by plain assignment, so deletions
     * made here also remove items from that list.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();

    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPicList;
    }

    public void setAddPicViewCallback(AddPicViewCallback addPicViewCallback) {
        this.addPicViewCallback = addPicViewCallback;
    }

    private AddPicViewCallback addPicViewCallback;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Delete buttons carry their ImageItem as a tag, and the callback is told of the
            // deletion before any view changes.
            if (i == R.id.iv_delete_pic) {
                ImageItem pic = (ImageItem) v.getTag();
                if (addPicViewCallback != null) {
                    addPicViewCallback.onDelete(pic);
                }
                //Remove all picture when picture's count less two
                if (picContainerLayout.getChildCount() <= 2) {
                    // One picture plus the add tile makes two children, so deleting that picture
                    // leaves none and the whole view returns to its empty state.
                    removeAllPic();
                    //Remove special picture
                } else {
                    // The list removal matches by path through ImageItem.equals; the tapped
                    // button's parent is the whole item view, which is what gets removed.
                    selectedPicList.remove(pic);
                    picContainerLayout.removeView((View) v.getParent());
                    setPicCount(picContainerLayout.getChildCount() - (hasAddView ? 1 : 0));
                    //when picture's count is max
                    if (!hasAddView) {
                        // Getting here means the strip was full with no tile: 10 pictures, one
                        // deleted, leaves 9. The last picture's right margin is then zeroed and
                        // the add tile is appended after it.
                        setLastChildViewMargin(false);
                        addExtraView();
                    }
                }
            } else if (i == R.id.iv_pic) {
                ImageItem imageItem = (ImageItem) v.getTag();
                if (addPicViewCallback != null) {
                    addPicViewCallback.onClick(imageItem);
                }
            } else if (i == R.id.iv_add_pic) {
                // The standalone add view and the add tile both use this id, so either one opens
                // the picker with the current selection and records an analytics event.
                SelectPicActivity.startForResult(getContext(), selectedPicList);
                MobclickAgent.onEvent(getContext(), "发帖或回帖_图片_加");
            }
        }
    };

    public AddPicView(Context context) {
        this(context, null);
    }

    public AddPicView(Context context, AttributeSet attr) {
        super(context, attr);
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(getContext());
        // The layout is attached straight into this view, but its children are looked up only
        // later, in init.
        inflater.inflate(R.layout.add_pic_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child view fields are set only here, once inflation has finished, and not in the
        // constructor.
        init();
    }

    private void init() {
        scrollView = (HorizontalScrollView)findViewById(R.id.sv_pic);
        scrollView.setVisibility(View.GONE);

        picContainerLayout = (LinearLayout)findViewById(R.id.ll_pic_container);

        addView = findViewById(R.id.iv_add_pic);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(clickListener);

        picCountTextView = (TextView)findViewById(R.id.tv_pic_count);
        setPicCount(picContainerLayout.getChildCount());
    }

    public void clear() {
        removeAllPic();
    }

    public void removeAllPic() {
        selectedPicList.clear();
        picContainerLayout.removeAllViews();
        scrollView.setVisibility(View.GONE);
        addView.setVisibility(View.VISIBLE);
        setPicCount(picContainerLayout.getChildCount());

    }

    public void setSelectedPicList(ArrayList<ImageItem> list) {
        // Null or empty input resets the view to the empty state, with the standalone add view
        // shown.
        if (list == null || list.size() == 0) {
            removeAllPic();
            return;
        }
        this.selectedPicList = list;
        scrollView.setVisibility(View.VISIBLE);
        addView.setVisibility(View.GONE);
        picContainerLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            View itemView = inflater.inflate(R.layout.add_pic_item_view, picContainerLayout, false);
            SimpleDraweeView imageView = (SimpleDraweeView)itemView.findViewById(R.id.iv_pic);
            imageView.setTag(list.get(i));
            imageView.setOnClickListener(clickListener);
            int size = getResources().getDimensionPixelSize(R.dimen.add_pic_size);
            String path = list.get(i).path;
            if (path.startsWith("/")) {
                path = "file://" + path;
            }
            // Asks the image pipeline to decode at the square tile size rather than the full image
            // size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                    .setResizeOptions(new ResizeOptions(size,size)).build();

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(request)
                    .build();
            imageView.setController(draweeController);
            View deleteView = itemView.findViewById(R.id.iv_delete_pic);
            deleteView.setTag(list.get(i));
            deleteView.setOnClickListener(clickListener);
            picContainerLayout.addView(itemView);
        }


        // Below MAX_COUNT an add tile goes after the pictures. At 10 or more no tile is added, so
        // the strip offers no way to add more.
        if (list.size() < MAX_COUNT) {
            addExtraView();
        } else {
            hasAddView = false;
        }

        setPicCount(list.size());

        // Gives the last child margins on both sides; that child is the add tile when one was
        // added, otherwise the last picture.
        setLastChildViewMargin(true);

        // The scroll is posted with a delay so the new children are laid out first; scrolling by
        // count times tile width moves the strip toward its end.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(selectedPicList.size() * getResources().getDimensionPixelSize(R.dimen.add_pic_size), 0);
            }
        }, 50);

    }

    private void removeExtraView() {
        // Assumes the add tile is the last child.
        picContainerLayout.removeViewAt(picContainerLayout.getChildCount() - 1);
        hasAddView = false;
    }

    private void addExtraView() {
        View itemView = inflater.inflate(R.layout.add_pic_item_add, picContainerLayout, false);
        itemView.findViewById(R.id.iv_add_pic).setOnClickListener(clickListener);
        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        ((LayoutParams) itemView.getLayoutParams()).setMargins(margin, 0, margin, 0);
        picContainerLayout.addView(itemView);
        hasAddView = true;
    }

    /**
     * The parameter shadows the field: true keeps a right margin, false sets it to zero. The
     * container must hold at least one child.
     */
    private void setLastChildViewMargin(boolean hasAddView) {
        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        ((LayoutParams)picContainerLayout.getChildAt(picContainerLayout.getChildCount() - 1)
                .getLayoutParams()).setMargins(margin, 0, hasAddView ? margin : 0, 0);
    }

    private void setPicCount(int count) {
        // The count is formatted into the add_pic_count string and is also passed to the callback
        // when one is set.
        picCountTextView.setText(getResources().getString(R.string.add_pic_count, count));

        if (addPicViewCallback != null) {
            addPicViewCallback.showPicCount(count);
        }
    }

    public interface AddPicViewCallback {
        void onDelete(ImageItem image);
        void showPicCount(int count);
        void onClick(ImageItem image);
    }
}
