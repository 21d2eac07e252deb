/*
 * Renders a sub-section category as a single text row with the category name, inflated from its
 * own layout and with no click handling.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.ChildSectionCategory;
import com.duowan.bbs.common.base.BaseBinder;

public class ChildSectionCategoryViewBinder extends BaseBinder<ChildSectionCategory, ChildSectionCategoryViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.child_section_category, parent, false);
        return new ViewHolder(root);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<ChildSectionCategory>{
        TextView textView = f(R.id.textView);

        ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(ChildSectionCategory data){
            // The super call comes before the text is set. Only name is read, so the other fields
            // of the category have no effect on this row.
            super.bindData(data);
            textView.setText(data.name);
        }
    }
}
