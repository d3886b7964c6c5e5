package cn.domob.android.ads.image;

/**
 * GIF的解码播放模式
 */
public enum DecodeMode {
	/** 先显示第一帧, 解码结束后再播放动画 */
	COVER,
	/** 边解码边播放 */
	SYNC_DECODER,
	/** 解码结束后才开始播放 */
	WAIT_FINISH
}
