/*
 * Loads an image into a SimpleDraweeView through Fresco and, once the final image arrives, resizes
 * the view from the image's real size and a target width. The request is decoded progressively and
 * attached through a controller whose listener reads the decoded size. It then changes the layout
 * params captured before loading. Intermediate images are only logged and failures only print a
 * stack trace, so in those cases the view keeps its current size.
 */
package com.duowan.bbs.bbs;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.util.UIUtils;

public class FrescoTool {


    /**
     * 适配高度以及根据宽度适当放大
     *
     * @param simpleDraweeView
     * @param imagePath
     * @param imageWidth       图片显示宽度
     * @param autoPlay         是否让通过动画显示
     */
    public static void setControllerListener(final SimpleDraweeView simpleDraweeView, String imagePath, final int imageWidth, boolean autoPlay) {
        // The same LayoutParams object is changed in the callback and set again so the new size
        // takes effect.
        final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // A null ImageInfo leaves the view size unchanged.
                if (imageInfo != null) {
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    // Images no wider than half the target are doubled or kept at their size;
                    // wider ones are fitted to the target. With imageWidth 1080: 300x100 becomes
                    // 600x200, 540x180 is exactly half and stays 540x180, and 800x400 becomes
                    // 1080x540.
                    if (width <= imageWidth && width * 2 <= imageWidth) {
                        //适当放大2倍后没超过图片宽度
                        if (width * 2 < imageWidth) {
                            layoutParams.width = width * 2;
                            layoutParams.height = height * 2;
                        } else {
                            //如果图片宽度小于24dp，将其转为24dp
                            if (width < UIUtils.dip2px(24)) {
                                layoutParams.width = UIUtils.dip2px(24);
                                layoutParams.height = (int) ((float) (UIUtils.dip2px(24) * height) / (float) width);
                            //原始图片大小
                            } else {
                                layoutParams.width = width;
                                layoutParams.height = height;
                            }
                        }

                    } else {
                        layoutParams.width = imageWidth;
                        // Height keeps the aspect ratio through float math, then truncation:
                        // 800x333 with a target of 1080 gives 1080x449.
                        layoutParams.height = (int) ((float) (imageWidth * height) / (float) width);
                    }
                    simpleDraweeView.setLayoutParams(layoutParams);
                }
            }


            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        // Uri.parse takes imagePath as given; the info screen passes the prestige image URL here.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath))
                .setResizeOptions(new ResizeOptions(1920, 1920))  //限定最大的预览图为1920，超过就缩小
                .setProgressiveRenderingEnabled(true)
                .build();
        // autoPlay controls whether animated images start playing as soon as they are ready.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(autoPlay)
                .build();
        // Setting the controller starts the load, and the resize happens later in onFinalImageSet.
        simpleDraweeView.setController(draweeController);
    }


}
