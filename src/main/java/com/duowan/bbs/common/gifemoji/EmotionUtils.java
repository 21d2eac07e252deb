/*
 * Maps emoticon codes such as {:29_3152:} to GIF files in the app assets and shows them inside a
 * TextView. A static table holds the code-to-asset pairs. getEmotionPager cuts that table into
 * fixed-size pages, and toUri looks a code up in it. Both render paths scan the view text with one
 * pattern and call toUri for each match. LoadGifTask builds animated spans for at most ten codes
 * off the UI thread and attaches them in onPostExecute, while the image path decodes still bitmaps
 * for up to one hundred codes immediately.
 */
package com.duowan.bbs.common.gifemoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：emoji工具类
 */
public class EmotionUtils {

    /**
     * Matches "{:", then one or more digits or underscores, then one or more colons, then "}". The
     * whole match is passed to toUri, not the capture group, so {:29_3152:} is looked up exactly
     * as written. A string that matches the pattern but is absent from the tables stays plain
     * text.
     */
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\{:([0-9_])+:+\\}");

    /**
     * Shared, public and mutable; toUri and getEmotionPager read these lists directly. The
     * initializer fills emotionList1 with 97 entries: 40 pointing into emotion/e1, followed by 57
     * pointing into emotion/e2.
     */
    public static List<EmotionBean> emotionList1 = new ArrayList<>();
    public static List<EmotionBean> emotionList2 = new ArrayList<>();
    static {
        // Insertion order matters: it sets the order of entries on the pages from getEmotionPager
        // and the order in which toUri compares codes.
        emotionList1.add(new EmotionBean("{:29_3152:}","asset:///emotion/e1/yy_001.gif"));
        emotionList1.add(new EmotionBean("{:29_3175:}","asset:///emotion/e1/yy_002.gif"));
        emotionList1.add(new EmotionBean("{:29_3150:}","asset:///emotion/e1/yy_003.gif"));
        emotionList1.add(new EmotionBean("{:29_3166:}","asset:///emotion/e1/yy_004.gif"));
        emotionList1.add(new EmotionBean("{:29_3173:}","asset:///emotion/e1/yy_005.gif"));
        emotionList1.add(new EmotionBean("{:29_3178:}","asset:///emotion/e1/yy_006.gif"));
        emotionList1.add(new EmotionBean("{:29_3160:}","asset:///emotion/e1/yy_007.gif"));
        emotionList1.add(new EmotionBean("{:29_3154:}","asset:///emotion/e1/yy_008.gif"));
        emotionList1.add(new EmotionBean("{:29_3155:}","asset:///emotion/e1/yy_009.gif"));
        emotionList1.add(new EmotionBean("{:29_3174:}","asset:///emotion/e1/yy_010.gif"));
        emotionList1.add(new EmotionBean("{:29_3179:}","asset:///emotion/e1/yy_011.gif"));
        emotionList1.add(new EmotionBean("{:29_3161:}","asset:///emotion/e1/yy_012.gif"));
        emotionList1.add(new EmotionBean("{:29_3183:}","asset:///emotion/e1/yy_013.gif"));
        emotionList1.add(new EmotionBean("{:29_3167:}","asset:///emotion/e1/yy_014.gif"));
        emotionList1.add(new EmotionBean("{:29_3146:}","asset:///emotion/e1/yy_015.gif"));
        emotionList1.add(new EmotionBean("{:29_3172:}","asset:///emotion/e1/yy_016.gif"));
        emotionList1.add(new EmotionBean("{:29_3163:}","asset:///emotion/e1/yy_017.gif"));
        emotionList1.add(new EmotionBean("{:29_3171:}","asset:///emotion/e1/yy_018.gif"));
        emotionList1.add(new EmotionBean("{:29_3170:}","asset:///emotion/e1/yy_019.gif"));
        emotionList1.add(new EmotionBean("{:29_3149:}","asset:///emotion/e1/yy_020.gif"));
        emotionList1.add(new EmotionBean("{:29_3177:}","asset:///emotion/e1/yy_021.gif"));
        emotionList1.add(new EmotionBean("{:29_3176:}","asset:///emotion/e1/yy_022.gif"));
        emotionList1.add(new EmotionBean("{:29_3159:}","asset:///emotion/e1/yy_023.gif"));
        emotionList1.add(new EmotionBean("{:29_3156:}","asset:///emotion/e1/yy_024.gif"));
        emotionList1.add(new EmotionBean("{:29_3168:}","asset:///emotion/e1/yy_025.gif"));
        emotionList1.add(new EmotionBean("{:29_3180:}","asset:///emotion/e1/yy_026.gif"));
        emotionList1.add(new EmotionBean("{:29_3158:}","asset:///emotion/e1/yy_027.gif"));
        emotionList1.add(new EmotionBean("{:29_3144:}","asset:///emotion/e1/yy_028.gif"));
        emotionList1.add(new EmotionBean("{:29_3153:}","asset:///emotion/e1/yy_029.gif"));
        emotionList1.add(new EmotionBean("{:29_3145:}","asset:///emotion/e1/yy_030.gif"));
        emotionList1.add(new EmotionBean("{:29_3151:}","asset:///emotion/e1/yy_031.gif"));
        emotionList1.add(new EmotionBean("{:29_3181:}","asset:///emotion/e1/yy_032.gif"));
        emotionList1.add(new EmotionBean("{:29_3182:}","asset:///emotion/e1/yy_033.gif"));
        emotionList1.add(new EmotionBean("{:29_3169:}","asset:///emotion/e1/yy_034.gif"));
        emotionList1.add(new EmotionBean("{:29_3157:}","asset:///emotion/e1/yy_035.gif"));
        emotionList1.add(new EmotionBean("{:29_3162:}","asset:///emotion/e1/yy_036.gif"));
        emotionList1.add(new EmotionBean("{:29_3164:}","asset:///emotion/e1/yy_037.gif"));
        emotionList1.add(new EmotionBean("{:29_3148:}","asset:///emotion/e1/yy_038.gif"));
        emotionList1.add(new EmotionBean("{:29_3147:}","asset:///emotion/e1/yy_039.gif"));
        emotionList1.add(new EmotionBean("{:29_3165:}","asset:///emotion/e1/yy_040.gif"));
        emotionList1.add(new EmotionBean("{:29_3242:}","asset:///emotion/e2/y2_01.gif"));
        emotionList1.add(new EmotionBean("{:29_3303:}","asset:///emotion/e2/y2_02.gif"));
        emotionList1.add(new EmotionBean("{:29_3302:}","asset:///emotion/e2/y2_03.gif"));
        emotionList1.add(new EmotionBean("{:29_3261:}","asset:///emotion/e2/y2_04.gif"));
        emotionList1.add(new EmotionBean("{:29_3258:}","asset:///emotion/e2/y2_05.gif"));
        emotionList1.add(new EmotionBean("{:29_3269:}","asset:///emotion/e2/y2_06.gif"));
        emotionList1.add(new EmotionBean("{:29_3284:}","asset:///emotion/e2/y2_07.gif"));
        emotionList1.add(new EmotionBean("{:29_3251:}","asset:///emotion/e2/y2_08.gif"));
        emotionList1.add(new EmotionBean("{:29_3297:}","asset:///emotion/e2/y2_09.gif"));
        emotionList1.add(new EmotionBean("{:29_3275:}","asset:///emotion/e2/y2_10.gif"));
        emotionList1.add(new EmotionBean("{:29_3262:}","asset:///emotion/e2/y2_11.gif"));
        emotionList1.add(new EmotionBean("{:29_3296:}","asset:///emotion/e2/y2_12.gif"));
        emotionList1.add(new EmotionBean("{:29_3285:}","asset:///emotion/e2/y2_13.gif"));
        emotionList1.add(new EmotionBean("{:29_3279:}","asset:///emotion/e2/y2_14.gif"));
        emotionList1.add(new EmotionBean("{:29_3286:}","asset:///emotion/e2/y2_15.gif"));
        emotionList1.add(new EmotionBean("{:29_3256:}","asset:///emotion/e2/y2_16.gif"));
        emotionList1.add(new EmotionBean("{:29_3308:}","asset:///emotion/e2/y2_17.gif"));
        emotionList1.add(new EmotionBean("{:29_3253:}","asset:///emotion/e2/y2_18.gif"));
        emotionList1.add(new EmotionBean("{:29_3260:}","asset:///emotion/e2/y2_19.gif"));
        emotionList1.add(new EmotionBean("{:29_3307:}","asset:///emotion/e2/y2_20.gif"));
        emotionList1.add(new EmotionBean("{:29_3243:}","asset:///emotion/e2/y2_21.gif"));
        emotionList1.add(new EmotionBean("{:29_3283:}","asset:///emotion/e2/y2_22.gif"));
        emotionList1.add(new EmotionBean("{:29_3271:}","asset:///emotion/e2/y2_23.gif"));
        emotionList1.add(new EmotionBean("{:29_3245:}","asset:///emotion/e2/y2_24.gif"));
        emotionList1.add(new EmotionBean("{:29_3305:}","asset:///emotion/e2/y2_25.gif"));
        emotionList1.add(new EmotionBean("{:29_3267:}","asset:///emotion/e2/y2_26.gif"));
        emotionList1.add(new EmotionBean("{:29_3304:}","asset:///emotion/e2/y2_27.gif"));
        emotionList1.add(new EmotionBean("{:29_3244:}","asset:///emotion/e2/y2_28.gif"));
        emotionList1.add(new EmotionBean("{:29_3313:}","asset:///emotion/e2/y2_29.gif"));
        emotionList1.add(new EmotionBean("{:29_3299:}","asset:///emotion/e2/y2_30.gif"));
        emotionList1.add(new EmotionBean("{:29_3254:}","asset:///emotion/e2/y2_31.gif"));
        emotionList1.add(new EmotionBean("{:29_3255:}","asset:///emotion/e2/y2_32.gif"));
        emotionList1.add(new EmotionBean("{:29_3268:}","asset:///emotion/e2/y2_33.gif"));
        emotionList1.add(new EmotionBean("{:29_3274:}","asset:///emotion/e2/y2_34.gif"));
        emotionList1.add(new EmotionBean("{:29_3246:}","asset:///emotion/e2/y2_35.gif"));
        emotionList1.add(new EmotionBean("{:29_3292:}","asset:///emotion/e2/y2_36.gif"));
        emotionList1.add(new EmotionBean("{:29_3276:}","asset:///emotion/e2/y2_37.gif"));
        emotionList1.add(new EmotionBean("{:29_3278:}","asset:///emotion/e2/y2_38.gif"));
        emotionList1.add(new EmotionBean("{:29_3257:}","asset:///emotion/e2/y2_39.gif"));
        emotionList1.add(new EmotionBean("{:29_3247:}","asset:///emotion/e2/y2_40.gif"));
        emotionList1.add(new EmotionBean("{:29_3273:}","asset:///emotion/e2/y2_41.gif"));
        emotionList1.add(new EmotionBean("{:29_3288:}","asset:///emotion/e2/y2_42.gif"));
        emotionList1.add(new EmotionBean("{:29_3298:}","asset:///emotion/e2/y2_43.gif"));
        emotionList1.add(new EmotionBean("{:29_3310:}","asset:///emotion/e2/y2_44.gif"));
        emotionList1.add(new EmotionBean("{:29_3289:}","asset:///emotion/e2/y2_45.gif"));
        emotionList1.add(new EmotionBean("{:29_3301:}","asset:///emotion/e2/y2_46.gif"));
        emotionList1.add(new EmotionBean("{:29_3266:}","asset:///emotion/e2/y2_47.gif"));
        emotionList1.add(new EmotionBean("{:29_3282:}","asset:///emotion/e2/y2_48.gif"));
        emotionList1.add(new EmotionBean("{:29_3295:}","asset:///emotion/e2/y2_49.gif"));
        emotionList1.add(new EmotionBean("{:29_3293:}","asset:///emotion/e2/y2_50.gif"));
        emotionList1.add(new EmotionBean("{:29_3270:}","asset:///emotion/e2/y2_51.gif"));
        emotionList1.add(new EmotionBean("{:29_3300:}","asset:///emotion/e2/y2_52.gif"));
        emotionList1.add(new EmotionBean("{:29_3280:}","asset:///emotion/e2/y2_53.gif"));
        emotionList1.add(new EmotionBean("{:29_3259:}","asset:///emotion/e2/y2_54.gif"));
        emotionList1.add(new EmotionBean("{:29_3272:}","asset:///emotion/e2/y2_55.gif"));
        emotionList1.add(new EmotionBean("{:29_3249:}","asset:///emotion/e2/y2_56.gif"));
        emotionList1.add(new EmotionBean("{:29_3265:}","asset:///emotion/e2/y2_57.gif"));
    }

