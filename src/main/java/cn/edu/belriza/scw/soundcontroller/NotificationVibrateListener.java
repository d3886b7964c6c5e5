/*
 * Mirrors NotificationActivity's vibration checkbox into the notification vibrate setting. Each
 * click reads the already toggled box and sets VIBRATE_TYPE_NOTIFICATION on when checked and off
 * otherwise.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.media.AudioManager;
import android.view.View;

final class NotificationVibrateListener implements View.OnClickListener {
	final NotificationActivity activity;

	NotificationVibrateListener(NotificationActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (activity.cbVibration.isChecked())
			activity.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		else
			activity.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
	}
}
