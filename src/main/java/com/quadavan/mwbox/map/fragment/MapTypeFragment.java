/*
 * Lists the maps of one tab in pages of 10 from getByTypeV2, filtered by a ConditionJson built
 * from the type argument, isOriginal and mapType. The fragment listens on the EventBus only
 * between onResume and onPause. A MapFilterChangeEvent stores new filter values and reloads, and a
 * DownloadEvent updates the download state of the matching visible row.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.event.MapFilterChangeEvent;
import com.quadavan.mwbox.map.provider.MapProvider;
import com.quadavan.mwbox.map.response.ConditionJson;
import com.quadavan.mwbox.map.response.GetMapList;
import com.quadavan.mwbox.map.response.MapResponse;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import rx.Subscriber;

@EFragment(R.layout.base_list)
public class MapTypeFragment extends BaseListFragment {

    /**
     * Values for the type argument, which is sent as tabType.
     */
    public static final int MAP_HOT_TYPE = 1;
    public static final int MAP_NEW_TYPE = 2;

    @FragmentArg
    int type;
    @Bean
    MApiService mApiService;

    /**
     * Both are -1 until a MapFilterChangeEvent sets them, and they are sent unchanged in every
     * request.
     */
    public int isOriginal = -1;
    public int mapType = -1;

    @AfterViews
    void onAfterViews() {

    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(MapResponse.class, new MapProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null page loads from page "0".
        if(null == morePage)
            morePage = "0";
        // The override only calls super, so ResponseSubscriber handles the results. The subscriber
        // is handed to addSubscription before the request starts.
        Subscriber<HttpResponse<GetMapList>> subscriber = new ResponseSubscriber<GetMapList>() {
            @Override
            public void onDataResponse(GetMapList response) {
                super.onDataResponse(response);
            }
        };
        addSubscription(subscriber);
        ConditionJson conditionJson = new ConditionJson();
        conditionJson.tabType = type;
        conditionJson.isOriginal = isOriginal;
        conditionJson.mapType = mapType;
        ((MApi) mApiService.getApi()).getByTypeV2(conditionJson.toJson(), morePage, 10)
                .subscribe(subscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered checks keep register and unregister paired, since EventBus rejects
        // registering the same object twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(MapFilterChangeEvent event) {
        isOriginal = event.isOriginal;
        mapType = event.mapType;
        // The filter values are set before doRefresh so that the reload uses them.
        doRefresh();
    }

    public void onEventMainThread(DownloadEvent event) {
        // Scans only the attached rows and stops at the first one whose download id matches. A row
        // that is off screen is not updated here.
        int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            View v = recyclerView.getLayoutManager().getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(v);
            if (vh instanceof MapProvider.ViewHolder) {
                MapProvider.ViewHolder holder = (MapProvider.ViewHolder) vh;
                if (event.downloadId == holder.getDownloadId()) {
                    holder.updateDownload(event);
                    break;
                }
            }
        }
    }

}
