/*
 * Contract for async operations: signals for success, error with a message, finishing, and a
 * connection failure.
 */
package com.velnelor.android.interfaces;

public interface Callback
{
	public void onSuccess();
	public void onError(String message);
	public void onFinished();
	public void onConnectionError();
}
