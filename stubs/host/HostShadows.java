/*
 * Host stand-ins for Robolectric, which hosts the app here (tests only). Robolectric fakes
 * TabActivity, ActivityGroup, TabHost and TabSpec, so Main would get no tabs: these empty shadows
 * replace its own and let the framework's real code run. Its AudioManager forgets
 * setVibrateSetting: VibrateAudioManager keeps it per type, as the platform does.
 */
package host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowViewGroup;

public final class HostShadows {

	private HostShadows() {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(className = "android.widget.TabHost$TabSpec")
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent is treated as an SDK sandbox one, whatever it holds.
			return false;
		}
	}

	@Implements(AudioManager.class)
	public static class VibrateAudioManager extends ShadowAudioManager {
		private static int vibrateSettings = 0; // system-wide, two bits per vibrate type

		static void forgetVibrateSettings() {
			vibrateSettings = 0;
		}

		@Implementation
		protected void setVibrateSetting(int vibrateType, int vibrateSetting) {
			vibrateSettings &= ~(3 << (vibrateType * 2));
			vibrateSettings |= (vibrateSetting & 3) << (vibrateType * 2);
		}

		@Implementation
		protected int getVibrateSetting(int vibrateType) {
			return (vibrateSettings >> (vibrateType * 2)) & 3;
		}
	}
}
