/*
 * A Runnable, posted once per found file, sets the dialog message to the size of
 * MusicScanner.paths as it is when the Runnable runs.
 */
package cn.edu.belriza.scw.soundcontroller.scan;

import android.app.ProgressDialog;

final class ScanProgressUpdater implements Runnable {

	private final ProgressDialog dialog;

	ScanProgressUpdater(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.setMessage("正在搜索SD卡中的音乐文件\n已找到"	//NON-NLS
				+ MusicScanner.paths.size() + "首音乐");	//NON-NLS
	}

}
