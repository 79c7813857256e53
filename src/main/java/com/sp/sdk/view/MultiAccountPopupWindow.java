/*
 * Shows a popup list of saved accounts. It passes the account the user taps, or the one left after
 * a deletion, to a single OnAccountSelectedListener, then dismisses itself. adjustSize picks the
 * account source from SDK and game config, builds a MultiAccountAdapter and wires its delete
 * callback. initViews must run before initListeners and adjustSize, because both use accountList.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.MultiAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class MultiAccountPopupWindow extends BasePopupWindow {

    private ListView accountList;
    private OnAccountSelectedListener itemClickListener;
    /**
     * Created only when adjustSize finds at least one account. The delete callback reads it back
     * to remove the tapped row.
     */
    private MultiAccountAdapter accountAdapter;


    public MultiAccountPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void initLayout() {
        inflateLayout(XResourceUtil.getLayoutId(context, "sp_popup_miltiaccount"));
    }

    @Override
    public void initViews() {
        accountList = (ListView) findViewById(XResourceUtil.getId(context,"cs_lv_miltiaccount"));
    }

    @Override
    public void initListeners() {
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter that adjustSize attached, so it is one of the
                // Account objects from that list.
                Account account = (Account) parent.getAdapter().getItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onAccountSelected(account);
                }
                // Runs even when no listener is set, so a tap always closes the popup.
                dismiss();
            }
        });
    }

    @Override
    public void adjustSize() {
        List<Account> list = null;
        // With quick login "NONE", accounts are filtered by the numeric game id only when the
        // obtained status is 1 and the channel is "1"; otherwise every not-deleted account is
        // listed. With any other quick-login value, the game-id filter is always used. parseInt
        // throws if the game id is not numeric.
        if ("NONE".equals(MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN"))){
            if (MasterAPI.getInstance().getObtainedStatus()==1){
                if ("1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                    int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                    list = CommonUtil.getEffectiveAccount(gameId);
                } else {
                    list = CommonUtil.getNotDeleteAccounts();
                }
            }else{
                list = CommonUtil.getNotDeleteAccounts();
            }
        }else{
            int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
            list = CommonUtil.getEffectiveAccount(gameId);
        }
         // With an empty list no adapter is built or set, and the delete callback is never wired.
         if (list.size()>0){
             accountAdapter = new MultiAccountAdapter(context, list);
             accountAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnMultiAccountDeleteListener() {
                 @Override
                 public void onMultiAccountDelete(String username, int pos) {
                     Account selectedAccount = CommonUtil.deleteLoginAccount(username);
                     // The row is removed by position in the adapter, while storage is updated by
                     // username on the line above.
                     accountAdapter.remove(accountAdapter.getItem(pos));
                     accountAdapter.notifyDataSetChanged();
                     if (itemClickListener != null) {
                         // The listener gets the last effective account when one exists. Otherwise
                         // it gets whatever deleteLoginAccount returned for the removed name.
                         Account lastAccount = CommonUtil.getLastEffectiveAccount();
                         if(lastAccount != null) selectedAccount = lastAccount;
                         itemClickListener.onAccountSelected(selectedAccount);
                     }
                     dismiss();
                 }
             });
             accountList.setAdapter(accountAdapter);
         }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnAccountSelectedListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(Account account);
    }

}