    /**
     * A page grid of 4 rows by 7 columns has 28 cells, but getEmotionPager puts only 27 emoticons
     * on each page.
     */
    public static final int EMOTION_ROW = 4;
    public static final int EMOTION_COL = 7;

    /**
     * Returns pages as consecutive slices of one table: emotionType 1 selects emotionList2, and
     * every other value selects emotionList1.
     */
    public static List<List<EmotionBean>> getEmotionPager(int emotionType){
        List<EmotionBean> emotionList;
        switch(emotionType){
            case 1:
                emotionList = emotionList2;
                break;
            default:
                emotionList = emotionList1;
                break;
        }
        // The list fields are public and not final, so they can be replaced with null; that case
        // yields null instead of a page list.
        if(emotionList==null){
            return null;
        }
        List<List<EmotionBean>> pagers = new ArrayList<>();
        int emotionCount = emotionList.size();
        // Division rounds up, so a last partial page is kept. An empty list gives zero pages and an
        // empty outer list, not null.
        int pagerCount = (emotionCount + EMOTION_ROW*EMOTION_COL -2)/(EMOTION_ROW*EMOTION_COL -1);
        // With the 97 entries of emotionList1, pagerCount = (97 + 26) / 27 = 4, giving pages of
        // 27, 27, 27 and 16 entries.
        for(int i=0;i<pagerCount;i++){
            int start = i*(EMOTION_ROW*EMOTION_COL -1);
            int end = (i+1)*(EMOTION_ROW*EMOTION_COL-1);
            // Clamps the last page: for page 3 of 97 entries, end would be 108, so it becomes 97
            // and the slice is [81, 97).
            end =  (end<= emotionList.size()) ?end : emotionList.size();
            // subList returns a view backed by the shared list, not a copy. A structural change to
            // that list afterwards makes these pages throw ConcurrentModificationException when
            // used.
            pagers.add(emotionList.subList(start, end));

        }
        return pagers;
    }



