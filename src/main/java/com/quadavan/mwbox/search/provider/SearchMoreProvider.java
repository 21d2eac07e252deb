/*
 * Binds SearchMoreItem rows, built from search_more_view, in one of two shapes chosen per item. A
 * title row shows the section label at 28dp tall. Any other row shows the bar and the more text at
 * 38dp tall, and it stays visible only when the section count is above 3. A click on a visible
 * more row goes to the listener given to the constructor, with the clicked view tagged with the
 * section type so one listener can serve all sections.
 */
package com.quadavan.mwbox.search.provider;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.search.response.SearchMoreItem;

public class SearchMoreProvider extends AbsItemViewProvider<SearchMoreItem, SearchMoreProvider.ViewHolder> {

    /**
     * Shared by every holder this provider creates; it may be null, in which case a click on a
     * more row does nothing.
     */
    private View.OnClickListener listener;

    public SearchMoreProvider(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int resId() {
        return R.layout.search_more_view;
    }

    @Override
    protected SearchMoreProvider.ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsViewHolder<SearchMoreItem> {

        View bar;
        TextView titleTv;
        TextView moreTv;
        FrameLayout contentFl;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            bar = itemView.findViewById(R.id.bar);
            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            moreTv = (TextView) itemView.findViewById(R.id.moreTv);
            contentFl = (FrameLayout) itemView.findViewById(R.id.contentFl);

        }

        @Override
        public void toView(SearchMoreItem item) {
            // Each branch sets the visibility of all four children, so a recycled holder keeps
            // nothing of the layout of the item it showed before.
            if (!item.isTitle) {
                // A new listener replaces the previous one on each bind of a more row, and the tag
                // is written just before the callback so the listener can read it from the view.
                contentFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(SearchMoreProvider.this.listener != null){
                            // the listener reads the section type from the tag
                            v.setTag(getValue().type);
                            SearchMoreProvider.this.listener.onClick(v);
                        }
                    }
                });
                bar.setVisibility(View.VISIBLE);
                moreTv.setVisibility(View.VISIBLE);
                titleTv.setVisibility(View.GONE);
                contentFl.getLayoutParams().height = UIUtils.dip2px(38);
                // Example: a count of 3 hides the whole row, while a count of 4 shows it.
                if (item.count <= 3) {
                    contentFl.setVisibility(View.GONE);
                } else {
                    contentFl.setVisibility(View.VISIBLE);
                }
            } else {
                contentFl.setVisibility(View.VISIBLE);
                contentFl.getLayoutParams().height = UIUtils.dip2px(28);
                bar.setVisibility(View.GONE);
                moreTv.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);

                // A type outside the four constants leaves whatever text the view last held; the
                // news label depends on MwBoxApplication.isNews().
                if (item.type == SearchMoreItem.USER_TYPE) {
                    titleTv.setText("用户");
                }else if (item.type == SearchMoreItem.MAP_TYPE) {
                    titleTv.setText("地图");
                }else if (item.type == SearchMoreItem.NEWS_TYPE) {
                    titleTv.setText(MwBoxApplication.isNews()?"资讯":"攻略");
                }else if (item.type == SearchMoreItem.VIDEO_TYPE) {
                    titleTv.setText("视频");
                }
            }
        }
    }

}
