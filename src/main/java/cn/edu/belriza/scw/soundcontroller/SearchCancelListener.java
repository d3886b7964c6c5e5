/*
 * When the progress dialog is cancelled, posts a CancelSearchTask through a Handler on the calling
 * thread, so the partial results appear after this callback returns.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * 为进度窗口添加监听器，当窗口被取消时，中断搜索并显示已找到的音乐
 */
final class SearchCancelListener implements DialogInterface.OnCancelListener {
	final SDActivity activity;

	SearchCancelListener(SDActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		Handler handler = new Handler();
		handler.post(new CancelSearchTask(this));
	}
}