    public static String toFace(String uri){
        return null;
    }

    /**
     * Linear search by exact string equality, emotionList1 before emotionList2, so if a code
     * appears in both, the first table wins. A null or unknown face returns null, which both
     * render paths treat as no emoticon. Every call logs the face it receives.
     */
    public static String toUri(String face){
        Log.i("EmotionUtils", "face: "+face);
        if(emotionList1!=null){
            for(int i=0;i<emotionList1.size();i++){
                EmotionBean bean = emotionList1.get(i);
                if(bean.text.equals(face)){
                    return bean.gif;
                }
            }
        }
        if(emotionList2!=null){
            for(int i=0;i<emotionList2.size();i++){
                EmotionBean bean = emotionList2.get(i);
                if(bean.text.equals(face)){
                    return bean.gif;
                }
            }
        }
        return null;
    }

    /**
     * Carries one finished span from the background step of LoadGifTask to onPostExecute: k
     * receives the match start and m the match end, and the pair is used as the span range.
     */
    public static class InputInfo{
        public WeakReference<AnimatedImageSpan> spanWeakReference;
        public int k;
        public int m;
        public InputInfo(WeakReference<AnimatedImageSpan> spanWeakReference,int k,int m){
            this.spanWeakReference = spanWeakReference;
            this.k = k;
            this.m = m;
        }
    }

