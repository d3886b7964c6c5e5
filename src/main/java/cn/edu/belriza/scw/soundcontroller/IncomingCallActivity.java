/*
 * Controls the incoming-call ringer through a seek bar for the ring stream volume, a label for the
 * current ringtone, a vibrate checkbox and buttons that open the system ringtone picker or an
 * SD-card music chooser. onResume rereads every value from AudioManager and RingtoneManager each
 * time the screen shows, so changes made elsewhere are picked up. User actions write back at once:
 * the volume when a drag ends or on D-pad left/right, and the ringtone when the picker returns to
 * onActivityResult.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

public class IncomingCallActivity extends Activity 
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private final String tag = IncomingCallActivity.class.getSimpleName();
	private SeekBar volumeBar;
	private TextView musicTitleView;
	private Button chooseSdButton;
	private Button chooseCallMusicButton;
	CheckBox vibrateCheck;
	AudioManager audioManager;
	private Uri ringtoneUri;
	private String ringtoneTitle;
	private Intent pickerIntent;
	
	/**
	 * 更新铃声标题的函数
	 */
	private void updateRingtoneTitle() {
		// A null URI means no ringtone is set, shown as silent; the system default-ringtone URI is
		// matched by its string form and shown with the default label instead of being looked up.
		ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
	  		  RingtoneManager.TYPE_RINGTONE);
		if (ringtoneUri != null) { 
			if(ringtoneUri.toString().equals(
					Settings.System.DEFAULT_RINGTONE_URI.toString())) {
				musicTitleView.setText("默认铃声");					
			}
			else {
				Ringtone r = RingtoneManager.getRingtone(this, ringtoneUri); 
				if(r != null) { 
					ringtoneTitle = r.getTitle(this); 
					musicTitleView.setText(ringtoneTitle);
				}
				else {
					// When the ringtone cannot be loaded, the title from the last successful
					// lookup is shown again; before any lookup that title is null.
					musicTitleView.setText(ringtoneTitle);
				}
			}
		}
		else {
			musicTitleView.setText("静音");
		}	
	}
	
	/**
	 * 更新来电铃声音量和选择按钮状态的函数
	 */
	private void updateVolumeControls() {
    	// The volume bar and both choose buttons are enabled only in normal ringer mode, so
    	// vibrate and silent modes disable them.
    	boolean enabled = (audioManager.getRingerMode() == 
    		AudioManager.RINGER_MODE_NORMAL);
        volumeBar.setEnabled(enabled);
        volumeBar.setFocusable(enabled);
        chooseSdButton.setEnabled(enabled);
        chooseCallMusicButton.setEnabled(enabled);
	}
	
	/**
	 * 音乐文件返回后的调用函数
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      // The request code is the resource id of setIncomingCallMusic, the same value onClick passes
      // to startActivityForResult; any other result is ignored.
      if (requestCode != R.string.setIncomingCallMusic) {
        return;
      }
      // Confirm the user's pick.
      if (Activity.RESULT_OK == resultCode) {
    	MusicScanner.logDebug(tag, "on create setOnClickListener:"
    		+ data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        ringtoneUri = data.getParcelableExtra(
        		RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null pick, which the picker returns for its silent choice, clears the default
        // ringtone, and updateRingtoneTitle then shows it as silent.
        if (ringtoneUri != null) {
        	RingtoneManager.setActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        } else {
        	RingtoneManager.setActualDefaultRingtoneUri(this,
              RingtoneManager.TYPE_RINGTONE, null);
        }
        updateRingtoneTitle();
      }
    }
	
	@Override
	public void onBackPressed() {
		// Back exits the whole app through MusicScanner instead of finishing only this tab.
		MusicScanner.exitApp();
	}
	
	/**
	 * 用户点击按钮时的调用函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btChooseFromSD:
				// The SD chooser opens only when MusicScanner reports a mounted card; otherwise a
				// long toast explains why.
				if(MusicScanner.isSdCardMounted()) {
					Intent sdIntent = new Intent(IncomingCallActivity.this, SDActivity.class);
					startActivity(sdIntent);
				}
				else {
					Toast.makeText(this, this.getResources().getString(R.string.tipOfUnMount), 
						Toast.LENGTH_LONG).show();
				}
			    break;
			case R.id.btChooseIncomingCallMusic:
				// 设置铃声选择intent
				pickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getResources().getString(
						R.string.setIncomingCallMusic));
				// The default entry is hidden in the picker, and the current ringtone, when there
				// is one, is passed so the picker starts on it.
				pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				if(ringtoneUri != null) {
					pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
				}
				startActivityForResult(pickerIntent, R.string.setIncomingCallMusic);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Activity创建时的调用函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		setContentView(R.layout.incomingcall);	
		MusicScanner.logDebug(tag, "## Incoming onCreate");
		
		ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, 
				RingtoneManager.TYPE_RINGTONE);
		volumeBar = (SeekBar)findViewById(R.id.sbIncomingCall);
		musicTitleView = (TextView)findViewById(R.id.tvIncomingCallMusicTitle);
		vibrateCheck = (CheckBox)findViewById(R.id.cbIncomingCallViberate);
		chooseSdButton = (Button)findViewById(R.id.btChooseFromSD);
		chooseCallMusicButton = (Button)findViewById(R.id.btChooseIncomingCallMusic);
		
		volumeBar.setOnSeekBarChangeListener(this);
		vibrateCheck.setOnClickListener(new CallVibrateListener(this));	
		chooseCallMusicButton.setOnClickListener(this);
		chooseSdButton.setOnClickListener(this);		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// After a hardware volume key the system has already changed the ring volume, so the bar
		// is synced to it and the controls are re-checked in case the ringer mode changed too.
		if ((msg.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) ||
			(msg.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)){	
			Log.d("Incoming Call","手机音量按键" + audioManager.getStreamVolume(AudioManager.STREAM_RING));
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			volumeBar.setProgress(volume);
			updateVolumeControls();
		} 
		if ((msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ||
			(msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)){	
			// D-pad left and right move the focused bar's progress, so the new value is written to
			// the ring stream with no UI flags.
			int volume = volumeBar.getProgress();
			audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			audioManager.getStreamVolume(AudioManager.STREAM_RING);
		} 
	
		return super.onKeyUp(keyCode, msg);
	}
	
	/**
	 * Activity进入暂停状态时的调用函数
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 音量进度条改变时的调用函数
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	
	/**
	 * Activity从停止或第一次启动时的调用函数
	 */
	@Override
	protected void onResume() {
		super.onResume();

    	updateVolumeControls();

        // Display current volume
        volumeBar.setProgress(audioManager.
        	getStreamVolume(AudioManager.STREAM_RING));
	        
    	// 显示当前铃声
    	updateRingtoneTitle();

    	// Set checkbox state
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
        	vibrateCheck.setEnabled(false);
        	vibrateCheck.setChecked(false);
        } else {
        	vibrateCheck.setEnabled(true);
        	if(audioManager.getVibrateSetting(
        		AudioManager.VIBRATE_TYPE_RINGER) ==
        		AudioManager.VIBRATE_SETTING_ON ||
        		audioManager.getRingerMode() == 
        		AudioManager.RINGER_MODE_VIBRATE) {
        		vibrateCheck.setChecked(true);
        	} else {
        		vibrateCheck.setChecked(false);
        	}
        }
	}
	
	/**
	 * 音量进度条开始拖动时的调用函数
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * 音量进度条停止拖动时的调用函数
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is written only when the drag ends, since onProgressChanged does nothing;
		// flag 0 sets it without showing the system volume panel or playing a sound.
		int volume = volumeBar.getProgress();
		audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
	}
}
