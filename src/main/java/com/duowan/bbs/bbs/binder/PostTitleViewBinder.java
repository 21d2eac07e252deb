/*
 * Renders a post's title as a single text row: onCreateViewHolder inflates post_detail_title, the
 * holder keeps the inflated root, and bindData copies the PostTitle's text into it.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.PostTitle;
import com.duowan.bbs.common.base.BaseBinder;

public class PostTitleViewBinder extends BaseBinder<PostTitle, PostTitleViewBinder.ViewHolder> {


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_title, parent, false);
        return new ViewHolder(root);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<PostTitle> {

        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view is itself the TextView, so itemView is cast directly; a
            // layout whose root is another view type would throw ClassCastException here.
            textView = (TextView) itemView;
        }

        @Override
        public void bindData(PostTitle data) {
            super.bindData(data);
            textView.setText(data.text);
        }
    }
}
