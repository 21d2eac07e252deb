/*
 * Builds a medal description card in code. The constructor sets a vertical layout, background and
 * padding, inflates the child views into itself and keeps the image view and two text views.
 * setData fills them from a Medals item and shows the card, and a tap on the card hides it again.
 */
package com.duowan.bbs.user.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.user.db.UserInfo;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;

/**
 * 勋章说明卡片：勋章图、名称和说明。setData 换内容并显示，点一下卡片就隐藏。
 */
public class MedalDescLayout extends LinearLayout {

    private SimpleDraweeView imageView;
    private TextView nameTextView;
    private TextView descTextView;

    public MedalDescLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.bbs2_medal_desc_bg);
        // 20 dp converted to pixels for the screen density, used on all four sides.
        int padding = UIUtils.dip2px(20);
        setPadding(padding, padding, padding, padding);
        // attachToRoot is true, so the inflated children sit directly in this layout, and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.bbs2_medal_desc_layout, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.medal_image);
        // FIT_CENTER shows the whole medal image inside the view, scaled to fit rather than
        // cropped.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        nameTextView = (TextView) findViewById(R.id.medal_name);
        descTextView = (TextView) findViewById(R.id.medal_desc);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void setData(UserInfo.Medals medals) {
        // medals must be non-null, and its image string is loaded as a URI by the drawee view.
        imageView.setImageURI(medals.image);
        nameTextView.setText(medals.name);
        descTextView.setText(medals.medalDescription);
        setVisibility(VISIBLE);
    }
}
