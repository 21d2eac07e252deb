/*
 * Shows a grid of articles for a keyword in the float window. search stores the keyword and calls
 * doRefresh. onLoadData then calls the recommendation endpoint for TJ_KEYWORD and the search
 * endpoint for any other keyword, 15 articles per page, with results routed through the base
 * ResponseSubscriber. Article clicks are forwarded to the listener passed in at construction.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.floatwindow.provider.NewsSimpleProvider2;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticleSearchList;
import com.quadavan.mwbox.news.response.GetArticlesList;

import me.drakeet.multitype.MultiTypeAdapter;

public class FloatWindowListView extends BaseListView implements FloatWindowItemClickListener<Articles> {

    /**
     * Reserved keyword that switches onLoadData from keyword search to the recommended-headlines
     * request.
     */
    public final static String TJ_KEYWORD = "tj-1";

    private String keyword;
    FloatWindowItemClickListener onItemClick;

    public FloatWindowListView(Context context, FloatWindowItemClickListener onItemClick) {
        super(context);
        this.onItemClick = onItemClick;
        doRefresh();
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        updateLoyout();
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(Articles.class, new NewsSimpleProvider2(this,false));
    }

    public void updateLoyout(){
        if(recyclerView!=null){
            recyclerView.setPadding(0,UIUtils.dip2px(6),0,0);
            // Columns are the view width minus 104 dp, divided by 122 dp, with a minimum of 1.
            // Taking dip2px(n) as n pixels, a 500 px width gives (500-104)/122 = 3.
            int cloum = (FloatWindowBigView.viewWidth - UIUtils.dip2px(104)) / UIUtils.dip2px(122);
            if(cloum <= 0){
                cloum = 1;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), cloum, GridLayoutManager.VERTICAL, false));
            // Asks for a new layout pass so the new column count applies to the views already on
            // screen.
            recyclerView.requestLayout();
        }
    }

    @Override
    protected void onLoadData(String morePage) {
        // Returns before any request when the keyword is empty, so nothing loads until search
        // supplies a keyword.
        if(StringUtils.isEmpty(keyword)){
            return;
        }
        if(morePage==null){
            // A refresh passes null, and the first page is requested as "0" from either endpoint.
            morePage = "0";
        }
        if(keyword.equals(TJ_KEYWORD)){
            ((MApi) MApiService_.getInstance_(getContext()).getApi()).getHeadlineRecommend(15,morePage)
                    .subscribe(new ResponseSubscriber<GetArticlesList>() {
                        @Override
                        public void onDataResponse(GetArticlesList articlesList) {
                            super.onDataResponse(articlesList);
                        }
                    });
        }else {
            ((MApi) MApiService_.getInstance_(getContext()).getApi()).searchNews(keyword, 15, morePage)
                    .subscribe(new ResponseSubscriber<GetArticleSearchList>() {
                        @Override
                        public void onDataResponse(GetArticleSearchList articlesList) {
                            super.onDataResponse(articlesList);
                        }
                    });
        }
    }

    public void search(String keyword){
        // Assigned before doRefresh, which resets paging and then calls onLoadData with this
        // keyword.
        this.keyword = keyword;
        doRefresh();
    }



    @Override
    public void onItemClick(Articles a) {
        onItemClick.onItemClick(a);
    }
}
