/*
 * Stand-in for the ZSwan SDK's listener (the SDK is not served by any registry): the answers of
 * ZSwanCore's calls, each with the kind of call it answers. Code 1 is success, any other failure.
 */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface ZSwanCoreListener {

	int INIT = 0, LOGIN = 1, LOGOUT = 2, CHANGE_ACCOUNT = 3, PAY = 4, EXIT = 5;

	void onCallback(int kind, int code, Bundle data);
}
