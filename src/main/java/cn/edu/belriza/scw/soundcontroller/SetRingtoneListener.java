/*
 * Handles a choice in the set-as-ringtone menu for the selected track. It finds the file's row in
 * the external audio MediaStore by its _data path, inserting a row with path and title when none
 * exists. It then sets that row's URI as the default for the chosen type, or for all three, and
 * shows a toast. Only a row inserted here is afterwards updated with the is_* flags.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

final class SetRingtoneListener implements DialogInterface.OnClickListener {
	final SDActivity activity;

	SetRingtoneListener(SDActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings({ "deprecation" })
	public final void onClick(DialogInterface dialog, int which) {
		// selectedIndex indexes filteredPaths and comes from the last playTrack that started a
		// track.
		activity.selectedPath = (String) MusicScanner.filteredPaths.get(activity.selectedIndex);
		activity.selectedTitle = MusicScanner.getFileName(activity.selectedPath);
		activity.mediaValues = new ContentValues();
		activity.mediaValues.put("_data", activity.selectedPath);
		activity.mediaValues.put("title", MusicScanner.getFileNameWithoutExtension(activity.selectedPath));
		activity.resolver = activity.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// 查找媒体库中是否已有该文件，没有则插入
		Cursor cursor = activity.resolver.query(uri, null, "_data=?",
				new String[] { activity.selectedPath }, null);
		// A null cursor would throw here.
		Log.d("##", "count ## " + cursor.getCount());
		Uri ringtoneUri = null;
		if (cursor.getCount() == 0) {
			Log.d("##", "insert 前## " + uri);
			ringtoneUri = activity.resolver.insert(uri, activity.mediaValues);
			Log.d("##", "insert 后## " + ringtoneUri);
		} else {
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String duration = cursor.getString(cursor.getColumnIndex("duration"));
			Log.d("##", "time ## " + duration);
			ringtoneUri = Uri.parse(uri + "/" + id);
		}
		// which is the menu position in SDActivity's items array: 0 incoming call, 1 notification,
		// 2 alarm, 3 all three.
		switch (which) {
		case 1:
			// The is_* flags reach a row inserted above through the update after this switch.
			activity.mediaValues.put("is_notification", true);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
			Toast.makeText(activity, "已将'" + activity.selectedTitle + "'设为通知铃声", Toast.LENGTH_LONG)
					.show();
			break;
		case 0:
			activity.mediaValues.put("is_ringtone", true);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
			Toast.makeText(activity, "已将'" + activity.selectedTitle + "'设为来电铃声", Toast.LENGTH_LONG)
					.show();
			break;
		case 2:
			activity.mediaValues.put("is_alarm", true);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, ringtoneUri);
			Toast.makeText(activity, "已将'" + activity.selectedTitle + "'设为闹钟的默认铃声",
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			activity.mediaValues.put("is_ringtone", true);
			activity.mediaValues.put("is_notification", true);
			activity.mediaValues.put("is_alarm", true);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, ringtoneUri);
			Toast.makeText(activity, "已将'" + activity.selectedTitle + "'设为所有铃声", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
		// Rows already in the media store keep their flags; only a row from a successful insert is
		// updated.
		if (cursor.getCount() == 0 && ringtoneUri != null) {
			activity.resolver.update(ringtoneUri, activity.mediaValues, null, null);
		}
		// Closed last because the check above still reads getCount.
		cursor.close();
	}
}
