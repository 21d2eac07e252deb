/*
 * Shows a notice line in the post detail list. The binder inflates the notice layout, and the
 * holder copies PostNotice.text into its only TextView on each bind.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseBinder;

public class PostNoticeViewBinder extends BaseBinder<PostNotice, PostNoticeViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_notice, parent, false);
        return new ViewHolder(root);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<PostNotice> {

        TextView textView = f(R.id.textView);

        ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(PostNotice data) {
            super.bindData(data);
            // Null text goes straight to setText, which shows an empty view.
            textView.setText(data.text);
        }
    }
}
