/*
 * Listens for broadcasts and, when the action equals LOGIN_STATE_CHANGE, calls back the listener
 * set through setLoginChangeListener. If a broadcast arrives before any listener is set, it has no
 * effect.
 */
package com.talnodex.ttec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginChangeBroadcast extends BroadcastReceiver {
	public final static String LOGIN_STATE_CHANGE = "com.talnodex.ttec.broadcastreceiver.login.change";
	/**
	 * Holds only one listener, so a second call to setLoginChangeListener replaces the first.
	 */
	private onLoginChangeListener loginChangeListener;

	public interface onLoginChangeListener {
		void loginStateChange();
	}

	public void setLoginChangeListener(onLoginChangeListener loginChangeListener) {
		this.loginChangeListener = loginChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(LOGIN_STATE_CHANGE) && loginChangeListener != null) {
			loginChangeListener.loginStateChange();
		}
	}
}
