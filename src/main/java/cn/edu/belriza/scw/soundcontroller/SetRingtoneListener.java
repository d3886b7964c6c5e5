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

/**
 * Registers the selected file in the media store if it is not there yet, then makes it the default
 * sound for the chosen type.
 */
final class SetRingtoneListener implements android.content.DialogInterface.OnClickListener {
	final SDActivity activity;

	SetRingtoneListener(SDActivity sdactivity) {
		super();
		activity = sdactivity;
	}

	@SuppressWarnings({ "deprecation" })
	public final void onClick(DialogInterface dialoginterface, int i) {
		// selectedIndex comes from the last successful play, so it indexes filteredPaths as it
		// stood at that time.
		activity.selectedPath = (String) MusicScanner.filteredPaths.get(activity.selectedIndex);
		activity.selectedTitle = MusicScanner.getFileName(activity.selectedPath);
		activity.mediaValues = new ContentValues();
		activity.mediaValues.put("_data", activity.selectedPath);
		activity.mediaValues.put("title", MusicScanner.getFileNameWithoutExtension(activity.selectedPath));
		activity.resolver = activity.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// 查找媒体库中是否已有该文件，没有则插入
		Cursor cursor = activity.resolver.query(uri, null, "_data=?",
				new String[] { String.valueOf(activity.selectedPath) }, null);
		// A null cursor would throw here.
		Log.d("##", (new StringBuilder("count ## ")).append(cursor.getCount()).toString());
		Uri uri1 = null;
		if (cursor.getCount() == 0) {
			Log.d("##", (new StringBuilder("insert 前## ")).append(uri).toString());
			uri1 = activity.resolver.insert(uri, activity.mediaValues);
			Log.d("##", (new StringBuilder("insert 后## ")).append(uri1).toString());
		} else {
			cursor.moveToFirst();
			String s = cursor.getString(cursor.getColumnIndex("_id"));
			String s1 = cursor.getString(cursor.getColumnIndex("duration"));
			Log.d("##", (new StringBuilder("time ## ")).append(s1).toString());
			StringBuilder stringbuilder = new StringBuilder();
			String s2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
			// The content URI is built as the external audio URI followed by "/" and the row's
			// _id.
			uri1 = Uri.parse(stringbuilder.append(s2).append("/").append(s).toString());
		}
		switch (i) {
		case 1:
			// The is_* flags reach a row inserted above through the update after this switch.
			activity.mediaValues.put("is_notification", Boolean.valueOf(true));
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri1);
			Toast.makeText(activity, (new StringBuilder("已将'")).append(activity.selectedTitle).append("'设为通知铃声").toString(), Toast.LENGTH_LONG)
					.show();
			break;
		case 0:
			activity.mediaValues.put("is_ringtone", Boolean.valueOf(true));
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri1);
			Toast.makeText(activity, (new StringBuilder("已将'")).append(activity.selectedTitle).append("'设为来电铃声").toString(), Toast.LENGTH_LONG)
					.show();
			break;
		case 2:
			activity.mediaValues.put("is_alarm", Boolean.valueOf(true));
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri1);
			Toast.makeText(activity, (new StringBuilder("已将'")).append(activity.selectedTitle).append("'设为闹钟的默认铃声").toString(),
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			activity.mediaValues.put("is_ringtone", Boolean.valueOf(true));
			activity.mediaValues.put("is_notification", Boolean.valueOf(true));
			activity.mediaValues.put("is_alarm", Boolean.valueOf(true));
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri1);
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri1);
			// All three defaults point at the same URI.
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri1);
			Toast.makeText(activity, (new StringBuilder("已将'")).append(activity.selectedTitle).append("'设为所有铃声").toString(), Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
		if (cursor.getCount() == 0 && uri1 != null) {
			activity.resolver.update(uri1, activity.mediaValues, null, null);
		}
		cursor.close();
	}
}
