package cn.edu.belriza.scw.soundcontroller;

import android.view.View;

final class NotificationVibrateListener implements View.OnClickListener {
	final NotificationActivity activity;

	NotificationVibrateListener(NotificationActivity notificationactivity) {
		super();
		activity = notificationactivity;
	}

	/**
	 * Setting type 1 is the notification type, and values 1 and 0 turn vibration on and off.
	 */
	public final void onClick(View view) {
		if (activity.cbVibration.isChecked())
			activity.audioManager.setVibrateSetting(1, 1);
		else
			activity.audioManager.setVibrateSetting(1, 0);
	}
}
