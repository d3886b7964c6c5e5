/*
 * Moves the view's decoder through its frames on a separate thread: it sleeps for the current
 * frame's delay, then, unless the view is paused or no longer running, puts nextFrame into
 * view.frame and posts an invalidate. An interrupt ends the thread.
 */
package cn.domob.android.ads.image;

import android.graphics.Bitmap;

/**
 * 重绘线程: 每过当前帧的延时换到下一帧, 到最后一帧后回到第一帧
 */
final class RedrawThread extends Thread {
	private final GifImageView view;

	RedrawThread(GifImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		while (view.running) {
			DecodeThread decoder = view.decoder;
			try {
				Thread.sleep(decoder == null ? DecodeThread.DEFAULT_DELAY : decoder.getDelay());
			} catch (InterruptedException e) {
				return;
			}
			if (decoder != null && view.running && !view.paused) { // 暂停时保持当前帧
				Bitmap next = decoder.nextFrame();
				if (next != null) {
					view.frame = next;
					view.postInvalidate();
				}
			}
		}
	}
}
