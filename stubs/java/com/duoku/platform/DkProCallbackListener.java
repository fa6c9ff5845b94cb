/*
 * Stand-in for the Duoku game platform's callback interfaces (the real SDK can't be had here).
 */
package com.duoku.platform;

public class DkProCallbackListener {
	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	public interface OnLoginProcessListener {
		void onLoginProcess(int action);
	}

	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean isResultChange, String orderId);
	}
}
