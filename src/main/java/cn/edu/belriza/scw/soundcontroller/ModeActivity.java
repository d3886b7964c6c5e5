/*
 * Lets the user pick the phone's ringer mode (normal, vibrate or silent) from three radio buttons
 * and shows an ad banner below them. The buttons are set from AudioManager when the screen is
 * created. The chosen mode is written back whenever a button is clicked or gains D-pad focus.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import com.adview.AdViewLayout;

public class ModeActivity extends Activity implements View.OnClickListener {
	private RadioButton normalButton, vibrateButton, silentButton;
	private AudioManager audioManager;

	@Override
	public void onBackPressed() {
		// Back exits the whole app through MusicScanner.
		MusicScanner.exitApp();
	}
	
	/**
	 * 用户点击时的调用函数
	 */
	@Override
	public void onClick(View v) {
		// By the time onClick runs, the clicked radio button is already checked, so the first
		// checked button in normal, vibrate, silent order decides the mode.
		if (normalButton.isChecked()) {
			normalButton.setChecked(true);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (vibrateButton.isChecked()) {
			vibrateButton.setChecked(true);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (silentButton.isChecked()) {
			silentButton.setChecked(true);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	/**
	 * Activity创建时的调用函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		normalButton = (RadioButton) findViewById(R.id.rdNormal);
		vibrateButton = (RadioButton) findViewById(R.id.rdViberate);
		silentButton = (RadioButton) findViewById(R.id.rdSilent);
		// 更新设置
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			normalButton.setChecked(true);
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			vibrateButton.setChecked(true);
		} else {
			silentButton.setChecked(true);
		}

		normalButton.setOnClickListener(this);
		vibrateButton.setOnClickListener(this);
		silentButton.setOnClickListener(this);

		// 添加广告
		LinearLayout ly = (LinearLayout) findViewById(R.id.adLayout_mode);  
		// The banner appears only if the layout contains the adLayout_mode container.
		if( ly != null ) {  
			AdViewLayout adLayout = new AdViewLayout(this, MusicScanner.appKey);  
			ly.addView(adLayout);  
			ly.invalidate();  
			} 
	}

	/**
	 * 键盘按钮释放时的调用函数
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Moving focus with D-pad up or down checks the newly focused button and applies its mode
		// at once, so the selection follows focus without a click.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// 更新设置
			if (normalButton.isFocused()) {
				normalButton.setChecked(true);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			} else if (vibrateButton.isFocused()) {
				vibrateButton.setChecked(true);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} else if (silentButton.isFocused()) {
				silentButton.setChecked(true);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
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
	 * Activity重新从暂停状态恢复时的调用函数
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
