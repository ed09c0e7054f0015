package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: result callback of
 * a QQ call.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
