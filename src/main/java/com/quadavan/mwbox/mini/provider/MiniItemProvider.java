/*
 * Binds each MiniInfo to a mini_item row and turns its copy, delete and set-main buttons into
 * actions. Delete and set-main call the server API. On a zero code they report back through the
 * MiniListener given at construction, which changes the list and refreshes the rows. Which buttons
 * show is decided by updateEditView, called by the owner with its edit flag and by toView for
 * locally added items.
 */
package com.quadavan.mwbox.mini.provider;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.mini.db.MiniItem;
import com.quadavan.mwbox.mini.listener.MiniListener;

public class MiniItemProvider extends AbsItemViewProvider<MiniItem.MiniInfo, MiniItemProvider.ViewHolder> {
    /**
     * Receives confirmed changes, because the provider itself never edits the adapter's items.
     */
    MiniListener miniListener;

    public MiniItemProvider(MiniListener miniListener) {
        this.miniListener = miniListener;
    }

    @Override
    public int resId() {
        return R.layout.mini_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    /**
     * Looks up its views once in initView and handles all three buttons in one onClick, telling
     * them apart by view id.
     */
    public class ViewHolder extends AbsViewHolder<MiniItem.MiniInfo> implements View.OnClickListener {

        private TextView miniTv;
        private TextView mainMiniTv;
        private TextView copyBtn;
        private TextView mainMiniBtn;
        private TextView delBtn;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            miniTv = (TextView) findView(R.id.miniTv);
            mainMiniTv = (TextView) findView(R.id.mainMiniTv);
            copyBtn = (TextView) findView(R.id.copyBtn);
            mainMiniBtn = (TextView) findView(R.id.mainMiniBtn);
            delBtn = (TextView) findView(R.id.delBtn);

            copyBtn.setOnClickListener(this);
            mainMiniBtn.setOnClickListener(this);
            delBtn.setOnClickListener(this);
        }

        @Override
        public void toView(MiniItem.MiniInfo value) {
            miniTv.setText("" + value.miniId);
            if (value.isMain == 1) {
                mainMiniTv.setVisibility(View.VISIBLE);
            } else {
                mainMiniTv.setVisibility(View.GONE);
            }

            // Only locally added items force the edit controls on when bound, and other rows leave
            // button visibility unchanged here.
            if (value.isadd) {
                updateEditView(value.isadd);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.copyBtn) {
                if (!TextUtils.isEmpty("" + getValue().miniId)) {
                    // The id is placed on the system clipboard as plain text, and a toast confirms
                    // it.
                    ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText("" + getValue().miniId);
                    ToastUtils.showToast("复制成功");
                }
            } else if (v.getId() == R.id.delBtn) {
                // The delete callback looks the item tapped here up in the list again when the
                // reply arrives.
                final MiniItem.MiniInfo delItem = getValue();
                ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).deleteMiniId(delItem.miniId).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse s) {
                        if (s.code == 0) {
                            // indexOf gives -1 if the item has left the list in the meantime, for
                            // example removed by an earlier reply, and then nothing changes.
                            int current = getAdapter().getItems().indexOf(delItem);
                            if (current >= 0) {
                                // Buttons are hidden only if this holder still shows the deleted
                                // item, so a row rebound to another item is left alone.
                                if (getValue() == delItem) {
                                    mainMiniBtn.setVisibility(View.GONE);
                                    delBtn.setVisibility(View.GONE);
                                }
                                miniListener.deleteMini(current);
                            }
                        } else {
                            ToastUtils.showToast("删除迷你号失败");
                        }
                    }
                });
            } else if (v.getId() == R.id.mainMiniBtn) {
                ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).updateMainMiniId(getValue().miniId).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse s) {
                        // On success the listener marks this row's item as main and clears the
                        // flag on every other item.
                        if (s.code == 0) {
                            miniListener.setMainMini(getValue());
                        } else {
                            ToastUtils.showToast("设置主号失败");
                        }
                    }
                });
            }
        }

        /**
         * In edit mode copy is hidden, and the main row gets neither a set-main nor a delete
         * button, so the main id can be neither chosen again nor deleted from the list. Outside
         * edit mode only copy shows.
         */
        public void updateEditView(boolean isEdit) {
            if (isEdit) {
                copyBtn.setVisibility(View.GONE);
                if (getValue().isMain == 1) {
                    mainMiniBtn.setVisibility(View.GONE);
                    delBtn.setVisibility(View.GONE);
                } else {
                    mainMiniBtn.setVisibility(View.VISIBLE);
                    delBtn.setVisibility(View.VISIBLE);
                }
            } else {
                copyBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
                mainMiniBtn.setVisibility(View.GONE);
            }
        }
    }
}
