/*
 * Shows one entry of a user's activity feed: avatar, author, a title with an optional type prefix,
 * time, reply count and channel. onCreateViewHolder inflates user_dynamic_item, and bindData fills
 * the views from a DynamicItem. Tapping the row opens the thread's detail screen, and tapping the
 * avatar opens the author's page.
 */
package com.duowan.bbs.user.binder;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.user.db.GetUserDynamic;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.TimeFormatter;

public class UserDynamicViewBinder extends BaseBinder<GetUserDynamic.DynamicItem, UserDynamicViewBinder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_dynamic_item, parent, false);
        return new ViewHolder(root);
    }


    class ViewHolder extends BaseBinder.ViewHolder<GetUserDynamic.DynamicItem> implements View.OnClickListener {

        // views
        private SimpleDraweeView avatar = f(R.id.avatar);
        private TextView name = f(R.id.name);
        private TextView timeTv = f(R.id.timeTv);
        private TextView commentText = f(R.id.commentText);
        private TextView title = f(R.id.title);
        private TextView sourceTv = f(R.id.sourceTv);

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(final GetUserDynamic.DynamicItem data) {
            super.bindData(data);

            // Falls back to pic when member_avatar is empty.
            avatar.setImageURI(StringUtils.isEmpty(data.member_avatar) ? data.pic : data.member_avatar);
            name.setText(data.author);
            if (!TextUtils.isEmpty(data.type_name)) {
                // For a type_name of "Guide" the prefix is "[Guide]", which is seven characters,
                // so the span colors indices 0 to 6 and the subject after it stays uncolored.
                String pre = String.format("[%s]", data.type_name);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(pre + data.subject);
                spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorC)), 0, pre.length(), Spanned.SPAN_COMPOSING);
                title.setText(spannableString);
            } else {
                title.setText(data.subject);
            }
            // The multiplication is done in long arithmetic, so 1500000000 becomes 1500000000000
            // without overflow before TimeFormatter formats it.
            timeTv.setText(TimeFormatter.getTimeFormat1(data.dbdateline * 1000));
            // Concatenating with an empty string yields a String. Passing the int directly would
            // select TextView.setText(int), which treats the number as a resource id.
            commentText.setText("" + data.replies);
            sourceTv.setText(data.channel);

            // A new listener is set on every bind so that it captures this item's authorid, not
            // the one from a recycled row.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationUtils.openAuthorActivity(view.getContext(), data.authorid);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Reads the inherited data field, so it opens whichever thread this holder was last
            // bound to.
            PostDetailActivity_.intent(v.getContext()).tid(data.tid).start();
        }

    }
}
