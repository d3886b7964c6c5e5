/*
 * Walks external storage recursively and collects audio files by extension into shared static
 * lists. Titles, formatted durations and paths are kept at matching indices, and a filtered path
 * list serves the current search. Each duration comes from the media store row for the file's
 * path. Each hit posts a ScanProgressUpdater to the handler, so the dialog shows the running
 * count. The filter methods rebuild the filtered lists from the full ones, and nothing here clears
 * the full lists between scans.
 */
package cn.edu.belriza.scw.soundcontroller.scan;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import cn.edu.belriza.scw.soundcontroller.SDActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicScanner {
	private static final String TAG = MusicScanner.class.getSimpleName();
	public static int zeroCallVolumeRefusals = 0;
	public static int zeroCallVolumeHintLimit = 2;
	public static String appKey = "YOUR_APP_KEY";
	public static List titles = new ArrayList();
	public static List durations = new ArrayList();
	public static List paths = new ArrayList();
	public static List filteredPaths = new ArrayList();
	public static boolean scanFinished = false;
	public static String storagePath;
	public static List filteredTitles = new ArrayList();
	public static List filteredDurations = new ArrayList();

	static {
		storagePath = Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Returns the text after the last '/', so "/a/b.mp3" gives "b.mp3". With no '/', lastIndexOf
	 * gives -1 and the whole string comes back.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1, path.length());
	}

	public static void exitApp() {
		System.exit(1);
	}

	/**
	 * The cancel flag is checked on entry and before each file, so cancelling stops both
	 * descending and adding. Subdirectories are scanned depth-first before their later siblings,
	 * and any path containing "/sdcard/sina" is skipped along with everything below it.
	 */
	public static void scanDirectory(SDActivity activity, String path,
			ProgressDialog dialog, Handler handler) {
		if (activity.searchCancelled) {
			Log.d(TAG, "## user cancel ");
			return;
		}
		if (path.contains("/sdcard/sina")) { //NON-NLS
			return;
		}
		final File parent = new File(path);
		File children[] = parent.listFiles();
		// listFiles gives null for an unreadable path or a non-directory, which quietly ends this
		// branch.
		if (children == null) {
			return;
		}
		for (File file : children) {
			if (file == null) {
				continue;
			}
			String curDirFilePath = file.getAbsolutePath();
			if (file.isDirectory()) {
				scanDirectory(activity, curDirFilePath, dialog, handler);
				continue;
			}
			String lowercasePath = curDirFilePath.toLowerCase();
			if (activity.searchCancelled
					|| (!lowercasePath.endsWith(".mp3")		//NON-NLS
							&& !lowercasePath.endsWith(".wav")	//NON-NLS
							&& !lowercasePath.endsWith(".ogg")	//NON-NLS
							&& !lowercasePath.endsWith(".mid")) //NON-NLS
			) {
				continue;
			}
			// Each accepted file gets exactly one add to titles, durations, paths and
			// filteredPaths, which keeps their indices aligned.
			titles.add(getFileName(curDirFilePath));
			String duration = null;
			Cursor cur = activity.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,
					"_data=?",	//NON-NLS
					new String[] { curDirFilePath }, null);
			
			// Only the first matching media row is read; a file not yet indexed, or no media store,
			// leaves duration null and becomes "未知".
			if (cur != null) {
				cur.moveToFirst();
				if (cur.getCount() != 0)
					duration = cur.getString(cur.getColumnIndex("duration")); //NON-NLS
				cur.close();
			}
			// Only a whole string of digits with no leading zero, or a single "0", counts as a
			// millisecond value. Anything else gets the placeholder.
			if ((duration == null)
					|| !duration.matches("^[1-9]\\d*|0$")) { //NON-NLS
				duration = "未知";	//NON-NLS
			} else {
				// For example, "215000" gives 215 s, which is 3 min 35 s, shown as "03:35".
				// Minutes are not folded into hours, so "3700000" gives "61:40".
				int seconds = Math.round(Integer.parseInt(duration) / 1000);
				int mins = seconds / 60;
				int secs = seconds % 60;
				String min = String.valueOf(mins);
				String sec = String.valueOf(secs);
				if (mins < 10) {
					min = "0" + mins;	//NON-NLS
				}
				if (secs < 10) {
					sec = "0" + secs;	//NON-NLS
				}
				duration = min
						+ ":"	//NON-NLS
						+ sec;
			}
			durations.add(duration);
			paths.add(curDirFilePath);
			filteredPaths.add(curDirFilePath);
			MusicScanner.logDebug(TAG, activity.searchCancelled + " ## " + curDirFilePath); //NON-NLS
			// The dialog change runs on the handler's thread, with one post for each file found.
			handler.post(new ScanProgressUpdater(dialog));
		}

	}

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static String getFileNameWithoutExtension(
			String str) {
		// "/a/b.mp3" gives "b". A name with no '.' makes the end index -1, and substring then
		// throws.
		return str.substring(str.lastIndexOf('/') + 1, str.lastIndexOf('.'));
	}

	public static boolean isSdCardMounted() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted"); //NON-NLS
	}
	
	
	/**
	 * 过滤筛选后数据源filteredPaths的还原
	 */
	public static void restoreAllPaths() {
		// Only filteredPaths is rebuilt here, and filteredTitles and filteredDurations keep what
		// the last filter left.
		filteredPaths.clear();
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			String curpath = (String) iterator.next();
			filteredPaths.add(curpath);
		}
	}
	
	/**
	 * 根据关键字筛选过滤后数据源filteredPaths
	 */
	public static void filterByKeyword(String keyword) {
		filteredPaths.clear();
		filteredTitles.clear();
		filteredDurations.clear();
		// The match is a case-insensitive substring test on the file name, so an empty keyword
		// keeps every entry. Matches stay in scan order, and the three filtered lists stay
		// index-aligned.
		for (int i = 0; i < titles.size(); i++) {
			String curtitle = titles.get(i).toString().toLowerCase();
			if (curtitle.contains(keyword.toLowerCase())) {
				filteredTitles.add(titles.get(i));
				filteredDurations.add(durations.get(i));
				filteredPaths.add(paths.get(i));
			}
		}
	}
}
