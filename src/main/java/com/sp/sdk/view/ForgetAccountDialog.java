/*
 * Shows the accounts recorded as deleted for the current game so a user who forgot their username
 * can copy one. It also offers a back button and a link to the customer service dialog.
 * findViewById binds the views and sets the title, and setListener wires the back and contact
 * views to onClick. processLogic fills the list or, when there is nothing to show, hides the list
 * and shows a tip instead.
 */
package com.sp.sdk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.HistoryAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class ForgetAccountDialog extends BaseDialog{

	private Context context;
	private ImageView backView;
	private TextView titleView, contactServiceView, historyTipView;
	private HistoryAccountAdapter historyAdapter;
	private FixListView accountListView;
	private LinearLayout contentLayout;

	public ForgetAccountDialog(Context context) {
		super(context, true);
		this.context = context;
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		contactServiceView.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {

		contactServiceView = (TextView) findViewById(XResourceUtil
				.getId(getContext(), "tv_contact_service"));
		accountListView = (FixListView) findViewById(XResourceUtil.getId(
				getContext(), "lv_history_account"));
		contentLayout=(LinearLayout) findViewById(XResourceUtil.getId
				(getContext(), "ll_account_content"));
		titleView = (TextView) findViewById(XResourceUtil.getId(getContext(),
				"tv_title"));
		historyTipView=(TextView) findViewById(XResourceUtil.getId(getContext(),
				"tv_history_tip"));
		backView = (ImageView) findViewById(XResourceUtil.getId(getContext(),
				"iv_back"));
		titleView.setText(context.getString(XResourceUtil.getStringId(context,
				"forget_username")));

	}

	@Override
	protected void processLogic() {

		// The game id arrives as a string in the game params and is parsed here; a non-numeric
		// value makes Integer.parseInt throw NumberFormatException.
		int gameId = Integer.parseInt(MasterAPI.getInstance()
				.getGameParams().getGameId());
		List<Account> accounts = CommonUtil.getDeletedAccount(gameId);
		// Null and empty lists are handled alike: both go to the else branch, so no adapter is
		// created and accountListView is never filled.
		if (accounts != null && accounts.size() > 0) {
			historyAdapter = new HistoryAccountAdapter(context,
					accounts);
			historyAdapter
			.setOnClickAccountListener(new HistoryAccountAdapter.OnHistoryAccountClickListener() {

				@Override
				public void onHistoryAccountClick(String account,
						int pos) {
					// 复制
					ToastUtils.toastShort(context, "账号已复制在剪切板中");
					// Tapping a row puts that row's account string on the system clipboard, and
					// the toast tells the user it has been copied.
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(account);
				}
			});

			accountListView.setAdapter(historyAdapter);
		}else{
			// Hiding contentLayout removes the whole list area, and the tip switches to the string
			// resource for a user who has never logged in on this phone.
			contentLayout.setVisibility(View.GONE);
			historyTipView.setText(XResourceUtil.getStringId(context,
					"you_not_login_in_this_phone"));		
			
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		} else if (v.getId() == XResourceUtil.getId(getContext(),
				"tv_contact_service")) {
			CustomerDialog d = new CustomerDialog(context);
			d.show();
		}

	}

	@Override
	protected void loadLayout() {
		setContentView("sp_forget_account");
	}
}
