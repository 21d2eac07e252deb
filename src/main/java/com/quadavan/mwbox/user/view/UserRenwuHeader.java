/*
 * Header view that shows today's progress toward a count goal, plus the current user's nickname
 * and avatar, both read from user preferences. AndroidAnnotations inflates the layout and binds
 * the views and the preferences object. onRefresh must therefore be called only after binding, and
 * it delegates to loadHeadData. A tap on back is passed to the listener given to the first
 * constructor.
 */
package com.quadavan.mwbox.user.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.user_renwu_header)
public class UserRenwuHeader extends LinearLayout {
    public interface OnBackListener {
        void onBack();
    }
    @ViewById
    TextView tipsTv;
    @ViewById
    ProgressBar progress;

    @ViewById
    SimpleDraweeView head;

    @ViewById
    TextView name;

    @Pref
    UserPrefs_ userPrefs_;

    private OnBackListener listener;
    /**
     * Only this constructor stores a listener. Headers built from XML through the other
     * constructor keep it null, so back taps do nothing for them.
     */
    public UserRenwuHeader(Context context, OnBackListener listener) {
        super(context);
        this.listener = listener;
    }

    public UserRenwuHeader(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
    }




    /**
     * Max is set before progress so the bar clamps the new progress against the new limit rather
     * than the old one. For example, cur 3 and max 5 fill three fifths of the bar, and the tip
     * text shows 3/5.
     */
    private void loadHeadData(int cur,int max) {
        progress.setMax(max);
        progress.setProgress(cur);
        tipsTv.setText(String.format("今日已完成%d/%d",cur,max));
        name.setText(userPrefs_.nick().get());
        // final because the controller listener below captures it.
        final String headUrl = userPrefs_.head().get();
        // Fresco decodes the avatar at 160x160, not at the source size.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(headUrl))
                .setResizeOptions(new ResizeOptions(160, 160))
                .build();

        // Passing the view's current controller lets Fresco reuse it on each refresh instead of
        // building one from scratch.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(head.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Runs only once the final image is in place, with the same URL that was
                        // requested.
                        CoolUtils.handleRoungGif(head, headUrl);
                    }
                })
                .build();
        head.setController(controller);
    }

    public void onRefresh(int cur,int max) {
        loadHeadData(cur,max);
    }


    @Click
    void back() {
        // The null check covers headers built without a listener.
        if(listener != null) {
            listener.onBack();
        }
    }
}
