/*
 * Binds a list of Account items to rows that show the user name and last login time, each with a
 * copy control. getView inflates a row once and keeps its three TextViews in a holder stored as
 * the view tag. When a row is reused, only its text and click handler are bound again. A click on
 * the copy control goes to the listener set through setOnClickAccountListener, with the row's user
 * name and position.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class HistoryAccountAdapter extends ArrayAdapter<Account> {

	private OnHistoryAccountClickListener clickListener;

	public HistoryAccountAdapter(Context context, List<Account> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryAccountViewHolder holder = null;
		if(convertView == null) {
			holder = new HistoryAccountViewHolder();
			convertView = LayoutInflater.from(getContext()).
					inflate(XResourceUtil.getLayoutId(getContext(), "sp_adapter_history_account"),
							parent, false);
			holder.usernameView = (TextView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "txt_history_account_username"));
			holder.timeView = (TextView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "txt_history_account_time"));
			holder.copyView = (TextView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "tv_copy_account"));
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as its tag, so the findViewById lookups
			// are skipped.
			holder = (HistoryAccountViewHolder) convertView.getTag();
		}
		
		Account account = getItem(position);
		if(account != null) {
			final String userName = account.getUserName();
			holder.usernameView.setText("账号 : " + userName);
			holder.timeView.setText("最后登陆 : " + account.getLoginTime());
			// A new handler is set on every bind, so a recycled row reports the name and position
			// of the item it now shows, not those of the item it showed before.
			holder.copyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener registered after the
					// rows were bound still gets the clicks.
					if(clickListener != null) {
						clickListener.onHistoryAccountClick(userName, position);
					}
				}
			});
		}

		return convertView;
	}

	private class HistoryAccountViewHolder {
		public TextView usernameView;
		public TextView timeView;
		public TextView copyView;
	}
	
	public void setOnClickAccountListener(OnHistoryAccountClickListener listener) {
		clickListener = listener;
	}
	
	public static interface OnHistoryAccountClickListener {
		 /**
		  * 复制按钮被点击
		  * 
		  * @param username 该item对应的用户名
		  * @param pos 该item所在列表的位置
		  */
		 void onHistoryAccountClick(String username, int pos);
	}

}
