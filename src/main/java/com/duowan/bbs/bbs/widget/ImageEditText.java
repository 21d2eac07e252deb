/*
 * Edit field that shows attached images as inline thumbnails. Post text marks images as
 * "[attach]id[/attach]": setText(text, idToUrlMap) replaces each known id with a one-character
 * span drawing a Fresco-loaded thumbnail, and formatText(urlToIdMap) turns the spans back into
 * tags. Every thumbnail's DraweeHolder is kept in mHolders, which follows the view's attach and
 * detach calls, and each holder's drawable calls back into this view so a loaded image triggers a
 * redraw. insertImage and removeImage add a thumbnail at the cursor or drop thumbnails by URL.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import com.duowan.bbs.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageEditText extends AppCompatEditText {

    private static final String TAG = ImageEditText.class.getSimpleName();

    private static final int THUMB_SIZE = 48;  // dp
    private static final int THUMB_MARGIN = 4; // dp
    private static final String START_TAG = "[attach]";
    private static final String END_TAG = "[/attach]";
    /**
     * Only numeric ids match; a tag like "[attach]ab[/attach]" stays as plain text.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[attach\\](\\d+)\\[/attach\\]");

    /**
     * One holder per thumbnail created; attach and detach events are forwarded to all of them at
     * once.
     */
    private MultiDraweeHolder<GenericDraweeHierarchy> mHolders = new MultiDraweeHolder<>();
    private int mThumbSize;
    private int mThumbMargin;

    public ImageEditText(Context context) {
        super(context);
        init();
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Convert dp to px
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 48dp at density 1.5 gives 72.5,
        // stored as 72.
        mThumbSize = (int) (THUMB_SIZE * density + 0.5f);
        mThumbMargin = (int) (THUMB_MARGIN * density + 0.5f);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tells the holders the view is gone so their images can be released; the temporary-detach
        // and attach overrides below keep holders in step with the view.
        mHolders.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mHolders.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHolders.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mHolders.onAttach();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Holder drawables send their redraw requests here because bindImage makes this view their
        // callback; other drawables get the default handling.
        if (mHolders.verifyDrawable(drawable)) {
            // set the span again on the same range so that the span owning this drawable is marked as changed
            Editable editable = getText();
            ThumbImageSpan[] spans = editable.getSpans(0, length(), ThumbImageSpan.class);
            for (ThumbImageSpan span : spans) {
                if (span.getDrawable() == drawable) {
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    int flags = editable.getSpanFlags(span);
                    editable.setSpan(span, start, end, flags);
                    break;
                }
            }
            // After the span is marked changed, the view is redrawn so the new image shows.
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims the holders' drawables as this view's own so their invalidations are not ignored.
        return mHolders.verifyDrawable(who) || super.verifyDrawable(who);
    }

    private void bindImage(DraweeHolder<GenericDraweeHierarchy> holder, String url) {
        // Setting the callback first makes every later image change reach invalidateDrawable; the
        // request decodes at thumbnail size instead of the full image.
        holder.getTopLevelDrawable().setCallback(this);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(mThumbSize, mThumbSize))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(holder.getController())
                .build();
        holder.setController(controller);
    }

    private SpannableString createImage(String url) {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(new ColorDrawable(getResources().getColor(R.color.image_placeholder)))
                .build();
        DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
        // this will call holder.onAttach() if needed
        mHolders.add(holder);
        // this will set the callback of holder and load image
        bindImage(holder, url);

        // U+FFFC is the single character the span draws over; exclusive flags on both ends keep
        // typed text next to it from joining the span.
        SpannableString target = new SpannableString("\ufffc");
        ThumbImageSpan span = new ThumbImageSpan(url, holder.getTopLevelDrawable(), mThumbSize, mThumbSize, mThumbMargin);
        target.setSpan(span, 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return target;
    }

    public void insertImage(String url) {
        // With no selection (-1) nothing is inserted; otherwise the selected range is replaced,
        // and a cursor at 5 ends at 6 after the one-character thumbnail.
        int selStart = Selection.getSelectionStart(getText());
        int selEnd = Selection.getSelectionEnd(getText());
        if (selStart != -1 && selEnd != -1) {
            SpannableString target = createImage(url);
            getText().replace(selStart, selEnd, target);
            // move cursor to the end of inserted image
            Selection.setSelection(getText(), target.length() + selStart);
        }
    }

    /**
     * Every thumbnail with an equal URL is deleted, so an image inserted twice loses both copies.
     */
    public void removeImage(String url) {
        Editable editable = getText();
        ThumbImageSpan[] spans = editable.getSpans(0, getText().length(), ThumbImageSpan.class);
        for (ThumbImageSpan span : spans) {
            if (span.getUrl().equals(url)) {
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                editable.replace(start, end, "");
            }
        }
    }

    /**
     * "a[attach]7[/attach]b" with 7 mapped to a URL becomes "a", a thumbnail, then "b"; ids with
     * no URL keep their literal tag text.
     */
    public void setText(String text, HashMap<String, String> idToUrlMap) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        Matcher matcher = PATTERN.matcher(text);
        int pos = 0;
        while (matcher.find()) {
            if (matcher.start() > pos) {
                ssb.append(text.substring(pos, matcher.start()));
            }
            String id = matcher.group(1);
            String url = idToUrlMap.get(id);
            if (!TextUtils.isEmpty(url)) {
                ssb.append(createImage(url));
            } else {
                ssb.append(text.substring(matcher.start(), matcher.end()));
            }
            pos = matcher.end();
        }

        if (pos < text.length()) {
            ssb.append(text.substring(pos));
        }

        // Calls the inherited CharSequence overload, not this method.
        setText(ssb);
    }

    public String formatText(HashMap<String, String> urlToIdMap) {
        // Works on a copy so the field keeps its thumbnails; span positions are read from the copy
        // at each step, so they reflect earlier replacements.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
        ThumbImageSpan[] spans = ssb.getSpans(0, ssb.length(), ThumbImageSpan.class);
        for (ThumbImageSpan span : spans) {
            String id = urlToIdMap.get(span.getUrl());
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            if (id != null) {
                // Thumbnails with a known id become tags again; those without one are deleted from
                // the output.
                ssb.replace(start, end, START_TAG + id + END_TAG);
            } else {
                ssb.delete(start, end);
            }
        }
        return ssb.toString();
    }

    /**
     * Draws its drawable in place of the replaced character at a fixed size with a margin on every
     * side.
     */
    public static class ThumbImageSpan extends ReplacementSpan {

        private final String mUrl;
        private final Drawable mDrawable;
        private final int mWidth;
        private final int mHeight;
        private final int mMargin;

        public ThumbImageSpan(String url, Drawable d, int width, int height, int margin) {
            mUrl = url;
            mDrawable = d;
            mWidth = width;
            mHeight = height;
            mMargin = margin;
        }

        public String getUrl() {
            return mUrl;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                // Makes the line tall enough for the thumbnail plus one margin above and below;
                // the reported width is the size plus both side margins, 48 + 2×4 = 56dp.
                fm.ascent = -mHeight - mMargin;
                fm.descent = mMargin;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            return mWidth + mMargin * 2;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();

            // Bounds sit at the origin and the canvas is moved instead: one margin right of x,
            // with the thumbnail's bottom on the baseline y.
            d.setBounds(0, 0, mWidth, mHeight);

            int transX = (int) (x + mMargin);
            int transY = y - mHeight;

            canvas.save();
            canvas.translate(transX, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
