/*
 * Shows four seek bars for call, media, alarm and system volume and keeps them in step with
 * AudioManager. syncVolumeBars reads the streams into the bars on resume and after hardware volume
 * keys. Volume is written when a drag ends, or on D-pad left/right for the focused bar. The call
 * bar runs one above the real call volume so that position 0 can be refused, and the system bar is
 * disabled outside normal ringer mode.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import com.adview.AdViewLayout;

public class OtherActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar callVolumeBar;
	private SeekBar mediaVolumeBar;
	private SeekBar alarmVolumeBar;
	private SeekBar systemVolumeBar;
	
	private AudioManager audioManager;
	/**
	 * Call volume is shown plus one, so a call volume of 3 puts the bar at 4. Outside normal
	 * ringer mode the system bar is forced to 0 instead of showing the stream's volume.
	 */
	private void syncVolumeBars() {

		callVolumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + 1);
		mediaVolumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		alarmVolumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM));
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			systemVolumeBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM));
		} else {
			systemVolumeBar.setProgress(0);
		}
	}
	@Override
	public void onBackPressed() {
		  MusicScanner.exitApp();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other);
		Log.d("Other  Activity", "on create");

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		callVolumeBar = (SeekBar) findViewById(R.id.sbCall);
		mediaVolumeBar = (SeekBar) findViewById(R.id.sbMedia);
		alarmVolumeBar = (SeekBar) findViewById(R.id.sbAlarm);
		systemVolumeBar = (SeekBar) findViewById(R.id.sbSystem);
		// The system bar starts disabled and unfocusable when the ringer is not in normal mode;
		// onResume re-evaluates this both ways.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			systemVolumeBar.setEnabled(false);
			systemVolumeBar.setFocusable(false);
		}

		callVolumeBar.setOnSeekBarChangeListener(this);
		mediaVolumeBar.setOnSeekBarChangeListener(this);
		alarmVolumeBar.setOnSeekBarChangeListener(this);
		systemVolumeBar.setOnSeekBarChangeListener(this);

		// The ad view is added only if this layout has the container, and MusicScanner.appKey
		// supplies its key.
		LinearLayout ll = (LinearLayout) findViewById(R.id.adLayout_other);
		if (ll != null) {
			AdViewLayout adLayout = new AdViewLayout(this, MusicScanner.appKey);
			ll.addView(adLayout);
			ll.invalidate();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.d("Other", "手机音量按键");
			// Volume keys change stream volumes outside these bars, so all four bars are reread.
			syncVolumeBars();
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Only the focused bar is written, since D-pad left/right move that bar.
			if (callVolumeBar.isFocused()) {
				int oldProgress = callVolumeBar.getProgress();
				if (oldProgress == 0) {
					// Refusals are counted; the hint shows only until the count passes the limit.
					MusicScanner.zeroCallVolumeRefusals++;
					if (MusicScanner.zeroCallVolumeRefusals > MusicScanner.zeroCallVolumeHintLimit)
						;
					else
						Toast.makeText(this, "通话音量不能设为零",
								Toast.LENGTH_SHORT).show();

					int old = audioManager
							.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					// 通话进度条比实际音量大1，进度为零时恢复为当前音量
					callVolumeBar.setProgress(old + 1);
				} else {

					// Progress maps back to volume minus one, so progress 4 sets call volume 3.
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, oldProgress - 1, 0);
				}
			} else if (mediaVolumeBar.isFocused()) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mediaVolumeBar.getProgress(), 0);
			} else if (alarmVolumeBar.isFocused()) {
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						alarmVolumeBar.getProgress(), 0);
			} else if (systemVolumeBar.isFocused()) {
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						systemVolumeBar.getProgress(), 0);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	protected void onResume() {

		Log.d("Other  Activity", "onResume");
		super.onResume();
		// Synchronize the progress bars on Resume
		syncVolumeBars();
		// Reapplied on each resume because the ringer mode may have changed while the screen was
		// hidden.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			systemVolumeBar.setEnabled(false);
			systemVolumeBar.setFocusable(false);
		} else {
			systemVolumeBar.setEnabled(true);
			systemVolumeBar.setFocusable(true);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.sbCall:
			Log.d("Other  Activity", "stop touch " + callVolumeBar.getProgress());
			// Follows the same rule as the D-pad path. Bar 0 is refused and the bar is put back
			// one above the current call volume; any other position p sets call volume p - 1.
			if (callVolumeBar.getProgress() == 0) {
				MusicScanner.zeroCallVolumeRefusals++;
				if (MusicScanner.zeroCallVolumeRefusals > MusicScanner.zeroCallVolumeHintLimit)
					;
				else
					Toast.makeText(this, "通话音量不能设为零",
							Toast.LENGTH_SHORT).show();
				int old = audioManager
						.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				// 通话进度条比实际音量大1，进度为零时恢复为当前音量
				callVolumeBar.setProgress(old + 1);
			} else {

				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						callVolumeBar.getProgress() - 1, 0);
			}
			break;
		case R.id.sbMedia:
			 // Flag 0 sets the volume without showing the system volume panel.
			 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
			 mediaVolumeBar.getProgress(), 0);
			break;
		case R.id.sbAlarm:
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
					alarmVolumeBar.getProgress(), 0);
			break;
		case R.id.sbSystem:
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
					systemVolumeBar.getProgress(), 0);
			break;
		default:
			break;
		}
	}
}
