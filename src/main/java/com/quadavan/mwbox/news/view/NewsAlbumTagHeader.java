/*
 * Shows an album tag's description and a row of tag labels, with the summary text and tag
 * container injected from its layout by AndroidAnnotations; updateData rebuilds the whole row on
 * each call.
 */
package com.quadavan.mwbox.news.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.news.response.HotAlbumTagsResponse;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.news_album_tag_header)
public class NewsAlbumTagHeader extends LinearLayout{

    @ViewById
    TextView summary;

    @ViewById
    ViewGroup tagsGroup;

    public NewsAlbumTagHeader(Context context) {
        super(context);
    }

    public NewsAlbumTagHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateData (HotAlbumTagsResponse.HotAlbumTag tag) {
        summary.setText(tag.desc);
        // Clearing first keeps repeated calls from adding to the old labels; a null or empty tag
        // list leaves the row empty, and blank strings are skipped.
        tagsGroup.removeAllViews();
        if (tag.tags != null && !tag.tags.isEmpty()) {
            for (String t: tag.tags) {
                if (!TextUtils.isEmpty(t)) {
                    // Inflated without a parent, so the item's root layout attributes are not
                    // applied; addView gives it the default layout params of tagsGroup.
                    ViewGroup tagItem = (ViewGroup) LayoutInflater.from(tagsGroup.getContext()).inflate(R.layout.map_album_detail_tag_item, null);
                    TextView text = (TextView) tagItem.findViewById(R.id.text);
                    text.setText(t);
                    tagsGroup.addView(tagItem);
                }
            }
        }
    }
}
