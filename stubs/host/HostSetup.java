/*
 * The host setup that the start and every test use (tests only): Robolectric with the stand-in
 * shadows, and before each run a freshly started phone and process: the SD card
 * mounted, the stand-in media store registered for "media", and a player that plays each file on
 * the card and each media store sound whose file exists.
 */
package host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	protected MediaStoreStandIn mediaStore;

	@Before
	public final void startHost() {
		File card = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostShadows.VibrateAudioManager.forgetVibrateSettings();
		// MusicScanner's state lives as long as the process: each run starts a new one.
		MusicScanner.storagePath = card.getPath();
		MusicScanner.scanFinished = false;
		MusicScanner.zeroCallVolumeRefusals = 0;
		MusicScanner.titles.clear();
		MusicScanner.durations.clear();
		MusicScanner.paths.clear();
		MusicScanner.filteredPaths.clear();
		mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// Every sound that can be played reports a 1000 ms duration and no preparation delay,
		// whatever its file holds.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> onCard(card, source) || inMediaStore(source)
						? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
	}

	private static boolean inMediaStore(DataSource source) {
		Context context = RuntimeEnvironment.getApplication();
		for (Uri table : new Uri[] { MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI }) {
			try (Cursor rows = context.getContentResolver().query(table, new String[] { "_id", "_data" },
					null, null, null)) {
				while (rows.moveToNext()) {
					Uri sound = ContentUris.withAppendedId(table, rows.getLong(0));
					if (rows.getString(1) != null && new File(rows.getString(1)).exists()
							&& DataSource.toDataSource(context, sound).equals(source)) {
						return true;
					}
				}
			}
		}
		return false;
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
