/*
 * Declares the static native entry points that hand SDK results back to the game. Most take a
 * result code and a message, the pay report takes the whole order, and the last one takes an order
 * serial to keep.
 */
package com.lorronor.xiyouji.x;

/**
 * Results that XGameSdk reports to the native game. Each method is implemented in the "game"
 * library that xiyouji loads.
 */
public class XGameSdkCallback {
	public static native void nativeInitResultCallback(int code, String msg);

	public static native void nativeLoginResultCallback(int code, String msg);

	public static native void nativeLogoutCallback(int code, String msg);

	public static native void nativeUserCenterCallback(int code, String msg);

	public static native void nativePayCallback(int code, String orderId, String productId, long timestamp,
			String receiptData, int payType, String payDescription);

	public static native void nativeSaveTransactionIdentifierToLogForBackup(String serial);
}
