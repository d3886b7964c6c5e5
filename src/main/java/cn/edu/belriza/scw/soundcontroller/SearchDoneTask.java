package cn.edu.belriza.scw.soundcontroller;

import android.app.ProgressDialog;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

/**
 * UI线程处理搜索结果
 */
final class SearchDoneTask implements Runnable {
	final SearchThread searchThread;
	private final ProgressDialog progressDialog;

	SearchDoneTask(SearchThread searchthread, ProgressDialog progressdialog1) {
		super();
		searchThread = searchthread;
		progressDialog = progressdialog1;
	}

	/**
	 * scanFinished = true means a later search restores the stored paths instead of
	 * rescanning.
	 */
	public final void run() {

		MusicScanner.scanFinished = true;
		searchThread.activity.searchTip.setText("共找到"
				+ MusicScanner.filteredPaths.size() + "首音乐");
		SongListAdapter songlistadapter = new SongListAdapter(
				searchThread.activity, MusicScanner.titles,
				MusicScanner.durations);
		searchThread.activity.songList.setAdapter(songlistadapter);
		songlistadapter.notifyDataSetChanged();
		// The flag is cleared so the next search can report its results again.
		searchThread.activity.searchCancelled = false;
		progressDialog.dismiss();
	}
}
