/*
 * Shows saved Account items as rows with the user name, the last game name and a delete icon, and
 * asks for confirmation in a MainDialog before reporting a deletion. getView reuses rows through a
 * holder stored as the view tag, and on every call it binds the text and the delete handler again.
 * Only the dialog's confirm button calls the listener set by setOnClickDeleteAccountListener,
 * passing the row's user name and position. The other two buttons only dismiss the dialog.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class MultiAccountAdapter extends ArrayAdapter<Account> {

	private OnMultiAccountDeleteListener deleteListener;

	public MultiAccountAdapter(Context context, List<Account> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MultiAccountViewHolder holder = null;
		if(convertView == null) {
			holder = new MultiAccountViewHolder();
			convertView = LayoutInflater.from(getContext()).
					inflate(XResourceUtil.getLayoutId(getContext(), "sp_adapter_miltiaccount"),
							parent, false);
			holder.appIconView = (ImageView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_appicon"));
			holder.deleteIconView = (ImageView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_delete"));
			holder.userNameView = (TextView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_username"));
			holder.gameNameView = (TextView) convertView.
					findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_gamename"));
			convertView.setTag(holder);
		} else {
			holder = (MultiAccountViewHolder) convertView.getTag();
		}
		
		Account account = getItem(position);
		if(account != null) {
			final String userName = account.getUserName();
			holder.userNameView.setText(userName);
			holder.gameNameView.setText("最近登陆 : " + account.getGameName());
			// The handler is replaced on every bind, so a recycled row reports the item it now
			// shows. userName and position are captured at bind time.
			holder.deleteIconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is built for each tap, so its listeners hold this row's values.
					final MainDialog dialog = new MainDialog(getContext());
					dialog.setCancelIsGone(true);
					dialog.setTipText("是否真的要删除当前历史账号？");
					dialog.setCancelText("取消");
					dialog.setOtherText("取消");
					dialog.setConfimText("删除");
					dialog.setOnCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnOhterListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击按钮后回调此方法
							if(deleteListener != null) {
								// Nothing is removed from the adapter here; the listener is only
								// told the name and position.
								deleteListener.onMultiAccountDelete(userName, position);
							}
							// The dialog is dismissed after the listener returns, and also when no
							// listener is set.
							dialog.dismiss();
						}
					});
					dialog.setCancelable(true);
					dialog.show();
				}
			});
		}

		return convertView;
	}

	private class MultiAccountViewHolder {
		public ImageView appIconView;
		public ImageView deleteIconView;
		public TextView userNameView;
		public TextView gameNameView;
	}
	
	public void setOnClickDeleteAccountListener(OnMultiAccountDeleteListener listener) {
		deleteListener = listener;
	}
	
	public static interface OnMultiAccountDeleteListener {
		 /**
		  * 删除按钮被点击
		  * 
		  * @param username 该item对应的用户名
		  * @param pos 该item所在列表的位置
		  */
		 void onMultiAccountDelete(String username, int pos);
	}

}
