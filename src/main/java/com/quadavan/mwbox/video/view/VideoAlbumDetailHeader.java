/*
 * Album header view that shows an album's cover, play and item counts, name, summary, tags and a
 * subscribe toggle from one HotAlbumItem. setData binds the fields and wires the toggle, which
 * calls the subscribe or cancel API and updates the button and posts an AlbumHeadEvent only when a
 * response arrives. The button's activated state records whether the album is subscribed, and the
 * click handler reads it to choose the action. The fields are injected by AndroidAnnotations, so
 * setData works only after that injection.
 */
package com.quadavan.mwbox.video.view;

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

@EViewGroup(R.layout.video_album_detail_item)
public class VideoAlbumDetailHeader extends LinearLayout {
    @ViewById
    SimpleDraweeView icon;
    @ViewById
    TextView downloadCount;
    @ViewById
    TextView mapCount;
    @ViewById
    TextView name;
    @ViewById
    TextView summary;
    @ViewById
    TextView subscribe;
    @ViewById
    ViewGroup tagsGroup;

    public VideoAlbumDetailHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAlbumDetailHeader(Context context) {
        super(context);
    }
    public void setData(final HotAlbumItem data) {
        icon.setImageURI(data.cover);
        downloadCount.setText(String.valueOf(data.playCount));
        mapCount.setText(String.valueOf(data.count));
        name.setText(data.name);
        summary.setText(data.desc);
        // isSubscribed == 1 means subscribed; any other value shows the subscribe state.
        subscribe.setActivated(data.isSubscribed == 1);
        subscribe.setText(data.isSubscribed == 1 ? "已订阅" : "订阅");
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (data != null) {
                    // The request body is a JSON string holding the album id as bid and type 3.
                    final HashMap<String, Object> json = new HashMap<>();
                    json.put("bid", data.id);
                    json.put("type", 3);
                    // Cancelling asks for confirmation first, while subscribing calls the API
                    // directly.
                    if (v.isActivated()) {
                        MwBoxManager.showMessageDialog(v.getContext(), "确认取消订阅？", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).cancelSubscribeAlbum((JSON.toJSONString(json))).subscribe(new ResponseSubscriber<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse baseResponse) {
                                        // The button flips only in onNext, so a failed request
                                        // leaves it unchanged.
                                        v.setActivated(false);
                                        ((TextView) v).setText("订阅");
                                        // The event lets other listeners know the subscription
                                        // changed.
                                        EventBus.getDefault().post(new AlbumHeadEvent());
                                    }
                                });
                            }
                        });
                    } else {
                        ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).subscribeAlbum((JSON.toJSONString(json))).subscribe(new ResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                // Mirrors the cancel path: the state and text change only once the
                                // response arrives.
                                v.setActivated(true);
                                ((TextView) v).setText("已订阅");
                                EventBus.getDefault().post(new AlbumHeadEvent());
                            }
                        });
                    }
                }
            }
        });
        // Old tag views are cleared so repeated setData calls do not stack tags.
        tagsGroup.removeAllViews();
        if (data.tags != null && !data.tags.isEmpty()) {
            for (String tag : data.tags) {
                // Empty or null tags are skipped.
                if (!TextUtils.isEmpty(tag)) {
                    // Inflating with a null parent drops the item root's layout params, so
                    // tagsGroup applies its defaults.
                    ViewGroup v = (ViewGroup) LayoutInflater.from(tagsGroup.getContext()).inflate(R.layout.map_album_detail_tag_item, null);
                    TextView tv = (TextView) v.findViewById(R.id.text);
                    tv.setText(tag);
                    tagsGroup.addView(v);
                }
            }
        }
    }

}
