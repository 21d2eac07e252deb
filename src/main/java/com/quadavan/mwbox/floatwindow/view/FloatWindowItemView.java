/*
 * Shows one tag's articles as a grid page inside the float window. The base list calls onLoadData,
 * which requests 15 headlines per page for the tag id and routes them through ResponseSubscriber.
 * Article clicks are forwarded to the listener passed in at construction.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.floatwindow.provider.NewsSimpleProvider2;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticlesList;

import me.drakeet.multitype.MultiTypeAdapter;

public class FloatWindowItemView extends BaseListView implements FloatWindowItemClickListener<Articles> {
    private long id;
    FloatWindowItemClickListener onItemClick;
    /**
     * isGallery goes to the base constructor, so registerRecyclerViewType and updateLayout see it
     * during base setup; id and the listener are assigned afterwards, just before doRefresh loads
     * the first page.
     */
    public FloatWindowItemView(Context context, long id, boolean isGallery, FloatWindowItemClickListener onItemClick) {
        super(context,isGallery);
        this.id = id;
        this.onItemClick = onItemClick;
        doRefresh();
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        updateLayout();
    }

    public void updateLayout(){
        if(recyclerView!=null){
            recyclerView.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(6), 0,0);
            // Columns are the view width minus 92 dp, divided by a cell width of 62 dp in gallery
            // mode or 122 dp otherwise. Taking dip2px(n) as n pixels, a 400 px width gives 308/122
            // = 2 columns, or 308/62 = 4 in gallery mode; a result of 0 becomes 1.
            int cloum = (FloatWindowBigView.viewWidth - UIUtils.dip2px(92)) / (isGallery?UIUtils.dip2px(62):UIUtils.dip2px(122));
            if(cloum <= 0){
                cloum = 1;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), cloum, GridLayoutManager.VERTICAL, false));
        }
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(Articles.class, new NewsSimpleProvider2(this,isGallery));
    }

    @Override
    protected void onLoadData(String morePage) {
        if(morePage==null){
            morePage = "0";
            // Each first-page load recomputes the grid, so a changed window width takes effect on
            // refresh.
            updateLayout();
        }
        ResponseSubscriber<GetArticlesList> subscriber = new ResponseSubscriber<GetArticlesList>() {
            @Override
            public void onDataResponse(GetArticlesList articlesList) {
                super.onDataResponse(articlesList);
            }
        };

        ((MApi) MApiService_.getInstance_(getContext()).getApi()).getHeadlineByTagId(id,15,morePage)
                .subscribe(subscriber);
    }

    @Override
    public void onItemClick(Articles a) {
        onItemClick.onItemClick(a);
    }
}
