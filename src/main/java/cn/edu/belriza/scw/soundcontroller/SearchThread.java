/*
 * Runs the search in the background. After a finished scan it calls MusicScanner.restoreAllPaths;
 * otherwise it clears the four shared lists and scans storagePath, passing the dialog and the
 * activity's handler. Results reach the UI thread as a SearchDoneTask unless the dialog was
 * cancelled meanwhile.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.ProgressDialog;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

/**
 * 搜索音乐的搜索线程
 */
final class SearchThread extends Thread {
	final SDActivity activity;
	private final ProgressDialog progressDialog;

	SearchThread(SDActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	public final void run() {
		MusicScanner.logDebug(SDActivity.TAG,"## thread finish="+MusicScanner.scanFinished);
		if (MusicScanner.scanFinished) {
			
			MusicScanner.restoreAllPaths();
		} else {

			MusicScanner.titles.clear();
			MusicScanner.durations.clear();
			MusicScanner.paths.clear();
			MusicScanner.filteredPaths.clear();
			// 调用搜索方法
			MusicScanner.scanDirectory(activity, MusicScanner.storagePath,
					progressDialog, activity.handler);
		}
		// If the search was cancelled, CancelSearchTask has already shown the partial list, so no
		// done task is posted.
		if (!activity.searchCancelled) {
			// 将搜索结果交给UI线程显示
			activity.handler.post(new SearchDoneTask(this, progressDialog));
		}
	}
}
