package cn.domob.android.ads.image;

/**
 * 解码线程的帧状态回调
 */
public interface GifDecoder {

	/**
	 * @param ok
	 *            读帧是否正常
	 * @param frameCount
	 *            1 表示第一帧已解出, n 表示第 n 帧已解出, -1 表示解码结束
	 */
	void onFrameStatus(boolean ok, int frameCount);
}
