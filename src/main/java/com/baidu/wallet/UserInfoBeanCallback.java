/*
 * Adapts the user-info request result to UserInfoQueryListener. It reports how many cards are
 * bound, or -1 when the request fails or the card array is null.
 */
package com.baidu.wallet;

import com.baidu.android.pay.UserInfoQueryListener;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.wallet.core.beans.IBeanResponseCallback;

class UserInfoBeanCallback implements IBeanResponseCallback {

    final WalletNavigator owner;
    final UserInfoQueryListener listener;

    UserInfoBeanCallback(WalletNavigator owner, final UserInfoQueryListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

	@Override
	public void onBeanExecFailure(int taskId, int errorNo, String errorMsg) {
		listener.onQueryComplete(-1);
	}

	@Override
	public void onBeanExecSuccess(int taskId, Object response, String msg) {
		DirectPayContentResponse mUserInfo = (DirectPayContentResponse) response;
		if (mUserInfo.pay.easypay.bind_card_arr != null) {
			// The array length is passed as is. Three bound cards report 3, and an empty array
			// reports 0, which differs from the -1 used for failure.
			listener.onQueryComplete(mUserInfo.pay.easypay.bind_card_arr.length);
		} else {
			listener.onQueryComplete(-1);
		}
	}

}
