/*
 * Stand-in for the ZSwan SDK's result listener (the SDK is not served by any registry): the answer
 * ZsConfig gives with the channel info.
 */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {

	void onFailture(String ret);

	void onSuccess(Bundle data);
}
