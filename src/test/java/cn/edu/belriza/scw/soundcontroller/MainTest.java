/*
 * Builds Main through Robolectric and checks its four labelled tabs and their hosted activities,
 * horizontal flings that step one tab with wrap-around, the about menu item, and that both the
 * quit menu item and back end the process with status 1, caught by a temporary SecurityManager.
 */
package cn.edu.belriza.scw.soundcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TabWidget;
import android.widget.TextView;

import host.HostSetup;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends HostSetup {

	/**
	 * Each test builds a new Main. Main.tabHost is static, so it refers to the Main built most
	 * recently.
	 */
	private Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void showsFourTabsEachHostingItsActivity() {
		Main main = start();
		TabWidget tabs = main.getTabWidget();
		String[] labels = { "来电", "通知", "其他", "模式" };
		Class<?>[] screens = { IncomingCallActivity.class, NotificationActivity.class,
				OtherActivity.class, ModeActivity.class };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			TextView label = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], label.getText().toString());
			Main.tabHost.setCurrentTab(i);
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
	}

	/**
	 * A down, a move to the midpoint and an up 40 ms apart, all at y 200.
	 */
	private void fling(Main main, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		main.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		main.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		main.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void flingMovesOneTabAndWrapsAtTheEnds() {
		Main main = start();
		fling(main, 300, 100); // to the left: back one tab, from the first to the last
		// Moving back from the first tab wraps to tab 3.
		assertEquals(3, Main.tabHost.getCurrentTab());
		fling(main, 300, 100);
		assertEquals(2, Main.tabHost.getCurrentTab());
		fling(main, 100, 300); // to the right: on one tab
		fling(main, 100, 300);
		// From tab 2, two right flings go to 3 and then wrap to 0.
		assertEquals(0, Main.tabHost.getCurrentTab());
		// A 20-pixel movement leaves the tab unchanged.
		fling(main, 100, 120); // too short
		assertEquals(0, Main.tabHost.getCurrentTab());
	}

	@Test
	public void menuAboutOpensAboutWithTheVersion() {
		Main main = start();
		// Menu.FIRST is the about item; Menu.FIRST + 1 is quit.
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.FIRST, 0));
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
		assertTrue(text, text.endsWith("感谢您使用声音控制台v1.0"));
		// The about screen's ad layout holds exactly one child.
		assertEquals(1, ((android.view.ViewGroup) about.findViewById(R.id.adLayout_about)).getChildCount());
	}

	@Test
	public void menuQuitAndBackEndTheApp() {
		Main main = start();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // turns System.exit into an exception
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Runnable[] ends = { () -> main.getWindow().performPanelIdentifierAction(
					Window.FEATURE_OPTIONS_PANEL, Menu.FIRST + 1, 0), main::onBackPressed };
			for (Runnable end : ends) {
				try {
					end.run();
					fail("the app did not end");
				} catch (SecurityException e) {
					assertEquals("exit 1", e.getMessage());
				}
			}
		} finally {
			// Restoring the manager in finally keeps System.exit working normally after this test.
			System.setSecurityManager(before);
		}
	}
}
