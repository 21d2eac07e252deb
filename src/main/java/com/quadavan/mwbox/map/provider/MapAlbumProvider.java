/*
 * Renders an album row whose content and target screen depend on the provider's public type field:
 * 2 for news, 3 for video, anything else for maps. Each holder listens both on the whole row,
 * which opens the matching compilation list, and on its subscribe button. The button calls the
 * subscribe or cancel endpoint and updates the item and the button when the response arrives. The
 * button's activated state mirrors isSubscribed and decides which request a tap sends.
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.ResponseSubscriber;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.MapCompilationListActivity_;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.news.NewsCompilationListActivity_;
import com.quadavan.mwbox.video.VideoCompilationListActivity_;

import java.util.HashMap;

public class MapAlbumProvider extends AbsItemViewProvider<HotAlbumItem, MapAlbumProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.map_album_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsViewHolder<HotAlbumItem> implements View.OnClickListener {

        SimpleDraweeView icon;
        TextView name;
        TextView mapCount;
        TextView downloadCount;
        TextView subscribe;

        public ViewHolder(View itemView) {
            super(itemView);
            // Row clicks and subscribe-button clicks (wired in initView) share this holder as
            // listener; onClick tells them apart by view id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (getValue() != null) {
                if (v.getId() == R.id.subscribe) {
                    if (getValue() != null) {
                        // The request body is the JSON form of this map: the album id under bid
                        // plus the provider type. For example, an album in a video list sends its
                        // id with type 3.
                        final HashMap<String, Object> json = new HashMap<>();
                        json.put("bid", getValue().id);
                        json.put("type", type);
                        // The item and the view are final so that the asynchronous callbacks below
                        // can update the same album object and button once the response comes
                        // back.
                        final HotAlbumItem item = getValue();
                        // An activated button means the album is already subscribed, so the tap
                        // asks for confirmation and only then sends the cancel request. An
                        // inactive button subscribes at once, without a dialog.
                        if (v.isActivated()) {
                            MwBoxManager.showMessageDialog(v.getContext(), "确认取消订阅？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).cancelSubscribeAlbum(JSON.toJSONString(json))
                                            .subscribe(new ResponseSubscriber<BaseResponse>() {
                                                @Override
                                                public void onNext(BaseResponse baseResponse) {
                                                    // The model and the button change only in onNext, so
                                                    // the visible state follows the server's reply.
                                                    item.isSubscribed = 0;
                                                    v.setActivated(false);
                                                    ((TextView) v).setText("订阅");
                                                }
                                            });
                                }
                            });
                        } else {
                            ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).subscribeAlbum(JSON.toJSONString(json)).subscribe(new ResponseSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    item.isSubscribed = 1;
                                    v.setActivated(true);
                                    ((TextView) v).setText("已订阅");
                                }
                            });
                        }
                    }
                } else {
                    // The type value picks the list screen; each screen receives the whole album
                    // item.
                    if (type == 2){
                            NewsCompilationListActivity_.intent(v.getContext()).albumItem(getValue()).start();

                    }else if(type == 3 ){
                        VideoCompilationListActivity_.intent(v.getContext()).albumItem(getValue()).start();
                    }else {
                        MapCompilationListActivity_.intent(v.getContext()).albumItem(getValue()).start();
                    }

                }
            }
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            downloadCount = (TextView) findView(R.id.downloadCount);
            mapCount = (TextView) findView(R.id.mapCount);
            subscribe = (TextView) findView(R.id.subscribe);
            subscribe.setOnClickListener(this);
        }

        @Override
        public void toView(HotAlbumItem data) {
            icon.setImageURI(data.cover);
            mapCount.setText(String.valueOf(data.count));
            name.setText(data.name);
            // isSubscribed is compared with 1, so any other value, such as 0, shows the
            // unsubscribed state.
            subscribe.setActivated(data.isSubscribed == 1);
            subscribe.setText(data.isSubscribed == 1 ? "已订阅" : "订阅");

            // The count shown and its left icon follow type: 2 shows readCount with the news icon,
            // 3 shows playCount with the play icon, and other values show downloadCount.
            // shortNumStr formats each number.
            if (type == 2) {
                downloadCount.setText(StringUtils.shortNumStr(data.readCount));
                downloadCount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.news_count, 0, 0, 0);
            } else if (type == 3) {
                downloadCount.setText(StringUtils.shortNumStr(data.playCount));
                downloadCount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_play_count1, 0, 0, 0);
            } else {
                downloadCount.setText(StringUtils.shortNumStr(data.downloadCount));
                downloadCount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.download_count_white, 0, 0, 0);
            }
        }

    }

    /**
     * Set by the owner before binding. Holders read it at bind time and at click time rather than
     * copying it, so changing it affects later bindings and clicks on all existing rows.
     */
    public int type;
}
