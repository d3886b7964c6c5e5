/*
 * Drives a notification-sound screen made of a seek bar for STREAM_NOTIFICATION, a vibration
 * checkbox handled by NotificationVibrateListener, and two buttons that pick the default
 * notification sound from the system ringtone picker or from SDActivity. onCreate only wires views
 * and listeners. onResume reads the current volume, sound title, vibrate state and ringer mode
 * into them, and releasing a hardware volume key rereads the volume and ringer mode the same way.
 * Volume is written only when a drag ends or on D-pad left/right, and a picker result is stored as
 * the default notification sound before the title is refreshed.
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

public class NotificationActivity  extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Package-visible, like cbVibration, because NotificationVibrateListener reaches both through
	 * this activity.
	 */
	AudioManager audioManager;

	private SeekBar bar;
	private Button sdcard;
	private Button local;
	private TextView tvMusicTitle;
	/**
	 * Current default notification sound, which is also preselected in the picker when it is not
	 * null.
	 */
	private Uri defaultUri;
	private String musicTitle;
    private Intent intent;

	CheckBox cbVibration;
	
	/**
	 * Shows the silent label when no default is set, and the default label when the setting points
	 * at the system default-notification URI. Otherwise it shows the ringtone's own title, keeping
	 * the last title read when no Ringtone can be built.
	 */
	private void refreshRingtoneTitle()
	{
		defaultUri=RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION);
		if(defaultUri!=null)
		{
			
			
	    	if(defaultUri.toString().equals(Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
			{
	    		tvMusicTitle.setText("默认铃声");
	    	}
			else
			{
				  Ringtone dr = RingtoneManager.getRingtone(NotificationActivity.this,defaultUri);
		        
			      if(dr!=null)
			      {
			    	musicTitle=dr.getTitle(NotificationActivity.this);    
			        tvMusicTitle.setText(musicTitle);
			      }
				  else
				  {
					  tvMusicTitle.setText(musicTitle);
				  }
			}
			
		}
		else//未设置铃声时显示"静音"
		{
				tvMusicTitle.setText("静音");		
		}
		
	}
	/**
	 * Only normal ringer mode enables the seek bar and both pick buttons; vibrate and silent modes
	 * both disable them.
	 */
	private void updateVolumeControls() {
		
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
			bar.setEnabled(true);
			bar.setFocusable(true);
			sdcard.setEnabled(true);
			local.setEnabled(true);
			}
		else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
		{
			bar.setEnabled(false);
			bar.setFocusable(false);
			sdcard.setEnabled(false);
			local.setEnabled(false);
		}
		else
		{
			bar.setEnabled(false);
			bar.setFocusable(false);
			sdcard.setEnabled(false);
			local.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The string resource id doubles as the request code that onClick passes to
		// startActivityForResult.
		case(R.string.setNotificationMusic):
		      if(RESULT_OK==resultCode)
		      {    	  
		    	  Log.d("Notification Activity ","on create setOnClickListener:"+data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		    	  // A null picked URI means silence was chosen; it is written as null, which
		    	  // clears the default and makes refreshRingtoneTitle show the silent label.
		    	  defaultUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		           
		    	  if(defaultUri!=null)
		           RingtoneManager.setActualDefaultRingtoneUri(NotificationActivity.this,  RingtoneManager.TYPE_NOTIFICATION, defaultUri);
		           else	
		           RingtoneManager.setActualDefaultRingtoneUri(NotificationActivity.this,  RingtoneManager.TYPE_NOTIFICATION, null);
	              
		    	  refreshRingtoneTitle();
		      }
		      break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does only what MusicScanner.exitApp does.
		MusicScanner.exitApp();
	}
	public void onClick(View v) {
		switch( v.getId())
		{
		case(R.id.btChooseNotificationMusic):
			  intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			  
			  intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
              intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(
							R.string.setNotificationMusic));
              // EXTRA_RINGTONE_SHOW_DEFAULT set to false keeps the default entry out of the picker
              // list.
              intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
              if(defaultUri!=null)
              intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,defaultUri);
              startActivityForResult(intent, R.string.setNotificationMusic);
			break;
			
		case(R.id.btChooseFromSD2):
			// The SD picker opens only when MusicScanner.isSdCardMounted() reports a mounted card;
			// otherwise a long toast shows the unmount tip.
			if(MusicScanner.isSdCardMounted())
			{
		       startActivity(new Intent(NotificationActivity.this,SDActivity.class));
			}
			else
			{
				 Toast.makeText(NotificationActivity.this,
						 getResources().getString(R.string.tipOfUnMount),
							Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
				break;		
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setContentView(R.layout.notification);
		Log.d("Notification Activity ","on create");
		
		defaultUri=RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION);
		bar =(SeekBar)findViewById(R.id.sbNotification);
		tvMusicTitle = (TextView) findViewById(R.id.tvNotificationMusicTitle);
        cbVibration = (CheckBox) findViewById(R.id.cbNotificationViberate);
        sdcard = (Button)findViewById(R.id.btChooseFromSD2);
        local = (Button)findViewById(R.id.btChooseNotificationMusic);
       
        bar.setOnSeekBarChangeListener(this);
        cbVibration.setOnClickListener(new NotificationVibrateListener(this));	
      	sdcard.setOnClickListener(this);
       	local.setOnClickListener(this);
	}

	 @Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
	           // Hardware volume keys may change the volume or the ringer mode, so the bar and the
	           // enabled state are reread after the key is released.
	           if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP||event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)
	           {
	        	   int old = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	        	   bar.setProgress(old);
	        	   updateVolumeControls();
	           }
	           if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT||event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT)
	           {
	           	// D-pad left/right move the bar by keyboard, so the new progress is written to the
	           	// stream; flag 0 shows no system volume UI.
	           	audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, bar.getProgress(), 0);
	           	audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	           }
				return super.onKeyUp(keyCode, event);
		}
	 @Override
		protected void onPause() {
			super.onPause();
		}
		/**
		 * Left empty so that dragging changes no volume until onStopTrackingTouch.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}	
		@Override
		protected void onResume() {
			super.onResume();
			// Synchronize the progress bars on Resume
			bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			refreshRingtoneTitle();
			
			// In silent mode vibration is shown unchecked and cannot be changed. Otherwise it is
			// checked when notification vibration is on or when the ringer itself is in vibrate
			// mode.
			if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
			{
				 cbVibration.setEnabled(false);
				 cbVibration.setChecked(false);
				
			}
			else
			{
				cbVibration.setEnabled(true);
				
				if(audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON||audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
				{
					 cbVibration.setChecked(true);
				}
				else
				{
					cbVibration.setChecked(false);
				}
			}
			updateVolumeControls();
		}

		public void onStartTrackingTouch(SeekBar seekBar){}
		/**
		 * Commits the bar's final position as the notification volume; for example, releasing at 5
		 * sets STREAM_NOTIFICATION to 5.
		 */
		public void onStopTrackingTouch(SeekBar seekBar){
			int progress = bar.getProgress();
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
			
		}
	
		

}
