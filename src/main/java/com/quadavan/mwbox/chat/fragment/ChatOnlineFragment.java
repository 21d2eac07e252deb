/*
 * Shows a group's online users in a four-column grid loaded from the chat API's getOnlineUsers. A
 * footer reading "shows at most 100 online players" is added when the adapter is set up. It stays
 * hidden until refreshComplete finds 100 or more items.
 */
package com.quadavan.mwbox.chat.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.provider.ChatOnlineItemProvider;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.common.base.ChatApi;
import com.quadavan.mwbox.common.base.ChatApiService;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.base_list)
public class ChatOnlineFragment extends BaseListFragment {
    @Bean
    ChatApiService apiService;
    @FragmentArg
    long groupId;

    TextView footerView;

    @AfterViews
    void init(){
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Only the left and top get 12dp padding.
        recyclerView.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(12), 0, 0);
        GridLayoutManager manager = new GridLayoutManager(getContext(),4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Views of type 0 take one of the four columns, and every other view type spans
                // the full row. Before an adapter exists, each position takes one column.
                return recyclerView.getAdapter() == null ? 1 : (recyclerView.getAdapter().getItemViewType(position) == 0 ? 1 : 4);
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(ChatUser.class, new ChatOnlineItemProvider());
    }

    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        super.onAdapter(wrapAdapter);
        // The footer starts hidden, and refreshComplete sets its visibility after each load.
        footerView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.text_item, null);
        footerView.setVisibility(View.GONE);
        footerView.setText("最多显示100个在线玩家");
        wrapAdapter.addFooter(footerView);
    }

    @Override
    protected void onLoadData(String morePage) {
        ((ChatApi)apiService.getApi()).getOnlineUsers(groupId).subscribe(new ResponseSubscriber());
    }

    @Override
    protected void refreshComplete(ResponseItems response) {
        super.refreshComplete(response);
        // Example: 100 users show the footer, 99 hide it.
        if(items != null && items.size() >= 100){
            footerView.setVisibility(View.VISIBLE);
        }else{
            footerView.setVisibility(View.GONE);
        }
    }
}
