/*
 * Displays a PostWarn's text in a row inflated from post_detail_warn; the holder looks up its
 * TextView once, and bindData only sets the text.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseBinder;

public class PostWarnViewBinder extends BaseBinder<PostWarn, PostWarnViewBinder.ViewHolder> {


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_warn, parent, false);
        return new ViewHolder(root);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<PostWarn> {

        /**
         * Field initializers run after the superclass constructor returns and before the rest of
         * the constructor body, so this lookup happens only after itemView has been passed up.
         */
        TextView textView = (TextView) f(R.id.textView);

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(PostWarn data) {
            super.bindData(data);
            textView.setText(data.text);
        }
    }
}
