/*
 * Dialog button handler that dismisses and confirms only once per state map.
 */
package com.jalvilio;

import android.content.DialogInterface;

import java.util.Map;

/**
 * 保证只点击一次的-按钮点击监听器
 */
final class StateOnceClickListener implements DialogInterface.OnClickListener {
	private PluginList owner;
	private final Map state;

	StateOnceClickListener(PluginList PluginList, Map state) {
		owner = PluginList;
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The first click stores "isclick", so later clicks that share the same map skip the
		// dismiss and the confirm call.
		if (state.get("isclick") == null) {
			state.put("isclick", "true");
			dialog.dismiss();
			PluginList.onConfirmClicked(owner);
		}
	}
}
