/*
 * Lists maps in a RecyclerView list fragment, choosing both the row provider and the data source
 * from the type and yyuid fragment arguments. onLoadData either sends a paged request of 10 items
 * through the MApi interface or, for type 2, reads downloaded maps from DownloadManager. In both
 * cases it passes the result to refreshComplete. Download progress events update the matching
 * visible row in place, and a RefreshEvent reloads the list.
 */
package com.quadavan.mwbox.user.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.provider.MapProvider;
import com.quadavan.mwbox.map.response.GetMapList;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.user.event.RefreshEvent;
import com.quadavan.mwbox.user.provider.UserMapProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.base_list)
public class UserMapFragment extends BaseListFragment {
    /**
     * Selects the data source in onLoadData: 0 loads favors, 2 loads local downloads, and any
     * other value loads contribute records.
     */
    @FragmentArg
    int type;

    //暂时支持0，我的赞和1，他的地图...地图数据格式一致，返回地图数据，需要传入uid
    @FragmentArg
    long yyuid = 0;

    @Bean
    MApiService mApiService;

    @AfterViews
    void onAfterViews() {
        // Only type 1 disables pull-to-refresh; other types keep the default.
        if(type == 1)
            mRefreshLayout.setEnabled(false);
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView mRecyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter mAdapter) {
        // Both branches register MapResponse, so exactly one provider is active: with yyuid 0 a
        // UserMapProvider is constructed with type, otherwise a MapProvider.
        if(yyuid==0)
            mAdapter.register(MapResponse.class, new UserMapProvider(type));
        else
            mAdapter.register(MapResponse.class, new MapProvider());
    }

    @Override
    protected void onLoadData(String page) {
        if(type == 0) {
            // A null page means the first page, sent as "0".
            if(page == null)
                page = "0";
            addSubscription(((MApi) mApiService.getApi()).getFavors(page, 10).subscribe(new ResponseSubscriber<GetMapList>() {
                @Override
                public void onDataResponse(GetMapList t) {
                    // A null payload ends the refresh with no items and no further page, instead
                    // of taking the default path.
                    if(t==null) {
                        refreshComplete(new ResponseItems() {
                            @Override
                            public List getItems() {
                                return null;
                            }

                            @Override
                            public boolean hasMore() {
                                return false;
                            }

                            @Override
                            public String getMorePage() {
                                return null;
                            }
                        });
                    } else {
                        super.onDataResponse(t);
                    }
                }
            }));
        } else if(type==2) {
            // Read synchronously with no paging, so the whole list is delivered at once and
            // hasMore is false.
            final ArrayList<MapResponse> list = DownloadManager.getImpl().getDownlaodMaps(true);
            refreshComplete(new ResponseItems() {
                @Override
                public List getItems() {
                    return list;
                }

                @Override
                public boolean hasMore() {
                    return false;
                }

                @Override
                public String getMorePage() {
                    return null;
                }
            });
        } else {
            if(page == null)
                page = "0";
            // A nonzero yyuid uses the V2 endpoint, which takes the uid, with a subscriber that
            // handles every callback itself.
            if(yyuid!=0) {
                addSubscription(((MApi) mApiService.getApi()).getContributeRecordV2(yyuid, page, 10)
                        .subscribe(new BaseResponseDataSubscriber<GetMapList>() {
                            @Override
                            public void onCompleted() {
                                // Completion only stops the refresh indicator; the null check
                                // covers a refresh layout that is already gone.
                                if(null != mRefreshLayout)
                                    mRefreshLayout.refreshComplete();
                            }

                            @Override
                            public void onDataResponse(GetMapList t) {
                                refreshComplete(t);
                            }

                            @Override
                            public void onNext(HttpResponse<GetMapList> t) {
                                // A nonzero code is treated like an error and sent to
                                // refreshComplete(null); with code 0 the data goes through
                                // onDataResponse to refreshComplete. A null response is ignored.
                                if(t!=null) {
                                    if(t.code!=0)
                                        refreshComplete(null);
                                    else
                                        onDataResponse(t.data);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                refreshComplete(null);
                            }

                            @Override
                            public void onStart() {
                                // refreshStart runs when the subscription starts, before any data
                                // arrives.
                                refreshStart();
                            }
                        }));
            } else {
                // Without a uid the default ResponseSubscriber handling is kept, because the
                // override only delegates to super.
                addSubscription(((MApi) mApiService.getApi()).getContributeRecord(page, 10).subscribe(new ResponseSubscriber<GetMapList>() {
                    @Override
                    public void onDataResponse(GetMapList t) {
                        super.onDataResponse(t);
                    }
                }));
            }
        }
    }

    public void onEventMainThread(DownloadEvent event) {
        // Only types 0 and 1 react. Only rows currently laid out as children are scanned, so rows
        // off screen get no update here, and the scan stops at the first holder whose downloadId
        // matches the event.
        if(type == 0 || type==1) {
            for (int i = 0, len = recyclerView.getLayoutManager().getChildCount(); i < len; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
                if(viewHolder instanceof UserMapProvider.ViewHolder) {
                    if(event.downloadId == ((UserMapProvider.ViewHolder)viewHolder).getDownloadId()) {
                        ((UserMapProvider.ViewHolder)viewHolder).updateDownload(event);
                        return;
                    }
                } else if(viewHolder instanceof MapProvider.ViewHolder) {
                    if(event.downloadId == ((MapProvider.ViewHolder)viewHolder).getDownloadId()) {
                        ((MapProvider.ViewHolder)viewHolder).updateDownload(event);
                        return;
                    }
                }
            }
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // Any RefreshEvent reloads the list through doRefresh, whatever the type.
        doRefresh();
    }
}
