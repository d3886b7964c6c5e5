/*
 * Plays a GIF in a custom View that also acts as the decoder's callback. startDecoding hands the
 * bytes to a DecodeThread, passing this view as its GifDecoder. onFrameStatus then, depending on
 * the DecodeMode, takes the first frame and starts a RedrawThread. onDraw paints whatever Bitmap
 * is held in frame. The fields frame, decoder, running and paused are package-visible, so other
 * code in this package can touch them alongside the UI thread. onMeasure sizes the view from the
 * decoder's width and height.
 */
package cn.domob.android.ads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 可以播放GIF动画的ImageView的控件
 */
public final class GifImageView extends View implements GifDecoder {

	boolean running = true, paused = false; // 运行和暂停标记
	private int drawMode = -1; // 绘图方法标记
	private Rect dstRect = null; // 绘制范围

	Bitmap frame = null;
	DecodeThread decoder = null;
	private RedrawThread redrawThread = null, waitThread = null;
	private DecodeMode mode = DecodeMode.SYNC_DECODER; // 播放模式

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 */
	public GifImageView(Context context) {
		super(context);
	}

	/**
	 * 停止解码
	 */
	public final void stopDecoding() {
		// Releasing the decoder and then nulling it means later onFrameStatus calls and onDraw
		// fall through their decoder != null checks.
		if (decoder != null) {
			decoder.release(); // 停止解码线程
			running = false;
			decoder = null;
		}
	}

	/**
	 * 设置解码模式
	 * 
	 * @param mode
	 *            解码模式
	 */
	public final void setMode(DecodeMode mode) {
		// The mode can change only while no decoder exists, that is before startDecoding or after
		// stopDecoding; calls made mid-decode are ignored.
		if (decoder == null) {
			this.mode = mode;
		}
	}

	/**
	 * GIF帧显示状态回调方法
	 * 
	 * @param ok
	 *            读帧是否正常
	 * @param frameCount
	 *            帧状态: 1 表示第一帧, -1 表示解码结束
	 */
	@Override
	public final void onFrameStatus(boolean ok, int frameCount) {
		// 如果读帧正常,并且没有复位解码器,则执行下面的操作
		if (ok && decoder != null) {
			switch (mode) {
			case COVER:
				if (frameCount == 1) { // 如果解码器读到第一帧图片
					frame = decoder.getFrame();
					postInvalidate(); // 更新界面
				} else if (frameCount == -1) { // 解码结束
					if (decoder.getFrameCount() > 1) { // 如果GIF有超过一帧图片
						if (redrawThread == null) {
							redrawThread = new RedrawThread(this); // 启动重绘线程
							redrawThread.start();
						}
					} else {
						postInvalidate(); // 更新界面
					}
				}
				break;
			case SYNC_DECODER:
				if (frameCount == 1) { // 如果解码器读到第一帧图片
					frame = decoder.getFrame();
					postInvalidate();
				} else if (frameCount == -1) { // 解码结束
					postInvalidate();
				} else { // 其他状态
					// Any other status, meaning an intermediate frame, starts redrawing while
					// decoding continues; the null check keeps it to one RedrawThread per view.
					if (redrawThread == null) {
						redrawThread = new RedrawThread(this); // 启动重绘线程
						redrawThread.start();
					}
				}
				break;
			case WAIT_FINISH:
				if (frameCount == -1) { // 解码结束
					if (decoder.getFrameCount() > 1) { // 如果GIF有超过一帧图片
						waitThread = new RedrawThread(this); // 启动重绘线程
						waitThread.start();
					} else {
						postInvalidate(); // 更新界面
					}
				}
				break;
			}
		}
	}

	/**
	 * 启动解码线程解码
	 * 
	 * @param bytes
	 *            GIF数据
	 */
	public final void startDecoding(byte[] bytes) {
		if (decoder != null) { // 如果解码器已存在,先停止解码
			decoder.release();
			decoder = null;
		}
		// Clearing frame before the new decoder exists means onDraw shows nothing until it can
		// fetch a frame from the new decoder.
		frame = null; // 不再显示上一个GIF的帧
		decoder = new DecodeThread(bytes, this); // 启动新的解码线程
		decoder.start();
	}

	/**
	 * 绘图方法
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (decoder != null) {
			if (frame == null) {
				frame = decoder.getFrame();
			}
			if (frame != null) {
				int saveCount = canvas.getSaveCount();
				canvas.save();
				canvas.translate(getPaddingLeft(), getPaddingTop());
				// At original size the bitmap's top-left sits at the padding origin, because the
				// canvas was translated by the left and top padding; restoreToCount undoes that
				// translation.
				if (drawMode == -1) { // 以原始大小绘图
					canvas.drawBitmap(frame, 0.0F, 0.0F, null);
				} else {
					canvas.drawBitmap(frame, (Rect) null, (Rect) null, (Paint) null);
				}
				canvas.restoreToCount(saveCount);
			}
		}
	}

	/**
	 * 测量视图尺寸的方法
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();

		int widthSize;
		int heightSize;
		int w;
		int h;

		// Example: a 100x50 GIF with 10px padding on every side asks for 120x70, which resolveSize
		// then fits to the parent's spec; with no decoder the content counts as 1x1.
		if (decoder == null) {
			w = h = 1;
		} else {
			w = decoder.width;
			h = decoder.height;
		}
		w += pleft + pright;
		h += ptop + pbottom;

		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());

		widthSize = resolveSize(w, widthMeasureSpec);
		heightSize = resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * 窗口焦点变化监听方法
	 * 
	 * @param hasFocus
	 *            是否获得焦点
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Only the flag is set here; nothing in this class reads paused.
		if (!hasFocus) {
			paused = true;
		} else {
			paused = false;
		}
	}
}
