/*
 * Fills a thread's author header: avatar, display name, post time, reply and view counts, and a
 * group badge. This holder is also the base of the row holder in PostItemViewBinder, which sets
 * isAuthorView before any bind. That flag decides whether tapping the avatar opens the author's
 * page.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.util.NavigationUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.TimeFormatter;

public class PostAuthorViewBinder extends BaseBinder<ForumThread, PostAuthorViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_author_layout, parent, false);
        return new ViewHolder(root);
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<ForumThread> {

        SimpleDraweeView avatarDrawee = f(R.id.avatarDrawee);
        TextView nameText = f(R.id.nameText);
        TextView timeText = f(R.id.timeText);
        ImageView level = f(R.id.level);
        TextView commentText = f(R.id.commentText);
        TextView watchText = f(R.id.watchText);
        /**
         * Checked on every bind. When false, no avatar listener is set, but a listener set by an
         * earlier bind remains.
         */
        public boolean isAuthorView = true;

        ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(ForumThread data) {
            super.bindData(data);

            String name = TextUtils.isEmpty(data.author) ? "多玩网友" : data.author;

            // An empty author id clears the avatar. Otherwise the id is parsed as an integer for
            // the avatar URL, so it must be numeric.
            if (StringUtils.isEmpty(data.authorid)) {
                avatarDrawee.setImageURI((String) null);
            } else {
                avatarDrawee.setImageURI(URLs.getAvatarUrl(Integer.valueOf(data.authorid), "middle", data.member_avatar));
            }
            // dbdateline is in seconds and is multiplied to milliseconds for the formatter. At 0
            // or below, the preformatted dateline string is shown instead.
            String time = data.dbdateline > 0 ? TimeFormatter.getTimeFormat1(data.dbdateline * 1000) : data.dateline;

            // Length is counted in bytes of the default charset, which is UTF-8 on Android. A
            // 7-character CJK name (21 bytes) is cut to 6 characters plus "...", while an
            // 18-letter ASCII name is kept.
            if (name.getBytes().length > 18) {
                name = name.substring(0, 6) + "...";
            }
            nameText.setText(name);
            timeText.setText(time);
            commentText.setText(data.replies + "");
            watchText.setText(data.views + "");

            if (isAuthorView) {
                avatarDrawee.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Navigates only when the id is non-empty and its value is above 0.
                        if(!StringUtils.isEmpty(data.authorid) && Integer.valueOf(data.authorid) > 0)
                            NavigationUtils.openAuthorActivity(view.getContext(), Integer.parseInt(data.authorid));
                    }
                });
            }

            // Looks up a mipmap named after the group id, so groupid 3 gives "group3".
            // getIdentifier returns 0 when no such resource exists, and the badge is then hidden.
            final int groupResId = itemView.getResources().getIdentifier(String.format("group%d", data.groupid), "mipmap", itemView.getContext().getPackageName());
            if (groupResId > 0) {
                level.setImageResource(groupResId);
                level.setVisibility(View.VISIBLE);
            } else {
                level.setVisibility(View.GONE);
            }
        }
    }
}
