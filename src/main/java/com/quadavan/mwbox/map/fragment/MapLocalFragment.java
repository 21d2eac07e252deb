/*
 * Shows the user's local maps. onLoadData requests the contribute record from MApi, and
 * onDataResponse keeps the returned items in tougaoList. onEnd then hands
 * MwBoxManager.getLocalMaps(tougaoList) to refreshComplete as one page. tougaoList is the only
 * state the callbacks share, and a RefreshEvent reloads the list through doRefresh.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.MapLocalProvider;
import com.quadavan.mwbox.map.response.GetMapList;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.user.event.RefreshEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.base_list)
public class MapLocalFragment extends BaseListFragment{

    @Bean
    MApiService mApiService;
    @Pref
    UserPrefs_ userPrefs_;
    /**
     * Holds the items from the latest non-null response. A null response leaves the previous value
     * in place, so onEnd then lists maps derived from the earlier load.
     */
    private List<MapResponse> tougaoList;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(MapResponse.class, new MapLocalProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null page means the first load, which is sent as page "0" with a page size of 50.
        if(null == morePage)
            morePage = "0";
        ((MApi) mApiService.getApi()).getContributeRecord(morePage, 50)
                .subscribe(new BaseResponseDataSubscriber<GetMapList>() {
                    @Override
                    public void onEnd() {
                        // hasMore returns false and the next page is null, so the result reports
                        // the whole list with no next page.
                        ResponseItems items = new ResponseItems() {
                            @Override
                            public List getItems() {
                                return MwBoxManager.getLocalMaps(tougaoList);
                            }

                            @Override
                            public boolean hasMore() {
                                return false;
                            }

                            @Override
                            public String getMorePage() {
                                return null;
                            }
                        };
                        refreshComplete(items);
                    }

                    @Override
                    public void onDataResponse(GetMapList response) {
                        if(null == response) {
                            return;
                        }
                        tougaoList = response.getItems();
                    }
                });
    }

    /**
     * Reloads the list when a RefreshEvent arrives on the main thread.
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        doRefresh();
    }



}
