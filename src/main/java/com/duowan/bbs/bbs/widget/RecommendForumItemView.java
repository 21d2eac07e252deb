/*
 * Shows one recommended forum as an icon, a name and a selection marker, and toggles that marker
 * when its click area is tapped. setData binds a forum and stores its fid as the tag of the click
 * area; onClick then flips the marker and passes that fid to the registered listener. The marker
 * state lives only in statusView, which setData, setSelected and onClick all write.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.GetRecommendForumListVar;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecommendForumItemView extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private TextView nameTextView;//圈子名称
    private SimpleDraweeView iconImageView;//圈子的头像
    private View statusView;//圈子是否选择
    private View selectionView;//圈子点击区域

    public RecommendForumItemView(Context context) {
        this(context, null);
    }

    public RecommendForumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        // Attaches the inflated layout to this view, so root is this view and the lookups below
        // search its new children.
        View root = inflater.inflate(R.layout.recommend_forum_item_view, this, true);
        iconImageView = (SimpleDraweeView) root.findViewById(R.id.iv_forum_icon);
        nameTextView = (TextView) root.findViewById(R.id.tv_forum_name);
        //圈子是否选择
        statusView = root.findViewById(R.id.iv_forum_selection);
        selectionView = root.findViewById(R.id.fl_selection);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the same four ids again; the framework calls onFinishInflate only when this
        // view is inflated from XML.
        init();
    }


    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    public void setSize(int photoSize) {
        // Changes the existing layout params in place; the new size applies on the icon's next
        // layout pass.
        iconImageView.getLayoutParams().width = photoSize;
        iconImageView.getLayoutParams().height = photoSize;
    }

    public void setData(GetRecommendForumListVar.RecommendForum RecommendForum, boolean checked) {
        // A null forum leaves whatever was bound before.
        if(RecommendForum == null) {
            return;
        }else {
            //设置各个部分的数据
            iconImageView.setImageURI(RecommendForum.icon==null?null:Uri.parse(RecommendForum.icon));
            nameTextView.setText(RecommendForum.name);
            // onClick reports this tag and casts it straight to int, so it must hold an integer
            // value.
            selectionView.setTag(RecommendForum.fid);
            statusView.setSelected(checked);
            selectionView.setOnClickListener(this);
        }
    }

    //圈子是否被选择
    @Override
    public void setSelected(boolean yes) {
        // Only the marker's state changes; the view's own selected state is not passed to super.
        statusView.setSelected(yes);
    }

    public void setSelectable(boolean selectable) {
        if(selectable) {
            statusView.setVisibility(VISIBLE);
        }else {
            // GONE also frees the marker's space in the layout.
            statusView.setVisibility(GONE);
        }
    }

    private void init() {
        iconImageView = (SimpleDraweeView) findViewById(R.id.iv_forum_icon);
        nameTextView = (TextView) findViewById(R.id.tv_forum_name);
        statusView = findViewById(R.id.iv_forum_selection);
        selectionView = findViewById(R.id.fl_selection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_selection:
                //点击圈子 切换选中状态
                statusView.setSelected(!statusView.isSelected());
                //通知监听者选择状态已改变
                if(onSelectChangedListener != null) {
                    // The listener gets the fid, not the new state. statusView has already been
                    // flipped by the time it is called.
                    onSelectChangedListener.onSelectChanged((int)v.getTag());
                }
                break;
        }
    }

    private OnSelectChangedListener onSelectChangedListener;

    public interface OnSelectChangedListener {
        /*
        * 通知修改是否被选择的对应关系
        * */
        void onSelectChanged(int fid);
    }
}
