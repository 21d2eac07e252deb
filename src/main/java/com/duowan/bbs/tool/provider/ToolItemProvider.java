/*
 * Binds ToolRsp.ToolInfo items to the tool_item layout, showing each tool's icon and name. Tapping
 * a row opens WebActivity_ for that tool.
 */
package com.duowan.bbs.tool.provider;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.common.base.AbsItemViewProvider;
import com.duowan.bbs.tool.db.ToolRsp;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Item provider for ToolInfo rows, supplying the layout and the holder that binds it.
 */
public class ToolItemProvider extends AbsItemViewProvider<ToolRsp.ToolInfo, ToolItemProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.tool_item;
    }

    @Override
    protected ViewHolder newInstance(View itemView) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<ToolRsp.ToolInfo> {

        SimpleDraweeView icon;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = findView(R.id.icon);
            name = findView(R.id.name);

            // The listener is set once per holder and reads the item through getValue() at click
            // time, so a recycled holder opens whichever tool it currently shows.
            findView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the tool name as the title, the tool id and the link as the URL, with
                    // isClose set to true.
                    WebActivity_.intent(view.getContext()).title(getValue().tool_name).isClose(true).toolId(getValue().tool_id)
                            .url(getValue().link).start();
                }
            });
        }

        @Override
        public void toView(ToolRsp.ToolInfo toolInfo) {
            // Only the small pic is shown; big_pic is not used here.
            icon.setImageURI(toolInfo.pic);
            name.setText(toolInfo.tool_name);

        }
    }

}
