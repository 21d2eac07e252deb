/*
 * Lists the user's map import records, one ImportJson1 row each. Each load calls getRecords with
 * no paging arguments, so the "morePage" token is not passed on.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.MapImportProvider;
import com.quadavan.mwbox.map.response.GetImportList;
import com.quadavan.mwbox.map.response.ImportJson1;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import rx.Subscriber;

/**
 * 地图导入记录
 */
@EFragment(R.layout.base_list)
public class MapImportFragment extends BaseListFragment{

    @Bean
    MApiService mApiService;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(ImportJson1.class, new MapImportProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        // Passes results to the base handler unchanged.
        Subscriber<HttpResponse<GetImportList>> subscriber = new ResponseSubscriber<GetImportList>() {
            @Override
            public void onDataResponse(GetImportList data) {
                super.onDataResponse(data);
            }
        };
        // The subscriber is tracked with addSubscription before it is subscribed to the records
        // request.
        addSubscription(subscriber);
        ((MApi)mApiService.getApi()).getRecords().subscribe(subscriber);
    }
}
