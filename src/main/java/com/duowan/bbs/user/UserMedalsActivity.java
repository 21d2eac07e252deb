/*
 * Shows the medals passed in with the launching intent as a grid of images that wraps onto a new
 * row whenever a row is full. init runs after the views are bound. It works out how many 38dp
 * cells fit across the screen, then builds TableRows as it goes and inflates one image view per
 * medal. Each image loads through a Fresco controller that resizes its view to the image's aspect
 * ratio once the image arrives. Tapping a medal calls openInfoMedals, which adds one
 * MedalDescLayout over the window on first use and reuses it for every later tap.
 */
package com.duowan.bbs.user;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.duowan.bbs.R;
import com.duowan.bbs.user.db.UserInfo;
import com.duowan.bbs.user.widget.MedalDescLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_user_medals")
public class UserMedalsActivity extends ToolbarBaseActivity{

    /**
     * Filled from the launching intent; when it is null or empty, init only sets the title and
     * builds no rows.
     */
    @Extra
    ArrayList<UserInfo.Medals> medals;

    @ViewById
    TableLayout tableLayout;

    /**
     * Created on the first tap and left attached to the decor view, so later taps only replace its
     * data.
     */
    MedalDescLayout descLayout;

    /**
     * Medals per row; init overwrites the initial 8 before it is used.
     */
    private int clos = 8;
    private Dialog dialog;
    private LinearLayout xydLL;

    @AfterViews
    void init() {

        // Integer division of screen width by the cell size; if dip2px(38) returns 114, a
        // 1080px-wide screen gives 1080 / 114 = 9 columns.
        clos = UIUtils.getScreenWidth(this) / UIUtils.dip2px(38);

        setTitleName("勋章列表");
        if (medals != null && medals.size() > 0) {

            // Clears whatever the layout already holds, so only the generated rows remain.
            tableLayout.removeAllViews();

            int tabpad = UIUtils.dip2px(8);
            TableRow tableRow = null;

            int index = 0;

            for (final UserInfo.Medals item : medals) {
                // index % clos is 0 at the start of each row (0, 9, 18 with 9 columns), so
                // tableRow is always assigned before the first addView below.
                int x = index % clos;
                if (x == 0) {
                    tableRow = new TableRow(UserMedalsActivity.this);
                    tableRow.setPadding(0, tabpad, 0, 0);
                    tableLayout.addView(tableRow);
                }
                final SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(UserMedalsActivity.this).inflate(R.layout.img_item, null);


                // The listener sizes the view only once the final image is known, and
                // setAutoPlayAnimations starts animated medal images as soon as they load.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        imageView.getLayoutParams().width = UIUtils.dip2px(38);
                        // Width is fixed at 38dp and height follows the image's height/width
                        // ratio; for example, a 100x200 image gets a height of twice the 38dp
                        // width.
                        imageView.getLayoutParams().height = UIUtils.dip2px(38) * imageInfo.getHeight() / imageInfo.getWidth();
                        imageView.setLayoutParams(imageView.getLayoutParams());
                        super.onFinalImageSet(id, imageInfo, anim);
                    }
                }).setUri(item.image).setAutoPlayAnimations(true).build();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInfoMedals(item);
                    }
                });

                imageView.setController(draweeController);
                tableRow.addView(imageView);

                index++;
            }
        }
    }


    /**
     * Shows the description overlay for one medal. On first use it creates the overlay and adds
     * it, centred and wrap-sized, over the whole window's decor view.
     */
    private void openInfoMedals(UserInfo.Medals medals) {
        if (descLayout == null) {
            descLayout = new MedalDescLayout(this);
            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            ((FrameLayout) getWindow().getDecorView()).addView(descLayout, mLayoutParams);
        }
        descLayout.setData(medals);
    }

}
