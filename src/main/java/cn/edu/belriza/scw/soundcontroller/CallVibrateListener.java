package cn.edu.belriza.scw.soundcontroller;

import android.view.View;

/**
 * 响应“振动”按键的点击事件
 */
final class CallVibrateListener implements View.OnClickListener {
	final IncomingCallActivity activity;

	CallVibrateListener(IncomingCallActivity incomingcallactivity) {
		super();
		activity = incomingcallactivity;
	}

	/**
	 * Setting type 0 is the call type, and values 1 and 0 turn vibration on and off.
	 */
	public final void onClick(View view) {
		if (activity.vibrateCheck.isChecked())
			activity.audioManager.setVibrateSetting(0, 1);
		else
			activity.audioManager.setVibrateSetting(0, 0);
	}
}
