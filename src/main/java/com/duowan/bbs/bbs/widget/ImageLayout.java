/*
 * Shows a post's pictures either as one full-width 16:9 image or as a row of up to three square
 * tiles, with a "+N" label in the top-right corner when the stored count is above three. onLayout
 * derives the tile size from the measured width. Each setData call stores its data and then
 * rebuilds every child view in a posted task, so that task reads the width and tile size when it
 * runs, not when setData is called.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageLayout extends FrameLayout {
    private List<String> imageList = new ArrayList<>();
    private int itemWidth = 0;
    /**
     * Number shown in the "+N" label; setData(String) leaves it unchanged, and the single-image
     * branch never reads it.
     */
    private  int imageCount ;
    public ImageLayout(Context context) {
        super(context);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(getWidth()>0){
            // Three tiles share the width minus two 10dp gaps. For example, a 1000px width with
            // 10dp = 30px gives (1000 - 60) / 3 = 313px per tile. The step is skipped while the
            // width is still zero.
            itemWidth = (getWidth()-UIUtils.dip2px(10)*2)/3;
        }
    }

    public void setData(List<String> imageList,int imageCount){
        this.imageCount = imageCount;
        this.imageList = imageList;
        notifyDataSetChange();

    }

    public void setData(String imageUrl){
        imageList = new ArrayList<>();
        imageList.add(imageUrl);
        notifyDataSetChange();
    }
    private void notifyDataSetChange(){
        // Posted to the view's queue, so getWidth and itemWidth are read when the task runs. Each
        // run first removes all previous children, so repeated calls do not stack views.
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if(imageList.size()==1){
                    // 16:9 height, e.g. a 720px width gives 405px.
                    int height = (getWidth()*9)/16;
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                    FrameLayout.LayoutParams layoutParams = new LayoutParams(getWidth(),height );
                    addView(simpleDraweeView,layoutParams);
                    simpleDraweeView.setImageURI(imageList.get(0));
                }else {
                    // At most three tiles are drawn; an empty list draws none, though the label
                    // can still appear.
                    int size = 3;
                    if(imageList.size()<3){
                        size = imageList.size();
                    }
                    for (int i =0;i<size;i++){
                        SimpleDraweeView imageDraweeView = new SimpleDraweeView(getContext());
                        FrameLayout.LayoutParams layoutParams = new LayoutParams(itemWidth,itemWidth);
                        addView(imageDraweeView,layoutParams);
                        // All tiles start at the same origin, so each is shifted by one tile plus
                        // one 10dp gap: with 313px tiles and 30px gaps, x is 0, 343 and 686.
                        imageDraweeView.setX((itemWidth+UIUtils.dip2px(10))*i);
                        imageDraweeView.setImageURI(imageList.get(i));
                    }
                    if(imageCount>3       ) {
                        TextView textView = new TextView(getContext());
                        // Shows the stored count as given, e.g. 7 gives "+7".
                        textView.setText("+"+imageCount);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundColor(0x55000000);
                        textView.setPadding(UIUtils.dip2px(4),UIUtils.dip2px(2),UIUtils.dip2px(4),UIUtils.dip2px(2));
                        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.RIGHT;
                        addView(textView,layoutParams);
                    }
                }
            }
        });

    }


}
