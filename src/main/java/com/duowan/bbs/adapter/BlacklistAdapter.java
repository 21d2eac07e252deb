/*
 * Shows fifteen data rows, each labelled with a numbered nickname, among the header and footer
 * rows that BaseRecyclerViewAdapter supplies. Positions the base class reports as header or footer
 * use view type 0 and are created and bound by the base class, while data rows use type 1 with the
 * blacklist item layout.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;

/**
 * A simple extension of BaseRecyclerViewAdapter, show a list of nicknames.
 */
public class BlacklistAdapter extends BaseRecyclerViewAdapter {

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the adapter position set in onBindViewHolder, and the user id passed on
			// is that position plus 1000, so position 2 opens user 1002.
			int pos = (int) v.getTag();
			HostApi.toUserCenter(context, pos + 1000);
		}
	};

	public BlacklistAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
			return viewHolder;
		} else {
			return new ViewHolder(inflater.inflate(R.layout.blacklist_item_view, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			super.onBindViewHolder(holder, position);
		} else {
			ViewHolder viewHolder = (ViewHolder) holder;
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(onClickListener);

			// Labels count from 1, so position 0 shows nickname 1.
			viewHolder.nicknameTextView.setText("我是昵称" + (position + 1));
		}
	}

	@Override
	public int getDataCount() {
		// The data row count is fixed and does not depend on any list.
		return 15;
	}

	@Override
	public int getItemViewType(int position) {
		return isFooterOrHeaderViewType(position) ? 0 : 1;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView avatarImageView;
		public TextView nicknameTextView;

		public ViewHolder(View itemView) {
			super(itemView);

			avatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
			nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
		}
	}
}
