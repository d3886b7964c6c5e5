/*
 * Drives the four tab screens hosted in Main against the AudioManager, Settings and
 * RingtoneManager. It checks that each volume bar writes its stream and follows volume keys, that
 * the call bar is offset and refuses zero, how the vibrate boxes behave, which controls are
 * enabled in each ringer mode, the mode radios, the ringtone picker round trip and the from-SD
 * button.
 */
package cn.edu.belriza.scw.soundcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import host.HostSetup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TabScreensTest extends HostSetup {
	/**
	 * Tab indices, in the order Main adds the tabs.
	 */
	private static final int INCOMING = 0, NOTIFICATION = 1, OTHER = 2, MODE = 3;

	private Main main;

	/**
	 * Builds Main once per test and reuses it, so switching away and back pauses and resumes the
	 * tab screens.
	 */
	private Activity tab(int index) {
		if (main == null) {
			main = Robolectric.buildActivity(Main.class).setup().get();
		}
		Main.tabHost.setCurrentTab(index);
		return main.getCurrentActivity();
	}

	private static AudioManager audio(Activity screen) {
		return (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
	}

	private static SeekBar bar(Activity screen, int id) {
		return (SeekBar) screen.findViewById(id);
	}

	/** A drag that ends at the given volume. */
	private static void drag(Activity screen, int id, int progress) {
		// The screen is its own SeekBar listener; the stop-tracking call is what writes the
		// volume.
		bar(screen, id).setProgress(progress);
		((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar(screen, id));
	}

	private static void key(Activity screen, int keyCode) {
		// Sends only the key-up, and sends it to the screen rather than to the focused view.
		screen.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void eachVolumeBarWritesItsStream() {
		int[][] cases = { { INCOMING, R.id.sbIncomingCall, AudioManager.STREAM_RING },
				{ NOTIFICATION, R.id.sbNotification, AudioManager.STREAM_NOTIFICATION },
				{ OTHER, R.id.sbMedia, AudioManager.STREAM_MUSIC },
				{ OTHER, R.id.sbAlarm, AudioManager.STREAM_ALARM },
				{ OTHER, R.id.sbSystem, AudioManager.STREAM_SYSTEM } };
		for (int[] c : cases) {
			Activity screen = tab(c[0]);
			// Three paths for each bar: a drag writes 5; a D-pad key-up writes the bar's current 3
			// unchanged; a volume key reads the stream back into the bar, showing 6.
			drag(screen, c[1], 5);
			assertEquals(5, audio(screen).getStreamVolume(c[2]));
			bar(screen, c[1]).setProgress(3);
			bar(screen, c[1]).requestFocus();
			key(screen, KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(3, audio(screen).getStreamVolume(c[2]));
			audio(screen).setStreamVolume(c[2], 6, 0);
			key(screen, KeyEvent.KEYCODE_VOLUME_UP);
			assertEquals(6, bar(screen, c[1]).getProgress());
		}
		Activity other = tab(OTHER); // the call bar runs one above the call volume
		drag(other, R.id.sbCall, 4);
		// A bar value of 4 gives call volume 3, and a volume key turns volume 3 back into bar 4.
		assertEquals(3, audio(other).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		key(other, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, bar(other, R.id.sbCall).getProgress());
	}

	@Test
	public void callBarRefusesZeroWithAHintWhileScanStateHasNotPassedScanType() {
		Activity other = tab(OTHER);
		drag(other, R.id.sbCall, 4);
		for (int refusal = 1; refusal <= 3; refusal++) {
			ShadowToast.reset();
			drag(other, R.id.sbCall, 0);
			assertEquals(4, bar(other, R.id.sbCall).getProgress());
			assertEquals(3, audio(other).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			// Each refusal snaps the bar back to 4 and leaves the volume at 3; the hint is shown
			// on the first two refusals only.
			assertEquals(refusal <= 2 ? "通话音量不能设为零" : null, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void vibrateBoxesSetTheSettingShowItAfterAResumeAndClearInSilentMode() {
		int[][] cases = { { INCOMING, R.id.cbIncomingCallViberate, AudioManager.VIBRATE_TYPE_RINGER },
				{ NOTIFICATION, R.id.cbNotificationViberate, AudioManager.VIBRATE_TYPE_NOTIFICATION } };
		for (int[] c : cases) {
			Activity screen = tab(c[0]);
			CheckBox box = (CheckBox) screen.findViewById(c[1]);
			box.performClick();
			assertEquals(AudioManager.VIBRATE_SETTING_ON, audio(screen).getVibrateSetting(c[2]));
			box.setChecked(false); // shown wrong: a resume shows the setting again
			tab(OTHER);
			tab(c[0]);
			// The setting stays on, so the box shows it again after the resume.
			assertTrue(box.isChecked());
			box.performClick();
			assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio(screen).getVibrateSetting(c[2]));
		}
		audio(tab(MODE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Activity incoming = tab(INCOMING); // vibrate mode shows the box checked
		// The setting is off at this point, yet vibrate mode still shows the box checked.
		assertTrue(((CheckBox) incoming.findViewById(R.id.cbIncomingCallViberate)).isChecked());
		audio(incoming).setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		audio(tab(MODE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		for (int[] c : cases) {
			CheckBox box = (CheckBox) tab(c[0]).findViewById(c[1]);
			// In silent mode both boxes are disabled and unchecked, even with notification
			// vibration switched on.
			assertFalse(box.isEnabled());
			assertFalse(box.isChecked());
		}
	}

	@Test
	public void barsAndChoosersAreDisabledOutsideNormalMode() {
		// The first number is the tab; the rest are views that must be enabled only in normal
		// mode.
		int[][] controls = { { INCOMING, R.id.sbIncomingCall, R.id.btChooseIncomingCallMusic, R.id.btChooseFromSD },
				{ NOTIFICATION, R.id.sbNotification, R.id.btChooseNotificationMusic, R.id.btChooseFromSD2 },
				{ OTHER, R.id.sbSystem } };
		for (int mode : new int[] { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
				AudioManager.RINGER_MODE_NORMAL }) {
			audio(tab(MODE)).setRingerMode(mode);
			for (int[] c : controls) {
				Activity screen = tab(c[0]);
				for (int i = 1; i < c.length; i++) {
					assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, screen.findViewById(c[i]).isEnabled());
				}
			}
		}
	}

	@Test
	public void modeRadiosSetTheRingerModeAndShowTheCurrentOne() {
		// Set before Main is built, so the mode screen starts with the vibrate radio checked.
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
				.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Activity mode = tab(MODE);
		assertTrue(((RadioButton) mode.findViewById(R.id.rdViberate)).isChecked());
		mode.findViewById(R.id.rdSilent).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio(mode).getRingerMode());
		mode.findViewById(R.id.rdNormal).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio(mode).getRingerMode());
		RadioButton vibrate = (RadioButton) mode.findViewById(R.id.rdViberate);
		// In touch mode a view that is not focusable in touch mode does not take focus, so without
		// this the key-up would not reach the radio.
		vibrate.setFocusableInTouchMode(true);
		vibrate.requestFocus(); // D-pad focus applies the mode
		key(mode, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(vibrate.isChecked());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio(mode).getRingerMode());
	}

	/**
	 * Clicks the screen's "set ringtone" button and answers the picker as it does, to the screen
	 * that asked (Robolectric would hand the result to Main, the tabs' host, instead).
	 */
	private Intent pick(Activity screen, int button, Uri picked) {
		screen.findViewById(button).performClick();
		IntentForResult asked = shadowOf((Activity) main).getNextStartedActivityForResult();
		// The request code from the recorded request is passed back, so the screen receives the
		// code it asked with.
		Intent answer = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked);
		if (screen instanceof IncomingCallActivity) {
			((IncomingCallActivity) screen).onActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
		} else {
			((NotificationActivity) screen).onActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
		}
		return asked.intent;
	}

	@Test
	public void aPickedRingtoneBecomesTheDefaultWithItsTitleAndASilentPickClearsIt() throws Exception {
		File sound = new File(Environment.getExternalStorageDirectory(), "bell.ogg");
		Files.write(sound.toPath(), new byte[] { 'O', 'g', 'g', 'S' });
		ContentValues row = new ContentValues();
		row.put("_data", sound.getPath());
		row.put("title", "Bell");
		Object[][] cases = { { INCOMING, R.id.btChooseIncomingCallMusic, R.id.tvIncomingCallMusicTitle,
				RingtoneManager.TYPE_RINGTONE, "设置来电铃声", Settings.System.RINGTONE, Settings.System.DEFAULT_RINGTONE_URI },
				{ NOTIFICATION, R.id.btChooseNotificationMusic, R.id.tvNotificationMusicTitle,
						RingtoneManager.TYPE_NOTIFICATION, "设置通知铃声", Settings.System.NOTIFICATION_SOUND,
						Settings.System.DEFAULT_NOTIFICATION_URI } };
		for (Object[] c : cases) {
			Activity screen = tab((Integer) c[0]);
			int type = (Integer) c[3];
			TextView label = (TextView) screen.findViewById((Integer) c[2]);
			// Each case inserts a new internal row, which gives a fresh URI to pick.
			Uri bell = screen.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);

			Intent asked = pick(screen, (Integer) c[1], bell);
			assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, asked.getAction());
			assertEquals(type, asked.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
			assertEquals(c[4], asked.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE));
			// The picked URI becomes the default for the type, and the label shows the row's
			// title.
			assertEquals(bell, RingtoneManager.getActualDefaultRingtoneUri(screen, type));
			assertEquals("Bell", label.getText().toString());

			asked = pick(screen, (Integer) c[1], null);
			// The second picker request carries the current default as its existing URI; a null
			// pick clears the default.
			assertEquals(bell, asked.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, type));
			assertEquals("静音", label.getText().toString());

			// When the setting holds the system's default URI, the label reads the
			// default-ringtone text after a resume.
			Settings.System.putString(screen.getContentResolver(), (String) c[5], c[6].toString());
			tab(MODE);
			tab((Integer) c[0]);
			assertEquals("默认铃声", label.getText().toString());
		}
	}

	@Test
	public void fromSdCardOpensTheSdScreenWhenMountedElseToasts() {
		int[][] cases = { { INCOMING, R.id.btChooseFromSD }, { NOTIFICATION, R.id.btChooseFromSD2 } };
		for (int[] c : cases) {
			tab(c[0]).findViewById(c[1]).performClick();
			Intent intent = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(SDActivity.class.getName(), intent.getComponent().getClassName());
		}
		// With storage removed, neither button starts an activity; each shows the unmounted toast
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int[] c : cases) {
			ShadowToast.reset();
			tab(c[0]).findViewById(c[1]).performClick();
			assertNull(shadowOf((Activity) main).getNextStartedActivity());
			assertEquals("SD卡未挂载，无法选择音乐", ShadowToast.getTextOfLatestToast());
		}
	}
}
