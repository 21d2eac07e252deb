/*
 * Renders a moderator row with an avatar, a two-line name block whose group-title line is smaller
 * and colored, and a follow button. Tapping the avatar opens that user's center through HostApi.
 * Tapping the follow button sends a follow or unfollow request, and the cached is_following flag
 * on the bound item decides both the action sent and the button state. The follow button is hidden
 * for users who are not logged in.
 */
package com.duowan.bbs.bbs.binder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.bean.Moderator;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModeratorViewBinder extends BaseBinder<Moderator, ModeratorViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.moderator_item, parent, false);
        return new ViewHolder(root);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<Moderator> implements View.OnClickListener {

        SimpleDraweeView avatarDraweeView = f(R.id.avatarDraweeView);
        TextView nameTextView = f(R.id.nameTextView);
        TextView followTextView = f(R.id.followTextView);

        ViewHolder(View itemView) {
            super(itemView);
            // The follow listener is attached once here, while the avatar listener is attached
            // again on every bind.
            followTextView.setOnClickListener(this);
        }

        @Override
        public void bindData(Moderator data) {
            super.bindData(data);

            avatarDraweeView.setImageURI(URLs.getAvatarUrl(data.uid, "middle", data.member_avatar));
            // Username and group title are joined by a newline, and both spans cover only the
            // title line; e.g. "ab" and "Mod" give "ab\nMod", styled from 3 to 6.
            SpannableString spannableString = new SpannableString(data.username + "\n" + data.grouptitle);
            // The true flag makes the 12 a dp size, so the title line scales with screen density.
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), data.username.length() + 1, spannableString.length(), Spanned.SPAN_COMPOSING);
            // data.color must be in a format Color.parseColor accepts, or binding throws
            // IllegalArgumentException.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(data.color)), data.username.length() + 1, spannableString.length(), Spanned.SPAN_COMPOSING);
            nameTextView.setText(spannableString);
            avatarDraweeView.setOnClickListener(this);
            // When logged in, the button's selected state and text follow is_following (above zero
            // means followed); when logged out it is hidden.
            if(BBSApi.isLogin()){
                followTextView.setSelected(data.is_following > 0);
                followTextView.setText(data.is_following > 0 ? "已关注" : "+关注");
            } else {
                followTextView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            if(followTextView == v){
                // The action comes from the cached flag: "del" when already following, "on"
                // otherwise. The flag, the selected state and the text change only when the server
                // confirms.
                String action = data.is_following > 0 ? "del" : "on";
                ApiService_.getInstance_(v.getContext())
                        .getApi()
                        .subscriberUser(data.uid, action, NetworkUtils.getFormHash())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {
                            @Override
                            public void onDataResponse(HttpResponse<GetUserSubscribeListVar> response) {
                                // A null Message shows a network error; a success or cancel reply
                                // updates the button and the cached flag, the count-limit reply
                                // only shows a toast and leaves the state unchanged, and any other
                                // messageval is ignored.
                                if(response.Message != null){
                                    if (response.Message.messageval.equals("subscribe_succeed")) {
                                        followTextView.setSelected(true);
                                        followTextView.setText("已关注");
                                        data.is_following = 1;
                                    } else if (response.Message.messageval.equals("subscribe_cancel_succeed")) {
                                        followTextView.setSelected(false);
                                        followTextView.setText("+关注");
                                        data.is_following = 0;
                                    } else if (response.Message.messageval.equals("subscribe_max_count_limit")) {
                                        ToastUtils.showToast("你关注的人数超过上限，关注失败");
                                    }
                                } else {
                                    ToastUtils.showToast("网络错误");
                                }

                            }
                        });
            } else if(v == avatarDraweeView){
                // Opens the user center for the moderator's uid whether or not the viewer is
                // logged in.
                HostApi.toUserCenter(v.getContext(), data.uid);
            }
        }
    }
}
