/*
 * Shows each selected friend as a small circular avatar. onCreateViewHolder builds a 30dp square
 * SimpleDraweeView in code with circle rounding, the holder uses that view as its itemView, and
 * bindData points it at the friend's avatar URL.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.user.db.GetFriendVar;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;

public class SelectedFriendViewBinder extends BaseBinder<GetFriendVar.FriendItem, SelectedFriendViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        SimpleDraweeView simpleDraweeView= new SimpleDraweeView(parent.getContext());
        simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dip2px(30), UIUtils.dip2px(30)));
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // Round-as-circle crops the avatar to a circle; once it is on, the 5f corner radius passed
        // to fromCornersRadius has no visible effect.
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        return new ViewHolder(simpleDraweeView);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<GetFriendVar.FriendItem> {

        SimpleDraweeView simpleDraweeView;

        ViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView;
        }

        @Override
        public void bindData(GetFriendVar.FriendItem data) {
            super.bindData(data);
            // The URL is built from uid and member_avatar with the "middle" argument; setting it
            // replaces whatever avatar the recycled view showed before.
            simpleDraweeView.setImageURI(URLs.getAvatarUrl(data.uid,"middle", data.member_avatar));
        }
    }
}
