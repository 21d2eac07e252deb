/*
 * Binds one UserInfoResponse into a search-result row and routes taps on it. resId names the row
 * layout, newInstance wraps each inflated root in a ViewHolder, initView looks the four views up
 * once and sets one click listener, and toView fills those views for the response it is given. The
 * click listener reads getValue() when the tap happens, so it uses the holder's value at that
 * moment and not the one it had when the listener was set.
 */
package com.quadavan.mwbox.user.provider;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;

/**
 * One user of the search results: avatar, nickname with gender, mini id and signature. A tap
 * opens the user's page, or the login screen for guests, as SearchUserHeader does.
 */
public class UserInfoProvider extends AbsItemViewProvider<UserInfoResponse, UserInfoProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.box2_user_info_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<UserInfoResponse> {

        private SimpleDraweeView head;
        private TextView nick;
        private TextView miniTv;
        private TextView sign;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            head = findView(R.id.head);
            nick = findView(R.id.nick);
            miniTv = findView(R.id.miniTv);
            sign = findView(R.id.sign);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests get a toast and the login screen and never reach the user page. A
                    // logged-in user opens the page with the row's yyuid as targetId.
                    if (!MwBoxApi.isLogin(v.getContext())) {
                        ToastUtils.showToast("请先登录");
                        MwBoxApi.toLogin(v.getContext());
                    } else {
                        // The "page" statistics event is recorded before the user page opens, and
                        // only on the logged-in path.
                        StatisticsManager.onEvent(v.getContext(), "page");
                        AuthorCreationActivity_.intent(v.getContext()).targetId(getValue().yyuid).start();
                    }
                }
            });
        }

        @Override
        public void toView(final UserInfoResponse data) {
            // A new controller is built on every bind. setOldController passes the view's current
            // controller to Fresco so it can be reused instead of built from scratch. The listener
            // captures data, which is why the parameter is final. Once the final image is set, it
            // passes the view and the same head URL to CoolUtils.handleRoungGif.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            CoolUtils.handleRoungGif(head, data.head);
                        }
                    })
                    .setUri(data.head)
                    .setOldController(head.getController())
                    .build();
            head.setController(controller);

            nick.setText(StringUtils.defStr(data.nick));
            // Gender codes as in the profile editor: 1 male, 0 female, others undisclosed.
            if (data.gender == 1) {
                nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.male, 0);
            } else if (data.gender == 0) {
                nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.female, 0);
            } else {
                // Any other gender value clears the drawables. Because every branch sets them, an
                // icon from an earlier bind of this recycled row is never left behind.
                nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // A miniId of zero or below hides the line. Visibility is set in both branches so a
            // reused row cannot keep an old id. For example, 12345 shows as 迷你号：12345.
            if (data.miniId > 0) {
                miniTv.setVisibility(View.VISIBLE);
                miniTv.setText(String.format("迷你号：%d", data.miniId));
            } else {
                miniTv.setVisibility(View.GONE);
            }
            sign.setText(StringUtils.defStr(data.text));
        }
    }
}
