/*
 * Shows the account's mini ids as a list and lets the user add, delete and choose a main id. Rows
 * come from MiniItemProvider, which gets this fragment as its MiniListener and calls setMainMini
 * or deleteMini once the server confirms a change. The isEditState flag is toggled by right(),
 * shown in the header by updateRightView and pushed into each attached row by updateEditView.
 * After every change to items, the adapter is refreshed first and the rows' edit controls are
 * applied again afterwards.
 */
package com.quadavan.mwbox.mini;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.mini.db.MiniItem;
import com.quadavan.mwbox.mini.listener.MiniListener;
import com.quadavan.mwbox.mini.provider.MiniItemProvider;
import com.quadavan.mwbox.user.event.UpdateMiniEvent;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.mini_fragment)
public class MiniFragment extends BaseListFragment implements MiniListener {

    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView addMini;
    @Bean
    MApiService mApiService;

    /**
     * Starts false, so the list opens in view mode with the add button hidden.
     */
    boolean isEditState = false;

    @AfterViews
    void onAfterViews() {
        title.setText("迷你号");
        updateRightView();
        // Pull-to-refresh is disabled, so the user cannot start a reload by pulling the list.
        mRefreshLayout.setEnabled(false);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // Passing this fragment as the listener routes row callbacks back to setMainMini and
        // deleteMini.
        multiTypeAdapter.register(MiniItem.MiniInfo.class, new MiniItemProvider(this));
    }

    @Override
    protected void onLoadData(String morePage) {
        // morePage is not used, since MiniItem.hasMore always returns false. The base subscriber's
        // handling runs first, and the delayed pass then applies the current edit state to the
        // rows made for the fetched ids.
        addSubscription(((MApi) mApiService.getApi()).getMiniIds().subscribe(new ResponseSubscriber<MiniItem>() {
            @Override
            public void onDataResponse(MiniItem responseItems) {
                super.onDataResponse(responseItems);
                delayUpdateEditView();
            }
        }));
    }

    @Click
    void back() {
        // UpdateMiniEvent is posted on leaving so that subscribers elsewhere can refresh their
        // mini-id data.
        getActivity().finish();
        EventBus.getDefault().post(new UpdateMiniEvent());
    }

    @Click
    void right() {
        isEditState = !isEditState;
        updateRightView();
        updateEditView();
    }

    @Click
    void addMini() {
        showEditDialog();
    }

    /**
     * Runs on a background thread 200 ms after the call and then returns to the UI thread. This
     * gives the RecyclerView time to lay out rows after notifyDataSetChanged, so that
     * updateEditView finds the rebound holders.
     */
    @Background(delay = 200)
    void delayUpdateEditView() {
        // If the fragment is no longer attached, getActivity() returns null and the exception is
        // dropped, so the update is skipped.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEditView();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void setMainMini(MiniItem.MiniInfo value) {
        //更新之前的UI数据模型
        for (int i = 0; i < items.size(); i++) {
            MiniItem.MiniInfo temp = (MiniItem.MiniInfo) items.get(i);
            if (temp.isMain == 1) {
                temp.isMain = 0;
            }
        }
        // Clearing every flag first leaves only the chosen item marked main. For example, with A
        // as main and B not, choosing B ends with A at 0 and B at 1.
        value.isMain = 1;
        wrapAdapter.notifyDataSetChanged();
        // Holders keep the same item objects, so this pass at once hides the buttons on the new
        // main row and shows them on the old one in edit mode.
        updateEditView();
    }

    @Override
    public void deleteMini(int postion) {
        // postion is the deleted item's index in items, looked up when the server's reply arrives.
        items.remove(postion);
        // The list shrinks by one, so the edit pass waits until the remaining rows are rebound.
        wrapAdapter.notifyDataSetChanged();
        delayUpdateEditView();
    }

    private void updateEditView() {
        // Only children currently attached to the layout manager are reached, so rows scrolled
        // off-screen are not touched here.
        int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if (viewHolder instanceof MiniItemProvider.ViewHolder) {
                MiniItemProvider.ViewHolder holder = (MiniItemProvider.ViewHolder) viewHolder;
                holder.updateEditView(isEditState);
            }
        }
    }

    private void saveMini(final String mini) {
        // The dialog allows only numeric text of at most 12 characters, and 12 digits stay far
        // below Long.MAX_VALUE, so parseLong can hold the value.
        if (!StringUtils.isEmpty(mini)) {//保存到服务器
            ((MApi) mApiService.getApi()).addMiniId(Long.parseLong(mini)).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse s) {
                    if (s.code == 0) {
                        // A row is added locally only after a code 0 reply. isadd makes its holder
                        // show the edit controls when it is bound.
                        MiniItem.MiniInfo miniInfo = new MiniItem.MiniInfo();
                        miniInfo.miniId = Long.parseLong(mini);
                        miniInfo.isadd = true;
                        items.add(miniInfo);
                        wrapAdapter.notifyDataSetChanged();
                        delayUpdateEditView();
                    } else {
                        ToastUtils.showToast("添加迷你号失败");
                    }
                }
            });
        }
    }

    private void showEditDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.mwbox_dialog);
        dialog.setContentView(R.layout.personal_edittext_dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.show();

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.contentLl);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit);
        editText.setHint("输入您的迷你号");
        // The 12-character cap and the numeric input type match what saveMini parses as a long.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editText.setSelection(editText.length());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine();

        ((TextView) dialog.findViewById(R.id.title)).setText("迷你号");
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input shows a toast and keeps the dialog open. Otherwise the text is saved
                // and the dialog closes without waiting for the server.
                if (StringUtils.isEmpty(String.valueOf(editText.getText()))) {
                    ToastUtils.showToast("请填写迷你号");
                } else {
                    saveMini(editText.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Edit mode shows the add button and switches the right label, and view mode hides the add
     * button again.
     */
    private void updateRightView() {
        if (isEditState) {
            right.setText("完成");
            addMini.setVisibility(View.VISIBLE);
        } else {
            right.setText("编辑");
            addMini.setVisibility(View.GONE);
        }

    }
}
