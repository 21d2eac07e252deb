/*
 * Binds one task row: its name, its gold reward shown in hundredths, and a status label whose
 * background depends on the status code. Tapping a row opens the task detail screen with the row's
 * data and logs a statistics event.
 */
package com.quadavan.mwbox.user.provider;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.user.db.UserRenwuResponse;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.user.UserRenwuInfoActivity_;

public class UserRenwuProvider extends AbsItemViewProvider<UserRenwuResponse, UserRenwuProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.user_renwu_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<UserRenwuResponse> {

        private TextView name;
        private TextView desc;
        private TextView stateBtn;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            name = findView(R.id.name);
            desc = findView(R.id.desc);
            stateBtn = findView(R.id.stateBtn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRenwuInfoActivity_.intent(v.getContext()).renwuResponse(getValue()).start();
                    // Logs the "task1" event with the task name as its value.
                    StatisticsManager.onEvent(v.getContext(),"task1",getValue().task_name);
                }
            });
        }

        @Override
        public void toView(UserRenwuResponse data) {
            name.setText(data.task_name);
            // Integer division drops the remainder, e.g. a gold of 250 shows "+2".
            int gold = data.gold / 100;
            desc.setText(String.format("+%d 盒子币", gold));
            stateBtn.setText(data.status_name);
            // Status 4 gets the open-style background; every other status uses the install-style
            // one.
            if (data.status == 4) {
                stateBtn.setBackgroundResource(R.drawable.open_btn_bg);
            } else {
                stateBtn.setBackgroundResource(R.drawable.install_btn_bg);
            }
        }
    }
}
