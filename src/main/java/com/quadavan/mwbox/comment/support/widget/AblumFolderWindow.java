package com.quadavan.mwbox.comment.support.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadavan.mwbox.comment.event.SelectAblumFolderEvent;
import com.quadavan.mwbox.gallery.BoxFolderSelectAdapter;
import com.quadavan.mwbox.gallery.FolderItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Drop-down list of the folders holding JPEG pictures, with "所有图片" first. Picking a row posts a
 * SelectAblumFolderEvent whose dir is the folder path (null for all pictures) and whose name is
 * the row's folder name.
 */
public class AblumFolderWindow extends PopupWindow {

    private static final String ALL_NAME = "所有图片";

    private final ArrayList<FolderItem> folderItems = new ArrayList<>();
    /**
     * Folder path of each row, same order as folderItems; null for the all-pictures row.
     */
    private final ArrayList<String> dirs = new ArrayList<>();
    private BoxFolderSelectAdapter adapter;

    public AblumFolderWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets outside taps and the back key close the window.
        setBackgroundDrawable(new ColorDrawable());

        loadFolders(context);
        adapter = new BoxFolderSelectAdapter(context, folderItems, 0);
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                adapter.selectPosition = position;
                adapter.notifyDataSetChanged();
                SelectAblumFolderEvent event = new SelectAblumFolderEvent(dirs.get(position));
                event.name = folderItems.get(position).dirName;
                EventBus.getDefault().post(event);
            }
        });
        setContentView(listView);
    }

    /**
     * Groups the JPEG pictures of MediaStore by folder, newest first, in the same way
     * SelectPicFragment lists them.
     */
    private void loadFolders(Context context) {
        FolderItem all = new FolderItem();
        all.dirName = ALL_NAME;
        folderItems.add(all);
        dirs.add(null);

        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.ImageColumns.MIME_TYPE + " = ?", new String[]{"image/jpeg"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                if (parent == null) {
                    continue;
                }
                // The trailing separator keeps "Camera" from also matching "Camera2" in the
                // fragment's path-prefix query.
                String dir = parent.getAbsolutePath() + File.separator;
                int index = dirs.indexOf(dir);
                if (index < 0) {
                    FolderItem item = new FolderItem();
                    item.dirName = parent.getName();
                    folderItems.add(item);
                    dirs.add(dir);
                    index = dirs.size() - 1;
                }
                folderItems.get(index).paths.add(path);
                all.paths.add(path);
            }
        } finally {
            cursor.close();
        }
    }
}
