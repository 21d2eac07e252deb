/*
 * A title bar whose title opens a full-screen PopupWindow that lists folders, with a left slot and
 * a right slot for buttons. Tapping the title switches the indicator to the down image and drops
 * the popup below the bar. Dismissing the popup in any way switches the indicator back to the up
 * image. setPopupData supplies the list and its BoxFolderSelectAdapter. Choosing a row closes the
 * popup, records the position in the adapter, shows the folder name as the title and passes the
 * position and name to the registered listener. Every add method empties its slot first, so after
 * an add the slot holds just the new view.
 */
package com.quadavan.mwbox.gallery;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import java.util.ArrayList;

public class PhotoSelectPopupMenuTitleView  extends RelativeLayout implements View.OnClickListener{

    private TextView titleTv;
    private ImageView indicateImg;
    private RelativeLayout leftView;
    private RelativeLayout rightView;
    /**
     * Created once in the constructor. setPopupData replaces its content view, and its dismiss
     * listener restores the indicator.
     */
    PopupWindow popupWindow;
    /**
     * Replaced on every setPopupData call. The row click handler reads this field when a row is
     * tapped, so it updates whichever adapter is current at that moment.
     */
    BoxFolderSelectAdapter folderSelectAdapter;
    private int currSelItem = 0;
    /**
     * May be null; row clicks then only update the popup and the title.
     */
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;

    /**
     * item点击的回调接口
     */
    public interface OnPopupMenuItemClickListener{

        /**
         * position is the row index in the popup list. name is the folder's dirName as stored, so
         * it may be null or empty even though the title shows empty text in that case.
         */
        void onClick(int position, String name);
    }

    public PhotoSelectPopupMenuTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_menu_title_view, this);
        titleTv = (TextView) findViewById(R.id.popup_menu_title);
        leftView = (RelativeLayout) findViewById(R.id.popup_menu_left_view);
        rightView = (RelativeLayout) findViewById(R.id.popup_menu_right_view);
        indicateImg = (ImageView) findViewById(R.id.popup_menu_title_indicates);
        // The title bar itself is the first content view; setPopupData swaps in the folder list
        // only when the list is non-empty. Passing true makes the popup focusable, so it receives
        // key input such as back.
        popupWindow = new PopupWindow(PhotoSelectPopupMenuTitleView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Outside touches dismiss the popup. The background drawable is set because on older
        // platform versions a PopupWindow without one does not react to outside touches or the
        // back key.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        titleTv.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Pairs with onClick, which sets the down image before showing. This runs whether
                // a row was picked or the popup was closed by an outside touch or back.
                indicateImg.setImageResource(R.mipmap.filter_up);
            }
        });
    }

    /**
     * 设置点击事件的回调
     */
    public void setOnPopupMenuItemClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener){
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    /**
     * 设置popup list数据
     */
    public void setPopupData(ArrayList<FolderItem> folderList){
        // The adapter is rebuilt even for a null or empty list, but the popup content is replaced
        // only when there is at least one folder, so an empty call leaves the previous content in
        // place.
        folderSelectAdapter = new BoxFolderSelectAdapter(getContext(), folderList, 0);
        if(folderList != null && folderList.size() > 0){
            ListView listView = new ListView(getContext());
            listView.setDividerHeight(0);
            listView.setDivider(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first means the indicator is reset before the title and the
                    // listener are updated.
                    popupWindow.dismiss();
                    Object obj = parent.getItemAtPosition(position);
                    // A row whose item is not a FolderItem just closes the popup.
                    if(obj != null && obj instanceof FolderItem){
                        FolderItem item = (FolderItem) obj;
                        folderSelectAdapter.selectPosition = position;
                        titleTv.setText(!TextUtils.isEmpty(item.dirName) ? item.dirName : "");
                        if(onPopupMenuItemClickListener != null){
                            onPopupMenuItemClickListener.onClick(position, item.dirName);
                        }
                    }
                }
            });
            listView.setAdapter(folderSelectAdapter);
            // The list's width fills the popup and its height wraps the rows inside the
            // full-screen window.
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(vlp);
            popupWindow.setContentView(listView);
        }
    }

    public void setTitle(String text){
        // A null text is ignored, and the current title stays.
        if(titleTv != null && text != null){
            titleTv.setText(text);
        }
    }

    public View getTitleView(){
        return titleTv;
    }

    public void setIndicateDrawable(int resid){
        indicateImg.setBackgroundResource(resid);
    }

    /**
     * Returns the slot's first child, or null when the slot is empty; getRightView works the same
     * way.
     */
    public View getLeftView(){
        return leftView.getChildAt(0);
    }

    public View getRightView(){
        return rightView.getChildAt(0);
    }

    public void removeLeftView(){
        leftView.removeAllViews();
    }

    public void removeRightView(){
        rightView.removeAllViews();
    }

    /**
     * The caller's view gets the listener and the shared button height, and its width wraps its
     * content.
     */
    public void addLeftView(View view, View.OnClickListener listenser){
        leftView.removeAllViews();
        view.setOnClickListener(listenser);
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        leftView.addView(view, rlp);
    }

    /**
     * The text argument is not used. The button is an empty-text TextView whose background and
     * padding are cleared, so it shows only the back icon on its left.
     */
    public void addLeftView(String text, View.OnClickListener listenser){
        leftView.removeAllViews();
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        TextView textView = createTextView("",listenser);
        textView.setBackground(null);
        textView.setPadding(0,0,0,0);

        textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        leftView.addView(textView, rlp);
    }

    /**
     * An image button with 3 px padding on each side and the selector background, sized like the
     * other slot buttons.
     */
    public void addLeftView(int resid, View.OnClickListener listenser){
        leftView.removeAllViews();
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(resid);
        iv.setBackgroundResource(R.drawable.box_actionbar_btn_bg_selector);
        iv.setOnClickListener(listenser);
        iv.setPadding(3,3,3,3);
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        leftView.addView(iv, rlp);
    }

    public void addRightView(View view, View.OnClickListener listenser){
        rightView.removeAllViews();
        view.setOnClickListener(listenser);
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        rightView.addView(view, rlp);
    }
    /**
     * Unlike the left text variant, this shows the given text, drops the selector background set
     * by createTextView and takes its colour from selector_right_txt.
     */
    public void addRightView(String text, View.OnClickListener listenser){
        rightView.removeAllViews();
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        TextView textView= createTextView(text, listenser);
        textView.setBackground(null);
        textView.setTextColor(getResources().getColor(R.color.selector_right_txt));
        rightView.addView(textView, rlp);
    }

    /**
     * Same as the left image variant, but with the btn_area background and no extra padding.
     */
    public void addRightView(int resid, View.OnClickListener listenser){
        rightView.removeAllViews();
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(resid);
        iv.setBackgroundResource(R.drawable.btn_area);
        iv.setOnClickListener(listenser);
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btn_height));
        rightView.addView(iv, rlp);
    }


    /**
     * Builds a text button. The text size is set on the paint in pixels straight from the dimen,
     * the padding comes from the horizontal and vertical title-bar dimens, and the selector
     * background and listener are attached.
     */
    private TextView createTextView(String text, View.OnClickListener listenser){
        TextView tv = new TextView(getContext(), null);
        tv.setText(text);
        tv.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_btnsize));
        tv.setTextColor(getResources().getColor(R.color.box_primary_color));
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_padding_horizontal);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.lolbox_titleview_padding_vertical);
        tv.setBackgroundResource(R.drawable.box_actionbar_btn_bg_selector);
        tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tv.setOnClickListener(listenser);

        return tv;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the title open the popup.
        if(v == titleTv){
            indicateImg.setImageResource(R.mipmap.filter_down);
            // The offset centres a 150 dp wide box on the screen. On a 1080 px screen with density
            // 3, 150 dp is 450 px, so x = (1080 - 450) / 2 = 315. The offset is measured from this
            // view's left edge.
            int WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            int x = (getResources().getDisplayMetrics().widthPixels - WIDTH
            ) / 2;
            // An IllegalStateException thrown while showing is caught and dropped. No dismiss
            // follows in that case, so the indicator keeps the down image.
            try {
                popupWindow.showAsDropDown(PhotoSelectPopupMenuTitleView.this, x, 0);
            }catch (IllegalStateException e){

            }
        }
    }
}
