/*
 * Album header view that fills its child views from a HotAlbumItem and runs the subscribe button
 * against the album API. The child fields are assigned by the MapAlbumDetailHeader_ subclass after
 * it inflates the layout, so setData works only after that. The button's activated state stands
 * for subscribed. Tapping it either asks for confirmation and then cancels, or subscribes at once.
 * Each success flips the button and posts an AlbumHeadEvent on the default EventBus.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.ResponseSubscriber;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.event.AlbumHeadEvent;
import com.quadavan.mwbox.map.response.HotAlbumItem;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.map_album_detail_item)
public class MapAlbumDetailHeader extends LinearLayout {
    public MapAlbumDetailHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewById
    SimpleDraweeView icon;
    @ViewById
    TextView name;
    @ViewById
    TextView downloadCount;
    @ViewById
    TextView mapCount;
    @ViewById
    TextView summary;
    @ViewById
    TextView subscribe;

    @ViewById
    ViewGroup tagsGroup;

    public MapAlbumDetailHeader(Context context) {
        super(context);
    }

    /**
     * Rebinds everything on each call, replacing the click listener and the tag views, so it can
     * be called again for another album.
     */
    public void setData(HotAlbumItem data){
        icon.setImageURI(data.cover);
        downloadCount.setText(String.valueOf(data.downloadCount));
        mapCount.setText(String.valueOf(data.count));
        name.setText(data.name);
        summary.setText(data.desc);
        subscribe.setActivated(data.isSubscribed == 1);
        // Only an isSubscribed value of 1 counts as subscribed; any other value shows the plain
        // subscribe text.
        subscribe.setText(data.isSubscribed == 1 ? "已订阅" : "订阅");
        subscribe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (data != null) {

                    // The request body is sent as a fastjson string: bid is the album id read from
                    // data, and type is fixed at 1.
                    final HashMap<String, Object> json = new HashMap<>();
                    json.put("bid", data.id);
                    json.put("type", 1);
                    // The branch follows the button's current activated state, not
                    // data.isSubscribed. After a successful toggle, the next tap sends the
                    // opposite request even though data is not updated.
                    if (v.isActivated()) {

                        // Cancelling needs confirmation: the request is only sent from the
                        // dialog's click handler.
                        MwBoxManager.showMessageDialog(v.getContext(), "确认取消订阅？", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MApi) MApiService_.getInstance_(v.getContext())
                                        .getApi())
                                        .cancelSubscribeAlbum(JSON.toJSONString(json))
                                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                                            @Override
                                            public void onNext(BaseResponse baseResponse) {
                                                // The button is changed only inside onNext, after
                                                // the server has answered.
                                                v.setActivated(false);
                                                ((TextView)v).setText("订阅");
                                                // The event carries no data; receivers only learn
                                                // that a subscription changed.
                                                EventBus.getDefault().post(new AlbumHeadEvent());
                                            }
                                        });
                            }

                        });
                    } else {
                        ((MApi) MApiService_.getInstance_(v.getContext())
                                .getApi())
                                .subscribeAlbum(JSON.toJSONString(json))
                                .subscribe(new ResponseSubscriber<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse baseResponse) {
                                        v.setActivated(true);
                                        ((TextView)v).setText("已订阅");
                                        EventBus.getDefault().post(new AlbumHeadEvent());
                                    }
                                });
                    }
                }
            }
        });

        // Old tag views are cleared first so repeated calls do not stack tags. With null or empty
        // tags the group stays empty.
        tagsGroup.removeAllViews();
        if (data.tags == null ||data.tags.isEmpty()) {
            return;
        }
        for (String tag : data.tags) {
            // Null or empty tags are skipped, so no blank tag view is added.
            if (!TextUtils.isEmpty(tag)) {
                ViewGroup v = (ViewGroup) LayoutInflater.from(tagsGroup.getContext()).inflate(R.layout.map_album_detail_tag_item, null);
                TextView tv = (TextView) v.findViewById(R.id.text);
                tv.setText(tag);
                tagsGroup.addView(v);
            }
        }
    }
}
