/*
 * The host setup that the start and every test use (tests only): Robolectric with the stand-in
 * shadows, and before each run the state of a freshly started process on a phone: the SD card
 * mounted, the stand-in media store registered for "media", and a player that plays each file on
 * the card.
 */
package host;

import android.os.Environment;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealActivityGroup.class, HostShadows.RealTabActivity.class,
		HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.NoSdkSandbox.class,
		HostShadows.VibrateAudioManager.class })
public abstract class HostSetup {

	@Before
	public final void startHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MusicScanner's state lives as long as the process: each run starts a new one.
		MusicScanner.storagePath = Environment.getExternalStorageDirectory().getPath();
		MusicScanner.stopped = false;
		MusicScanner.scanState = 0;
		MusicScanner.titles.clear();
		MusicScanner.durations.clear();
		MusicScanner.paths.clear();
		MusicScanner.filteredPaths.clear();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		File card = Environment.getExternalStorageDirectory();
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> onCard(card, source) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
	}

	private static boolean onCard(File dir, DataSource source) {
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory() ? onCard(file, source)
					: DataSource.toDataSource(file.getPath()).equals(source)) {
				return true;
			}
		}
		return false;
	}
}
