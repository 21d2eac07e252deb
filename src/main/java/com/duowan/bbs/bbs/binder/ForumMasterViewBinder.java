/*
 * Shows moderators as a row of small round avatars. Each item view is a 30dp SimpleDraweeView
 * built in code, with no inflated layout, and bindData loads the moderator's "small" avatar by uid
 * and member_avatar.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.bean.Moderator;
import com.duowan.bbs.common.base.BaseBinder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;

public class ForumMasterViewBinder extends BaseBinder<Moderator, ForumMasterViewBinder.ViewHolder> {


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The drawee itself is the whole item view, so the holder simply casts itemView back to
        // it.
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(UIUtils.dip2px(30), UIUtils.dip2px(30));
        simpleDraweeView.setLayoutParams(layoutParams);
        RoundingParams roundingParams = new RoundingParams();
        // Circle rounding with an overlay color paints the corners outside the circle white, so
        // the avatars blend in only on a white background.
        roundingParams.setOverlayColor(parent.getContext().getResources().getColor(R.color.white));
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        return new ViewHolder(simpleDraweeView);
    }


    static class ViewHolder extends BaseBinder.ViewHolder<Moderator> {
        SimpleDraweeView avatarDraweeView;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a SimpleDraweeView.
            avatarDraweeView = (SimpleDraweeView) itemView;
        }

        @Override
        public void bindData(Moderator data) {
            super.bindData(data);
            // Uses the "small" avatar size, which fits the 30dp view.
            avatarDraweeView.setImageURI(URLs.getAvatarUrl(data.uid, "small",data.member_avatar));
        }
    }

}
