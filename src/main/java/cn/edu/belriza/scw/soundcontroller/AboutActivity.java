/*
 * Shows a fixed help text about the app with the installed version appended, and places an ad
 * banner below it.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import com.adview.AdViewLayout;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// 修改标题文字
		this.setTitle("声音控制台-关于");
		
		TextView tvAbout = (TextView)this.findViewById(R.id.tv_about);
		
		// 获取版本号
		String strVersion = "";
		PackageManager pm = getPackageManager();
        // If the package lookup fails, strVersion stays empty and the last line of the text ends
        // without a version.
        try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			strVersion += "v" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
        
		// 编辑显示文字
		String strAbout = 
		"1. 声音控制台可以帮助您进行手机铃声设置和音量调节，" +
		"还可以把SD卡里的音乐设为铃声。\n\n" +
		"2. 左右滑动屏幕，可以在来电、通知、其他、模式间来回切换，" +
		"方便操作。\n\n" +
		"3. 由于Android系统的振动模式和静音模式，只允许媒体和闹钟可发声，" + 
		"所以当您要设置来电音乐或通知音乐时，请先选择标准模式。\n\n" +
		"4. 从SD卡中选择音乐时，短按音乐名可以播放音乐进行试听，" +
		"长按音乐名进行铃声设置。\n\n" +
		"5. 如果搜索音乐文件时间过长，可能是由于手机上安装的应用" +
		"产生了过多的垃圾文件，请及时清理。\n\n" +
		"6. 您在使用过程中，如果出现问题或有其他建议，请联系" + 
		"feedback@mail.example\n\n" +
		"7. 感谢您使用声音控制台"+ strVersion;

		tvAbout.setText(strAbout);
		
		// 添加广告
		LinearLayout ly = (LinearLayout) findViewById(R.id.adLayout_about);  
		// The ad banner is added only when the layout contains the adLayout_about container, and
		// it is keyed by MusicScanner.appKey.
		if( ly != null ) {  
			AdViewLayout adLayout = new AdViewLayout(this, MusicScanner.appKey);  
			ly.addView(adLayout);  
			ly.invalidate();  
			} 
	}
}
