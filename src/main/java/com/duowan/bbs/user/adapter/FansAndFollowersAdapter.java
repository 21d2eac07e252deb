/*
 * Binds a list of subscribed users into rows with an avatar, a username and a second text line,
 * and leaves header and footer rows to the base adapter. getItemViewType marks base-managed rows
 * as 0 and user rows as 1. onCreateViewHolder and onBindViewHolder hand type 0 to the superclass
 * and handle type 1 here. Each user row stores its adapter position in its view tag, so two shared
 * listeners can look up the item and pass it to OnUserClickListener. Long clicks are attached only
 * when type is "following".
 */
package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.util.CoolUtils;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class FansAndFollowersAdapter extends BaseRecyclerViewAdapter<GetUserSubscribeListVar.SubscribeUser> {

    /**
     * Compared with "following" on every bind; equals is called on it, so it must not be null.
     */
    private String type;
    /**
     * May be null, in which case both listeners ignore clicks.
     */
    private OnUserClickListener onUserClickListener;

    public FansAndFollowersAdapter(Context context, String type, OnUserClickListener onUserClickListener) {
        super(context);
        this.type = type;
        this.onUserClickListener = onUserClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new ViewHolder(inflater.inflate(R.layout.fans_followers_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        final GetUserSubscribeListVar.SubscribeUser data = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Set on every bind because a recycled view can move to a new position; the shared
        // listeners read it back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        // Only the "following" list registers long presses.
        if (type.equals("following")) {
            holder.itemView.setOnLongClickListener(onLongClickListener);
        }
        // Middle-size avatar URL built from the uid and the stored avatar value. The same string
        // goes to the controller and to the helper called once the image is set.
        final String avatar = URLs.getAvatarUrl(data.uid, "middle", data.member_avatar);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // Runs after Fresco has set the final image, passing the view and the same URL to
                // CoolUtils.handleRoungGif.
                CoolUtils.handleRoungGif(viewHolder.avatarImageView, avatar);
            }
        }).setUri(avatar).build();

        viewHolder.avatarImageView.setController(draweeController);
        viewHolder.nicknameTextView.setText(data.username);
        // The second line shows the nickname field, while the first line shows username.
        viewHolder.signatureTextView.setText(data.nickname);
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header/footer, 1: user item
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item is looked up at click time from the tag written by the latest bind, not
            // captured when the row was bound.
            int position = (int) v.getTag();
            if (onUserClickListener != null) {
                onUserClickListener.onClick(position, getItem(position));
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            if (onUserClickListener != null) {
                onUserClickListener.onLongClick(position, getItem(position));
            }
            // Returning true consumes the long press, so Android does not also fire a normal
            // click.
            return true;
        }
    };

    /**
     * Created only for type 1 rows, so all three views are looked up in fans_followers_item_view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;
        public TextView signatureTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
            signatureTextView = (TextView) itemView.findViewById(R.id.tv_signature);
        }
    }

    /**
     * Implemented by the hosting screen; both callbacks get the adapter position and the item at
     * it.
     */
    public interface OnUserClickListener {
        void onClick(int position, GetUserSubscribeListVar.SubscribeUser user);
        void onLongClick(int position, GetUserSubscribeListVar.SubscribeUser user);
    }
}
