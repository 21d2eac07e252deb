/*
 * Shows one map import record as a pair of maps, dest and src, each with cover, name, author, type
 * and mini id, plus the record time and a restore button. Tapping restore opens a confirmation
 * dialog with the holder as its listener. A click reported with id ok then rebuilds the dest
 * folder from the src backup. toView enables the button only while the src file still exists.
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.response.ImportJson1;
import com.quadavan.mwbox.map.response.MapJson;
import com.quadavan.mwbox.map.response.MapTypeModel;

import java.io.File;

public class MapImportProvider extends AbsItemViewProvider<ImportJson1, MapImportProvider.ViewHolder> {
    @Override
    public int resId() {
        return R.layout.map_import_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsViewHolder<ImportJson1> implements View.OnClickListener {

        SimpleDraweeView icon;
        TextView name;
        TextView userName;
        TextView type;
        TextView time;
        TextView mini;

        SimpleDraweeView icon1;
        TextView name1;
        TextView userName1;
        TextView type1;
        TextView mini1;
        TextView error;
        TextView recover;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            userName = (TextView) findView(R.id.userName);
            type = (TextView) findView(R.id.type);
            time = (TextView) findView(R.id.time);
            mini = (TextView) findView(R.id.mini);


            name1 = (TextView) findView(R.id.name1);
            userName1 = (TextView) findView(R.id.userName1);
            type1 = (TextView) findView(R.id.type1);
            mini1 = (TextView) findView(R.id.mini1);

            icon1 = (SimpleDraweeView) findView(R.id.icon1);
            error = (TextView) findView(R.id.error);
            recover = (TextView) findView(R.id.recover);

            recover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder itself is the dialog's listener, so its onClick below runs when
                    // the dialog reports a button click.
                    MwBoxManager.showMessageDialog(v.getContext(), String.format("确定要恢复地图%s吗?", getValue().getSrc().name),  ViewHolder.this);
                }
            });
        }

        @Override
        public void toView(ImportJson1 data) {
            MapJson dest = data.getDest();
            MapJson src = data.getSrc();

            time.setText(FormatUtils.getFormat1(getValue().createTime));
            icon.setImageURI(dest.cover);
            name.setText(dest.name);
            userName.setText(dest.author);
            type.setText(MapTypeModel.getTypeByName(dest.type));
            // Appending an empty string turns miniId into text, so setText never receives a bare
            // number that it could treat as a resource id.
            mini.setText(dest.miniId + "");

            icon1.setImageURI(src.cover);
            name1.setText(src.name);
            userName1.setText(src.author);
            type1.setText(MapTypeModel.getTypeByName(src.type));
            mini1.setText(src.miniId + "");

            // Whether a file exists at src.url decides the button: toView treats a missing backup
            // as already restored and disables the button.
            File f = new File(src.url);
            if (!f.exists()) {
                recover.setEnabled(false);
                recover.setText("已恢复");
            } else {
                recover.setEnabled(true);
                recover.setText("恢复");
            }

        }

        /** 恢复 **/
        @Override
        public void onClick(View v) {
            // Only the ok id triggers the restore; other dialog clicks fall through the switch and
            // do nothing.
            switch (v.getId()) {
                case R.id.ok:
                    String gamePath = getValue().getDest().url;
                    String backupPath = getValue().getSrc().url;
                    // The order matters: delAllFile runs on the game folder, then the backup is
                    // unzipped into it, then the gameMapId subfolder is copied up and removed, and
                    // last the backup is removed. For example, dest url /x with gameMapId 7 unzips
                    // into /x, copies /x/7 into /x and deletes /x/7.
                    FileUtils.delAllFile(gamePath);
                    try {
                        FileUtils.unzip(backupPath, gamePath);
                        FileUtils.copyFolder(gamePath + File.separator + getValue().getDest().gameMapId, gamePath);
                        FileUtils.delAllFile(gamePath + File.separator + getValue().getDest().gameMapId);
                        FileUtils.delFile(backupPath);

                    }catch(Exception e) {
                        // Any exception from the unzip, copy or delete steps stops here with a
                        // failure toast and leaves the button enabled. The delAllFile call before
                        // the try has already run by then.
                        e.printStackTrace();
                        ToastUtils.showToast("恢复失败");
                        return;
                    }
                    recover.setEnabled(false);
                    recover.setText("已恢复");
                    ToastUtils.showToast("恢复成功");
                    break;
            }
        }
    }
}
