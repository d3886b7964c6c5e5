/*
 * Hosts the four settings screens (call, notification, other and mode) as tabs of one TabActivity
 * and lets the user switch between them with horizontal swipes. onTouchEvent feeds every touch to
 * a GestureDetector, whose onFling callback moves the current tab one step with wraparound. The
 * TabHost is kept in a public static field so other classes can reach it. An options menu offers
 * an About screen and a quit item.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TabHost;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

public class Main extends TabActivity 
	implements GestureDetector.OnGestureListener,
	MenuItem.OnMenuItemClickListener {
	private GestureDetector gestureDetector;
	
	public static TabHost tabHost;
	
	/**
	 * 用户按返回键时的调用函数
	 */
	@Override
	public void onBackPressed() {
		Log.d("Main  Activity ", "on back pressed");
		// Back exits the app through MusicScanner instead of just finishing the tab host.
		MusicScanner.exitApp();
	}
	
	/**
	 * Activity创建时的调用函数
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {        	
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        tabHost = getTabHost();  
        // The main layout is inflated straight into the tab content area and attached to it.
        LayoutInflater.from(this).inflate(R.layout.main, 
           tabHost.getTabContentView(), true);
        
        // 添加标签页
        tabHost.addTab(tabHost.newTabSpec(this.getResources().getString(R.string.tab1))
        .setIndicator("来电", this.getResources().getDrawable(R.drawable.incomingcall))
        .setContent(new Intent(this, IncomingCallActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec(this.getResources().getString(R.string.tab2))
        .setIndicator("通知", this.getResources().getDrawable(R.drawable.notification))
        .setContent(new Intent(this, NotificationActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec(this.getResources().getString(R.string.tab3))
        .setIndicator("其他", this.getResources().getDrawable(R.drawable.other))
        .setContent(new Intent(this, OtherActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec(this.getResources().getString(R.string.tab4))
        .setIndicator("模式", this.getResources().getDrawable(R.drawable.mode))
        .setContent(new Intent(this, ModeActivity.class)));
        
        gestureDetector = new GestureDetector(this);            
    }
	
	/**
	 * 创建菜单选项时的调用函数 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids Menu.FIRST and Menu.FIRST + 1 are the values onMenuItemClick switches on.
		MenuItem about = menu.add(1, Menu.FIRST + 0, 1, "关于");
		about.setIcon(R.drawable.about);
		MenuItem quit = menu.add(1, Menu.FIRST + 1, 2, "退出");
		quit.setIcon(R.drawable.exit);
		about.setOnMenuItemClickListener(this);
		quit.setOnMenuItemClickListener(this);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public boolean onDown(MotionEvent e) {		
		return false;
	}

	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 手势动作
		int offsetX = 0;
		// A swipe covering 40 pixels or less in x leaves offsetX at 0, so the tab stays put.
		int skip = 40;//触发后又有效果的范围
		float oriX = e1.getX();
		float endX = e2.getX();
		float distance = oriX - endX;
		int currentTab = tabHost.getCurrentTab(); 
		// Example: a fling from x=300 to x=200 gives a distance of 100, which is above 40, so
		// offsetX is -1 and the previous tab is shown; from tab 0 that yields -1, which wraps to
		// 3.
		if( distance > skip){
			offsetX = -1;
		}
		if( distance < -skip){
			offsetX = 1;
		}
		
		//控制在0到3之间
		currentTab += offsetX;
		if(currentTab == -1){
			currentTab = 3;
		}
		// Index 4 wraps to 0; these two checks are enough because offsetX only ever moves one
		// step.
		if(currentTab == 4){
			currentTab =0;
		}
		tabHost.setCurrentTab(currentTab);
		return false;
	}

	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 菜单项点击时的调用函数
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			Intent aboutIntent = new Intent(Main.this,AboutActivity.class);
			startActivity(aboutIntent);  	
			break;
		case Menu.FIRST + 1:	
			// Quit ends the process with System.exit(1) instead of finishing the activity.
			System.exit(1);
			break;
		}
		return true;
	}

	/**
	 * Activity进入暂停状态时的调用函数
	 */
	@Override
	protected void onPause(){          
		super.onPause();
	}
	
	/**
	 * Activity重新从暂停状态恢复时的调用函数
	 */
	@Override
	protected void onResume() {        
		super.onResume();      
	}
	
	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
		float distanceX,float distanceY) {
		return false;
	}
	
	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * GestureDetector中的回调函数
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * 触摸事件交给GestureDetector处理
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) { 		
        // Only touches that reach this activity are seen here, and the detector's result decides
        // whether the event counts as handled.
        return gestureDetector.onTouchEvent(event);        
    }
	
}
