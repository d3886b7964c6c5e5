/*
 * Mirrors IncomingCallActivity's vibrate checkbox into the ringer vibrate setting. On each click
 * it reads the box, which has already toggled by then, and sets VIBRATE_TYPE_RINGER on when
 * checked and off otherwise.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.media.AudioManager;
import android.view.View;

/**
 * 响应“振动”按键的点击事件
 */
final class CallVibrateListener implements View.OnClickListener {
	final IncomingCallActivity activity;

	CallVibrateListener(IncomingCallActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (activity.vibrateCheck.isChecked())
			activity.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		else
			activity.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	}
}
