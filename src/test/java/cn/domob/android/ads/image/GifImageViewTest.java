/*
 * Runs DecodeThread on a two-frame GIF resource and checks the order of callbacks, the composited
 * pixels and the wrap back to the first frame. It also checks that non-GIF and truncated bytes
 * fail, and that GifImageView measures with padding, draws, animates, holds its frame when it
 * loses focus and stops when told to.
 */
package cn.domob.android.ads.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import host.HostSetup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifImageViewTest extends HostSetup {
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF,
			YELLOW = 0xFFFFFF00, CYAN = 0xFF00FFFF, MAGENTA = 0xFFFF00FF;

	/** 8x8: frame 1 red left half, blue right half, white last row; frame 2 an interlaced 4x4 at
	 * (2,2) with its own colours: rows yellow, cyan, transparent, magenta. 50 ms each. */
	private static byte[] gif() throws Exception {
		try (InputStream in = GifImageViewTest.class.getResourceAsStream("/gif/two-frames.gif")) {
			return in.readAllBytes();
		}
	}

	/**
	 * Takes x,y pairs and returns the pixel at each, so five pairs give five colours.
	 */
	private static int[] pixels(Bitmap bitmap, int... xy) {
		int[] out = new int[xy.length / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = bitmap.getPixel(xy[2 * i], xy[2 * i + 1]);
		}
		return out;
	}

	@Test
	public void decodesEachFrameWithItsColours() throws Exception {
		List<String> status = new ArrayList<>();
		DecodeThread decoder = new DecodeThread(gif(), (ok, n) -> status.add(ok + " " + n));
		decoder.start();
		decoder.join();
		// One true callback per frame, then -1 when the trailer is reached.
		assertEquals("[true 1, true 2, true -1]", status.toString());
		assertEquals(8, decoder.width);
		assertEquals(8, decoder.height);
		assertEquals(2, decoder.getFrameCount());
		// getDelay reports the current frame, which is still the first one here.
		assertEquals(50, decoder.getDelay());
		assertArrayEquals(new int[] { RED, BLUE, WHITE, RED, BLUE },
				pixels(decoder.getFrame(), 0, 0, 7, 0, 0, 7, 3, 3, 4, 4));
		// Frame 2 covers x 2–5, y 2–5. Its transparent third image row (y 4) shows frame 1
		// underneath, red at x 3 and blue at x 4, and (5,7) lies outside the rectangle, so it
		// keeps frame 1's white.
		assertArrayEquals(new int[] { YELLOW, CYAN, RED, BLUE, MAGENTA, RED, WHITE },
				pixels(decoder.nextFrame(), 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 0, 0, 5, 7));
		// Wrapping back gives frame 1, still red where frame 2 later painted cyan.
		assertArrayEquals(new int[] { RED }, pixels(decoder.nextFrame(), 3, 3));
	}

	@Test
	public void bytesThatAreNoGifReportFailure() throws Exception {
		List<String> status = new ArrayList<>();
		// 60 bytes end before any whole frame, so each input produces one callback, and it is
		// false.
		byte[] truncated = java.util.Arrays.copyOf(gif(), 60);
		for (byte[] data : new byte[][] { "not a gif at all".getBytes(), truncated }) {
			DecodeThread decoder = new DecodeThread(data, (ok, n) -> status.add(ok + ""));
			decoder.start();
			decoder.join();
		}
		assertEquals("[false, false]", status.toString());
	}

	@Test
	public void viewMeasuresDrawsAndAnimatesUntilStopped() throws Exception {
		GifImageView view = new GifImageView(RuntimeEnvironment.getApplication());
		view.setPadding(10, 5, 10, 5);
		view.setMode(DecodeMode.COVER);
		view.startDecoding(gif());
		view.decoder.join();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		// 8 pixels of image plus 10+10 padding gives 28; 8 plus 5+5 gives 18.
		assertEquals(28, view.getMeasuredWidth());
		assertEquals(18, view.getMeasuredHeight());

		Bitmap first = view.frame;
		Bitmap screen = Bitmap.createBitmap(28, 18, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// (9,4) lies in the padding and stays 0. The image starts at (10,5), so (17,5) is image x
		// 7, which is blue, and (10,12) is image row 7, which is white.
		assertArrayEquals(new int[] { 0, RED, BLUE, WHITE }, pixels(screen, 9, 4, 10, 5, 17, 5, 10, 12));

		long end = System.currentTimeMillis() + 5000;
		while (view.frame == first && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertNotSame(first, view.frame); // the redraw thread moved on once decoding ended

		// The sleep lets any pending step pass, then the frame must stay the same for 200 ms, four
		// times the 50 ms delay.
		view.onWindowFocusChanged(false);
		Thread.sleep(150);
		Bitmap held = view.frame;
		Thread.sleep(200);
		assertSame(held, view.frame);

		view.onWindowFocusChanged(true);
		// Focus is given back first, so only stopDecoding can be what keeps the frame fixed.
		view.stopDecoding();
		Thread.sleep(150);
		Bitmap stopped = view.frame;
		Thread.sleep(200);
		assertSame(stopped, view.frame);
		assertFalse(view.running);
	}
}
