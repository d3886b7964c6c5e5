package cn.edu.belriza.scw.soundcontroller;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

/**
 * 此任务被搜索监听器取消搜索时使用
 */
final class CancelSearchTask implements Runnable {
	final SearchCancelListener listener;

	CancelSearchTask(SearchCancelListener listener) {
		this.listener = listener;
	}

	/**
	 * scanFinished is reset to false so the next search rescans instead of restoring the old paths.
	 */
	public final void run() {
		MusicScanner.scanFinished = false;
		// This flag stops SearchThread from posting its done task over the partial result.
		listener.activity.searchCancelled = true;
		listener.activity.searchTip.setText("搜索被中断，已找到"
				+ MusicScanner.filteredPaths.size() + "首音乐");
		SongListAdapter adapter = new SongListAdapter(
				listener.activity, MusicScanner.titles, MusicScanner.durations);
		listener.activity.songList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
