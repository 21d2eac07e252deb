/*
 * Shows a swipeable full-screen gallery of image URLs, one ImageGalleryPageFragment per page, and
 * lets the user save the current image or request its original. The URL list and current position
 * are shared state, read by the pager adapter, the click handler, the save thread and the event
 * handlers. A page change updates the counter and origin button and posts a sticky
 * PageChangedEvent. The origin button posts ShowOriginEvent, and a later OriginShownEvent swaps
 * that entry for its original URL. Saving fetches encoded bytes through Fresco off the UI thread,
 * writes them under the public Pictures directory, and reports back through SaveImageEvent, which
 * becomes a toast.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.fragment.ImageGalleryPageFragment;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageGalleryActivity extends BaseActivity implements View.OnClickListener {

    static final String URL = "com.duowan.bbs.URL";
    static final String URL_LIST = "com.duowan.bbs.URL_LIST";
    /**
     * The list extra is added only when non-null, and onCreate finishes unless url appears in that
     * list, so callers must pass a list containing url or no list at all.
     */
    public static void start(Context context, String url, ArrayList<String> urlList) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra(URL, url);
        if (urlList != null) {
            intent.putStringArrayListExtra(URL_LIST, urlList);
        }
        context.startActivity(intent);
    }

    private TextView mPage;
    private View mOrigin;
    private View mSave;
    private ArrayList<String> mUrlList;
    /**
     * Index into mUrlList of the page on screen; it is kept in step with the pager by
     * onPageSelected.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        String url = getIntent().getStringExtra(URL);
        // A missing or empty URL ends the activity before any view is looked up, so no later code
        // sees a null url.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        mUrlList = getIntent().getStringArrayListExtra(URL_LIST);
        if (mUrlList != null) {
            // The starting page is the first entry equal to url. Without a list, a one-item list
            // is built so that later code never has to check for null.
            mPosition = mUrlList.indexOf(url);
            if (mPosition == -1) {
                finish();
                return;
            }
        } else {
            mUrlList = new ArrayList<>();
            mUrlList.add(url);
            mPosition = 0;
        }

        mPage = (TextView) findViewById(R.id.image_gallery_page);

        mSave = findViewById(R.id.image_gallery_save);
        mSave.setOnClickListener(this);

        mOrigin = findViewById(R.id.btn_origin);
        mOrigin.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                updateView();

                // Posted sticky, so a subscriber that registers later still receives the latest
                // position.
                EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
            }
        });
        viewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), mUrlList));
        viewPager.setCurrentItem(mPosition, false);

        // Repeated here rather than left to the listener, because setCurrentItem does not call
        // onPageSelected when the target is already the pager's default item 0.
        EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_gallery_save) {
            // Runs off the UI thread, and the URL is read from mPosition only when the thread
            // starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = mUrlList.get(mPosition);
                    new SaveImageTask().saveImage(url);
                }
            }).start();

            MobclickAgent.onEvent(this, "看大图_保存");
        } else if (id == R.id.btn_origin) {
            // A plain post, so only subscribers registered at this moment receive it.
            EventBus.getDefault().post(new ShowOriginEvent(mPosition));
            MobclickAgent.onEvent(this, "看大图_原图");
        }
    }


    /**
     * Results come from background threads; this handler shows the toast on the main thread. On
     * success, path is the folder that holds the file, not the file itself.
     */
    public void onEventMainThread(SaveImageEvent event) {
        if (event.success) {
            ToastUtils.showToast("图片已保存到" + event.path + "下");
        } else {
            ToastUtils.showToast("保存失败");
        }
    }


    /**
     * Stores the original URL in place of the thumb one. updateView then hides the origin button,
     * and because the adapter holds this same list object, a page rebuilt later by getItem is
     * created with the original URL.
     */
    public void onEventMainThread(OriginShownEvent event) {
        String url = mUrlList.get(event.position);
        mUrlList.set(event.position, ImageGalleryPageFragment.getOriginUrl(url));
        updateView();
    }

    /**
     * The counter is 1-based, so the third of five images reads "3/5", and it is hidden when there
     * is only one image. The origin button appears only while the current entry is a thumb URL.
     */
    private void updateView() {
        if (mUrlList.size() > 1) {
            mPage.setText(String.format("%d/%d", mPosition + 1, mUrlList.size()));
            mPage.setVisibility(View.VISIBLE);
        } else {
            mPage.setVisibility(View.GONE);
        }

        String url = mUrlList.get(mPosition);
        mOrigin.setVisibility(ImageGalleryPageFragment.isThumbUrl(url) ? View.VISIBLE : View.GONE);
    }


    /**
     * Saving has two stages: an asynchronous fetch of the encoded bytes, then a file write on a
     * separate thread.
     */
    static class SaveImageTask {
        void saveImage(final String url) {
            // Encoded bytes are the compressed file as served, so the saved file keeps its
            // original format rather than a re-encoded bitmap.
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(Uri.parse(url)), null);
            DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Intermediate results of a progressive fetch are skipped; only the final
                    // result is written.
                    if (!dataSource.isFinished()) {
                        return;
                    }
                    final CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                    if (result != null) {
                        final PooledByteBuffer source = result.get();
                        if (source != null) {
                            // The subscriber runs on the UI thread (see the subscribe call below),
                            // so disk I/O is moved to a new thread. The finally block releases the
                            // pooled reference whether or not the write throws.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        saveImage(url, source);
                                    } finally {
                                        CloseableReference.closeSafely(result);
                                    }
                                }
                            }).start();
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    EventBus.getDefault().post(new SaveImageEvent(false, null));
                }
            };
            // UiThreadImmediateExecutorService delivers the subscriber callbacks on the UI thread.
            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
        }

        void saveImage(final String url, final PooledByteBuffer source) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                EventBus.getDefault().post(new SaveImageEvent(false, null));
                return;
            }

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File dir = new File(path, "duowanbbs");
            // mkdirs returns false when the folder already exists, so isDirectory separates
            // "already there" from a real failure.
            if(!dir.mkdirs() && !dir.isDirectory()) {
                EventBus.getDefault().post(new SaveImageEvent(false, null));
                return;
            }

            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            // The name is 12 timestamp digits plus everything from the last "." of the url path's
            // final segment, if any. For example, ".../a.png" becomes "<yyMMddHHmmss>.png".
            String lastSegment = Uri.parse(url).getLastPathSegment();
            int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf('.');
            String fileName = format.format(new Date()) + (dot == -1 ? "" : lastSegment.substring(dot));
            File file = new File(dir, fileName);
            if (!copyFile(source, file)) {
                EventBus.getDefault().post(new SaveImageEvent(false, null));
                return;
            }

            // Asks the media scanner to index the new file, then reports success with the folder
            // path.
            MediaScannerConnection.scanFile(BBSApplication.getInstance(), new String[] {file.toString()}, null, null);
            EventBus.getDefault().post(new SaveImageEvent(true, dir.getAbsolutePath()));
        }


        /**
         * Streams the pooled buffer into target in 8 KB chunks. Any IOException deletes the
         * partial file and returns false.
         */
        boolean copyFile(PooledByteBuffer source, File target) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new PooledByteBufferInputStream(source);
                out = new BufferedOutputStream(new FileOutputStream(target));
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, length);
                }
                // a failed close counts as a failed copy
                out.close();
                // Nulling each stream after it closes stops the finally block from closing it a
                // second time.
                out = null;
                in.close();
                in = null;

                return true;
            } catch (IOException e) {
                target.delete();
                return false;
            } finally {
                // Only streams still open after an exception reach these closes. Errors here are
                // ignored because the copy has already returned false.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Builds each page from the current entry in the shared URL list. FragmentStatePagerAdapter
     * can discard pages that are off screen and later recreate them through getItem, so a
     * recreated page picks up any URL replaced by OriginShownEvent.
     */
    static class ImageGalleryAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> mData;

        public ImageGalleryAdapter(FragmentManager fm, ArrayList<String> data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageGalleryPageFragment.newInstance(position, mData.get(position));
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }

    /**
     * path is null whenever success is false.
     */
    public static class SaveImageEvent {
        public final boolean success;
        public final String path;

        public SaveImageEvent(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }

    public static class ShowOriginEvent {
        public final int position;

        public ShowOriginEvent(int position) {
            this.position = position;
        }
    }

    /**
     * position indexes mUrlList and must be valid, because onEventMainThread uses it directly with
     * get and set.
     */
    public static class OriginShownEvent {
        public final int position;

        public OriginShownEvent(int position) {
            this.position = position;
        }
    }

    public static class PageChangedEvent {
        public final int position;

        public PageChangedEvent(int position) {
            this.position = position;
        }
    }

}
