/*
 * Header view that fills contentLl with one tappable row per user, each showing an avatar loaded
 * through Fresco and the user's nick. AndroidAnnotations inflates user_info_simple_view and
 * injects contentLl in its generated subclass, so onRefresh needs that injection to have happened.
 * Tapping a row sends a user who is not logged in to login, and a logged-in user to that user's
 * creation page.
 */
package com.quadavan.mwbox.search.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.user_info_simple_view)
public class SearchUserHeader extends LinearLayout {


    @ViewById
    LinearLayout contentLl;

    public SearchUserHeader(Context context) {
        super(context);
    }

    public SearchUserHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the rows from scratch when the list has entries. A null or empty list returns
     * without touching contentLl, so the rows from the previous call stay on screen.
     */
    public void onRefresh(List<UserInfoResponse> list) {
        if(list!=null && list.size()>0){
            contentLl.removeAllViews();
            int len = list.size();
            for(int i=0;i<len;i++){
                final UserInfoResponse info = list.get(i);
                // Passing contentLl with attachToRoot false gives the row layout params from its
                // parent, while the actual adding is left to addView below.
                LinearLayout view = (LinearLayout) LayoutInflater.from(getContext())
                        .inflate(R.layout.user_info_simple_item, contentLl,false);

                final SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
                TextView name = (TextView) view.findViewById(R.id.tv_name);

                // Once the final image is set, the listener passes the view and the same head URI
                // to CoolUtils.handleRoungGif. info and icon are final, so each callback captures
                // its own row's values.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(new BaseControllerListener<ImageInfo>(){
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                CoolUtils.handleRoungGif(icon,info.head);
                            }
                        })
                        .setUri(info.head)
                        .build();
                icon.setController(draweeController);
                name.setText(info.nick);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!MwBoxApi.isLogin(v.getContext())){
                            ToastUtils.showToast("请先登录");
                            MwBoxApi.toLogin(v.getContext());
                        }else{
                            // The logged-in path records a statistics event, then opens the author
                            // page with the user's yyuid as targetId.
                            StatisticsManager.onEvent(v.getContext(), "page");
                            AuthorCreationActivity_.intent(v.getContext()).targetId(info.yyuid).start();
                        }
                    }
                });
                contentLl.addView(view);
            }
        }
    }
}