    /**
     * Starts an asynchronous conversion that replaces the view text when it finishes. AsyncTask
     * requires execute to be called on the UI thread, and the constructor reads the view text
     * there.
     */
    public static void convertNormalStringToGifSpannableString(TextView tv){
        new LoadGifTask(tv).execute();
    }

    /**
     * doInBackground works on the text captured in the constructor, not on execute arguments. Its
     * result list is handed to onPostExecute on the UI thread.
     */
    static class LoadGifTask extends AsyncTask<SpannableString,List<InputInfo>,List<InputInfo>> {
        TextView tv;
        SpannableString value;
        /**
         * Holds a strong reference to every span built in the background. InputInfo keeps only a
         * WeakReference, so without this list a span could be garbage-collected before
         * onPostExecute, and get() would return null.
         */
        final List<AnimatedImageSpan> spans = new ArrayList<>();
        public LoadGifTask(TextView tv){
            this.tv = tv;
            // Captured once on the calling thread. Later changes to the TextView text are not
            // seen, and setText in onPostExecute overwrites them.
            value = SpannableString.valueOf(tv.getText());
        }

        @Override
        protected List<InputInfo> doInBackground(SpannableString... spannableStringArray) {
            final Matcher localMatcher = EMOTION_PATTERN.matcher(value);
            final Context context = tv.getContext();
            final Resources resources = context.getResources();
            int emojiTotal = 0;
            final List<InputInfo> results = new ArrayList<>();
            // Walks matches left to right, so the ten-span cap keeps the first ten recognised
            // codes.
            while (localMatcher.find()) {
                final String str = localMatcher.group();
                final int startIndex = localMatcher.start();
                final int endIndex = localMatcher.end();
                final String uri = EmotionUtils.toUri(str);
                // The counter rises before the asset is opened, so a code whose asset fails to
                // open still uses one of the ten slots. Codes after the tenth recognised one stay
                // as text.
                if (!TextUtils.isEmpty(uri)&& emojiTotal < 10) {
                    ++emojiTotal;
                    if(uri.startsWith("asset:///")){
                        InputStream inputStream = null;
                        try {
                            inputStream = resources.getAssets().open(uri.replaceAll("asset:///",""));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(inputStream!=null) {
                            // Each GIF gets its own drawable and span. The listener is the
                            // drawable's only link back to tv, and each update call asks for a
                            // redraw.
                            AnimatedImageSpan localImageSpan = new AnimatedImageSpan(new AnimatedGifDrawable(inputStream, new AnimatedGifDrawable.UpdateListener() {
                                @Override
                                public void update() {
                                    // Redraw only while the view is visible and laid out
                                    if (tv.isShown() && tv.getWidth() > 0 && tv.getHeight() > 0) {
                                        // postInvalidate schedules the redraw on the UI thread, so
                                        // it works whichever thread calls update.
                                        tv.postInvalidate();
                                    }
                                }
                            }));
                            spans.add(localImageSpan);
                            WeakReference<AnimatedImageSpan> localImageSpanRef = new WeakReference<AnimatedImageSpan>(localImageSpan);
                            // Offsets come from the captured text, so they stay correct because
                            // the same SpannableString object later receives the spans.
                            results.add(new InputInfo(localImageSpanRef, startIndex, endIndex));
                        }
                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<InputInfo> gifs){
            for(int i=0;i<gifs.size();i++){
                InputInfo info = gifs.get(i);
                value.setSpan(info.spanWeakReference.get(), info.k, info.m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(tv!=null&&value!=null){
                tv.setText(value);
            }
        }


    }

    /**
     * Synchronous variant that reads assets, decodes bitmaps and sets the text on the calling
     * thread. Because it ends with setText, it has to run on the UI thread, so all file reads and
     * decoding happen there too.
     */
    public static void convertNormalStringToImgSpannableString(TextView tv) {
        SpannableString value = SpannableString.valueOf(tv.getText());
        Matcher localMatcher = EMOTION_PATTERN.matcher(value);
        int emojiTotal = 0;
        Context context = tv.getContext();
        final Resources resources = context.getResources();
        while (localMatcher.find()) {
            final String str = localMatcher.group();
            int startIndex = localMatcher.start();
            int endIndex = localMatcher.end();
            final String uri = EmotionUtils.toUri(str);
            // Same counting rule as the async path but with a cap of 100: the count goes up even
            // when opening the asset fails.
            if (!TextUtils.isEmpty(uri)&& emojiTotal < 100) {
                ++emojiTotal;
                if(uri.startsWith("asset:///")){
                    int imageSize = (int) tv.getTextSize() * 13 / 10;
                    InputStream inputStream;
                    try {
                        // An IOException from open skips this match and leaves the code as text;
                        // the loop continues with the next match.
                        inputStream = resources.getAssets().open(uri.replaceAll("asset:///",""));
                        Bitmap scaleBitmap = BitmapFactory.decodeStream(inputStream);
                        // The still image comes from BitmapFactory decoding the whole asset
                        // stream, and it is wrapped in a plain ImageSpan with no redraw listener.
                        ImageSpan localImageSpan = new ImageSpan(context, scaleBitmap);
                        value.setSpan(localImageSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Replaces the view text with the spanned copy even when no code matched.
        tv.setText(value);
    }
}
