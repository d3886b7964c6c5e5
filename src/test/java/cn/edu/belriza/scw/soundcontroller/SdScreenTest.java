/*
 * Fills external storage with music files, registers three of them in the inherited mediaStore
 * provider, and opens SDActivity from the incoming-call tab. It checks the scan result and
 * durations, restoring instead of rescanning, closed lookup cursors, the fallback when no media
 * provider exists, cancelling a scan partway, filtering by title, playback and release of the
 * MediaPlayer, and setting a file as a default sound. Tests that poll run the main looper by hand,
 * so posts from the scan thread are delivered.
 */
package cn.edu.belriza.scw.soundcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import host.HostSetup;
import host.MediaStoreStandIn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SdScreenTest extends HostSetup {
	private File card;
	/**
	 * Filled by the create listener, so the last entry is the player created most recently.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/**
	 * Creates an empty file, and any missing parent directories, under the card root.
	 */
	private File file(String path) throws IOException {
		File file = new File(card, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** The media scanner's row for a file: its URI. */
	private Uri row(File file, String duration) {
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("title", file.getName());
		values.put("duration", duration);
		// The duration is in milliseconds, stored as text.
		return mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Before
	public void putMusicOnTheCard() throws IOException {
		card = Environment.getExternalStorageDirectory();
		// Four music files plus notes.txt, which the scan leaves out. 185999 ms shows as 03:05
		// because the partial second is dropped; 7000 shows as 00:07 and 61000 as 01:01. beta.ogg
		// has no row, so its duration is unknown.
		row(file("music/Alpha.mp3"), "185999");
		file("music/old/beta.ogg"); // not in the media store
		row(file("Ring.wav"), "7000");
		row(file("tune.mid"), "61000");
		file("notes.txt");
		// Every MediaPlayer created during a test is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Opens the SD screen from 从SD卡选择 on the 来电 tab. */
	private ActivityController<SDActivity> open() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getCurrentActivity().findViewById(R.id.btChooseFromSD).performClick();
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		return Robolectric.buildActivity(SDActivity.class, intent).setup();
	}

	private static String tip(SDActivity sd) {
		return ((TextView) sd.findViewById(R.id.tvSearchTip)).getText().toString();
	}

	/**
	 * Polls for up to 10 s until the tip text is set, running the main looper each time so the
	 * scan thread's posts are delivered.
	 */
	private static SDActivity scanned(ActivityController<SDActivity> controller) throws InterruptedException {
		SDActivity sd = controller.get();
		for (long end = System.currentTimeMillis() + 10000; tip(sd).isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return sd;
	}

	/** The rows shown: title and duration. */
	private static Map<String, String> rows(SDActivity sd) {
		// TreeMap sorts by title, so the checks do not depend on scan order; capitals sort before
		// lower case.
		Map<String, String> rows = new TreeMap<>();
		ListView list = (ListView) sd.findViewById(R.id.lvSD);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
			rows.put(((TextView) row.getChildAt(0)).getText().toString(),
					((TextView) row.getChildAt(1)).getText().toString());
		}
		return rows;
	}

	private static int position(String title) {
		// Looks the title up in MusicScanner's parallel titles and paths lists, then finds that
		// path's row in the filtered list.
		return MusicScanner.filteredPaths.indexOf(MusicScanner.paths.get(MusicScanner.titles.indexOf(title)));
	}

	@Test
	public void scanFindsTheMusicWithDurationsAndAReopenRestoresIt() throws Exception {
		SDActivity sd = scanned(open());
		assertEquals("共找到4首音乐", tip(sd));
		assertEquals("{Alpha.mp3=03:05, Ring.wav=00:07, beta.ogg=未知, tune.mid=01:01}", rows(sd).toString());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog is closed once the scan ends, and its message keeps the final count.
		assertFalse(progress.isShowing());
		assertEquals("正在搜索SD卡中的音乐文件\n已找到4首音乐",
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());

		file("later.mp3");
		// later.mp3 now exists, yet the count stays at 4, so the list was restored rather than
		// rescanned.
		sd = scanned(open()); // restored, not scanned again
		assertEquals("共找到4首音乐", tip(sd));
		assertEquals(4, rows(sd).size());
	}

	/** The media store, keeping the cursors of its lookups by file. */
	public static class LookupsKept extends MediaStoreStandIn {
		final List<Cursor> lookups = new ArrayList<>();

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Only the per-file lookups are kept, not any other query the scan makes.
			if ("_data=?".equals(selection)) {
				lookups.add(cursor);
			}
			return cursor;
		}
	}

	@Test
	public void theScanClosesTheCursorOfEachLookup() throws Exception {
		LookupsKept store = Robolectric.setupContentProvider(LookupsKept.class, "media");
		scanned(open());
		// One lookup for each music file found, including beta.ogg, which has no row.
		assertEquals(4, store.lookups.size());
		for (Cursor lookup : store.lookups) {
			assertTrue(lookup.isClosed());
		}
	}

	@Test
	public void withoutAMediaStoreTheScanShowsEachDurationAsUnknown() throws Exception {
		// With no provider under the media authority, every duration falls back to the unknown
		// text.
		ShadowContentResolver.registerProviderInternal("media", null);
		SDActivity sd = scanned(open());
		assertEquals("共找到4首音乐", tip(sd));
		assertEquals("{Alpha.mp3=未知, Ring.wav=未知, beta.ogg=未知, tune.mid=未知}", rows(sd).toString());
	}

	@Test
	public void cancellingTheProgressDialogStopsTheScanWithThePartialList() throws Exception {
		Thread scan;
		ActivityController<SDActivity> controller;
		synchronized (Looper.getMainLooper().getQueue()) { // the scan waits to post its first find
			controller = open();
			scan = null;
			// Searches every thread for a SearchThread whose stack shows enqueueMessage, meaning
			// it is blocked while posting; the loop gives up after 10 s.
			for (long end = System.currentTimeMillis() + 10000; scan == null && System.currentTimeMillis() < end;) {
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					if (thread.getKey() instanceof SearchThread
							&& Arrays.toString(thread.getValue()).contains("enqueueMessage")) {
						scan = thread.getKey();
					}
				}
			}
			// The dialog is cancelled while the scan is still blocked, so the scan sees the
			// cancellation as soon as the queue is released.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		scan.join();
		// Runs whatever the scan posted before it ended, so the tip and list are up to date.
		shadowOf(Looper.getMainLooper()).idle();
		SDActivity sd = controller.get();
		assertEquals("搜索被中断，已找到1首音乐", tip(sd));
		assertEquals(1, MusicScanner.paths.size()); // the file in hand, then no more
		assertEquals(1, rows(sd).size());

		sd = scanned(open()); // a cancelled scan is not restored: the card is scanned again
		assertEquals("共找到4首音乐", tip(sd));
	}

	@Test
	public void typingFiltersRowsByTitleIgnoringCase() throws Exception {
		SDActivity sd = scanned(open());
		EditText search = (EditText) sd.findViewById(R.id.etSearch);
		// An uppercase T matches beta.ogg and tune.mid but not Alpha.mp3 or Ring.wav.
		search.setText("T");
		assertEquals("共找到2首音乐", tip(sd));
		assertEquals("{beta.ogg=未知, tune.mid=01:01}", rows(sd).toString());
		search.setText("");
		assertEquals("共找到4首音乐", tip(sd));
	}

	@Test
	public void aTapPlaysTheRowAndAnUnreadableFileToasts() throws Exception {
		// Any player that loads tune.mid fails with this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(card, "tune.mid").getPath()),
				new IOException("not a sound"));
		SDActivity sd = scanned(open());
		ListView list = (ListView) sd.findViewById(R.id.lvSD);
		// The screen's player is the last one created.
		ShadowMediaPlayer player = players.get(players.size() - 1);

		list.performItemClick(null, position("Ring.wav"), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(new File(card, "Ring.wav").getPath()), player.getDataSource());

		list.performItemClick(null, position("tune.mid"), 0);
		assertEquals("文件'tune.mid'不是有效的铃声文件", ShadowToast.getTextOfLatestToast());

		sd.onBackPressed();
		// Back releases the player, which puts it in the END state, and finishes the screen.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(sd.isFinishing());
	}

	@Test
	public void theSystemEndingTheScreenReleasesThePlayer() throws Exception {
		ActivityController<SDActivity> controller = open();
		SDActivity sd = scanned(controller);
		ShadowMediaPlayer player = players.get(players.size() - 1);
		((ListView) sd.findViewById(R.id.lvSD)).performItemClick(null, position("Ring.wav"), 0);
		// Destroying the screen through its lifecycle releases the player too.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aLongPressSetsTheFileAsTheDefaultSoundOfTheChosenType() throws Exception {
		SDActivity sd = scanned(open());
		ListView list = (ListView) sd.findViewById(R.id.lvSD);
		// Each entry lists the sound types that one dialog choice must set; the fourth choice sets
		// all three.
		int[][] types = { { RingtoneManager.TYPE_RINGTONE }, { RingtoneManager.TYPE_NOTIFICATION },
				{ RingtoneManager.TYPE_ALARM },
				{ RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM } };
		String[] toasts = { "来电铃声", "通知铃声", "闹钟的默认铃声", "所有铃声" };
		for (int choice = 0; choice < 4; choice++) {
			// Ring.wav already has a media row, but beta.ogg has none, so a long press on it must
			// register it.
			for (String title : new String[] { "Ring.wav", "beta.ogg" }) { // in the media store, and not
				list.getOnItemLongClickListener().onItemLongClick(list, null, position(title), 0);
				ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
				assertEquals("[来电铃声, 通知铃声, 闹钟铃声, 全部铃声]", Arrays.toString(dialog.getItems()));
				dialog.clickOnItem(choice);
				assertEquals("已将'" + title + "'设为" + toasts[choice], ShadowToast.getTextOfLatestToast());
				Uri sound;
				try (Cursor rows = mediaStore.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
						new String[] { new File(card, title.equals("beta.ogg") ? "music/old/beta.ogg" : title).getPath() }, null)) {
					// Exactly one row after all four choices, so repeated long presses do not
					// register the file twice.
					assertEquals(1, rows.getCount()); // registered once
					rows.moveToFirst();
					sound = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.getLong(0));
				}
				for (int type : types[choice]) {
					assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(sd, type));
				}
			}
		}
	}
}
