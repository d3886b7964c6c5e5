/*
 * Runs on the UI thread once a search ends without being cancelled. It shows the count from
 * filteredPaths and binds a fresh adapter over MusicScanner's titles and durations. It then clears
 * the activity's searchCancelled flag so the next search can post its result, and dismisses the
 * progress dialog last.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.ProgressDialog;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

/**
 * UI线程处理搜索结果
 */
final class SearchDoneTask implements Runnable {
	final SearchThread searchThread;
	private final ProgressDialog progressDialog;

	SearchDoneTask(SearchThread searchThread, ProgressDialog progressDialog) {
		this.searchThread = searchThread;
		this.progressDialog = progressDialog;
	}

	/**
	 * scanFinished = true means a later search restores the stored paths instead of
	 * rescanning.
	 */
	public final void run() {

		MusicScanner.scanFinished = true;
		searchThread.activity.searchTip.setText("共找到"
				+ MusicScanner.filteredPaths.size() + "首音乐");
		SongListAdapter adapter = new SongListAdapter(
				searchThread.activity, MusicScanner.titles,
				MusicScanner.durations);
		searchThread.activity.songList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		searchThread.activity.searchCancelled = false;
		progressDialog.dismiss();
	}
}
