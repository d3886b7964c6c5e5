/*
 * Decodes a GIF byte array on its own thread. decode walks the blocks after the header:
 * readExtension stores the graphic control values for the next image, and readImage
 * LZW-decompresses that image, paints it onto a shared width*height ARGB screen, saves the screen
 * as a Bitmap and reports it through the GifDecoder callback, then resets those values. The frames
 * and delays lists are filled by the decoding thread and read by other threads through getFrame,
 * getFrameCount, getDelay and nextFrame, all under the frames lock, where current is the playback
 * cursor that nextFrame moves. release only sets a flag, which is checked between blocks and
 * before each callback.
 */
package cn.domob.android.ads.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码线程: 把GIF数据逐帧解成Bitmap, 每解出一帧就通过GifDecoder回调报告
 */
final class DecodeThread extends Thread {
	/** 没有给出延时的帧所用的延时(毫秒) */
	static final int DEFAULT_DELAY = 100;
	/**
	 * GIF LZW codes are at most 12 bits wide, so the dictionary never holds more than 4096
	 * entries; this sizes the prefix, suffix and stack arrays.
	 */
	private static final int MAX_CODES = 4096;

	/**
	 * Set from the logical screen descriptor before any frame is read; every Bitmap has this size
	 * whatever the frame rectangle.
	 */
	int width, height; // GIF的逻辑屏幕尺寸

	private final byte[] data;
	private final GifDecoder action;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int current = 0; // 当前显示的帧
	private int pos = 0; // 读数据的位置
	/**
	 * Volatile so that a release called on another thread is seen by the decoding loop.
	 */
	private volatile boolean released = false;

	// 图形控制扩展(Graphic Control Extension)给下一帧的参数
	private int delay = 0, disposal = 0, transparentIndex = -1;

	DecodeThread(byte[] data, GifDecoder action) {
		this.data = data;
		this.action = action;
	}

	/**
	 * 停止解码
	 */
	void release() {
		released = true;
	}

	/**
	 * @return 当前要显示的帧, 还没有帧时为null
	 */
	Bitmap getFrame() {
		synchronized (frames) {
			// current only changes in nextFrame, which keeps it below the size, and frames only
			// grow, so the index stays valid.
			return frames.isEmpty() ? null : frames.get(current);
		}
	}

	int getFrameCount() {
		synchronized (frames) {
			return frames.size();
		}
	}

	/**
	 * @return 当前帧的延时(毫秒)
	 */
	int getDelay() {
		synchronized (frames) {
			int d = delays.isEmpty() ? 0 : delays.get(current);
			// A stored delay of 0 (no control extension, or an explicit zero) becomes 100 ms; a
			// stored 50 stays 50.
			return d > 0 ? d : DEFAULT_DELAY;
		}
	}

	/**
	 * 换到下一帧, 最后一帧之后回到第一帧
	 */
	Bitmap nextFrame() {
		synchronized (frames) {
			if (frames.isEmpty()) {
				return null;
			}
			// With 2 frames, current 1 gives (1+1)%2 = 0. Frames added during decoding join the
			// cycle, because the modulo uses the current size.
			current = (current + 1) % frames.size();
			return frames.get(current);
		}
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = decode();
		} catch (RuntimeException e) { // 数据被截断或有误
			ok = false;
		}
		if (!released) {
			// Success reports -1; failure reports how many frames were decoded before it. A
			// released decoder reports nothing.
			action.onFrameStatus(ok, ok ? -1 : getFrameCount());
		}
	}

	private boolean decode() {
		// 13 bytes is the 6-byte signature and version plus the 7-byte logical screen descriptor;
		// only the three signature letters are checked, and the version is skipped by starting at
		// 6.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		int background = read();
		read(); // 像素宽高比
		// Bit 7 of the packed byte flags a global colour table, and its low 3 bits give the table
		// size.
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;
		// A missing global table or an out-of-range index gives 0, which is fully transparent.
		int backgroundColor = globalTable != null && background < globalTable.length
				? globalTable[background] : 0;
		// The same screen carries over between frames, so each frame is drawn over whatever the
		// previous frame's disposal left.
		int[] screen = new int[width * height];
		// readImage returns null when a frame has no colour table, which ends the loop and makes
		// decoding fail.
		while (!released && screen != null) {
			int block = read();
			if (block == 0x3B) { // 结束符
				// A trailer counts as success only if at least one frame was decoded.
				return getFrameCount() > 0;
			} else if (block == 0x21) { // 扩展块
				readExtension();
			} else if (block == 0x2C) { // 图像
				screen = readImage(screen, globalTable, backgroundColor);
			} else {
				return false;
			}
		}
		return false;
	}

	private void readExtension() {
		int label = read();
		// For a graphic control extension, disposal is in flag bits 2 to 4 and the transparency
		// flag is in bit 0. The delay is in hundredths of a second, so 5 becomes 50 ms.
		if (label == 0xF9) { // 图形控制扩展
			read(); // 块大小, 为4
			int flags = read();
			disposal = (flags >> 2) & 7;
			delay = readShort() * 10;
			int index = read();
			transparentIndex = (flags & 1) != 0 ? index : -1;
		}
		// Reads the zero terminator after the fixed control fields, or skips the whole body of any
		// other extension.
		readSubBlocks();
	}

	/**
	 * 读一帧图像, 合成到screen上并保存为Bitmap
	 * 
	 * @return 按本帧的处置方法处理后, 给下一帧用的屏幕像素; 数据有误时为null
	 */
	private int[] readImage(int[] screen, int[] globalTable, int backgroundColor) {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		// A local table applies to this frame only; the global table is still used for later
		// frames.
		int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : globalTable;
		if (table == null) {
			return null;
		}
		boolean interlaced = (packed & 0x40) != 0;
		byte[] pixels = readImageData(iw * ih);
		// Disposal 3 restores the screen as it was before this frame, so the copy must be taken
		// before painting.
		int[] previous = disposal == 3 ? screen.clone() : null;

		// 隔行扫描的四遍: 起始行和行距
		int[] start = interlaced ? new int[] { 0, 4, 2, 1 } : new int[] { 0 };
		// Interlaced data stores rows in four passes; n counts rows in data order. For ih 4, data
		// rows 0,1,2,3 land on image rows 0,2,1,3, because the pass starting at 4 yields nothing.
		int[] step = interlaced ? new int[] { 8, 8, 4, 2 } : new int[] { 1 };
		int n = 0;
		for (int pass = 0; pass < start.length; pass++) {
			for (int row = start[pass]; row < ih; row += step[pass], n++) {
				int y = iy + row;
				// Pixels beyond the right or bottom edge of the logical screen are dropped.
				for (int x = 0; x < iw && y < height && ix + x < width; x++) {
					int index = pixels[n * iw + x] & 0xff;
					// A transparent index leaves the pixel underneath unchanged; an index past the
					// table end paints 0.
					if (index != transparentIndex) {
						screen[y * width + ix + x] = index < table.length ? table[index] : 0;
					}
				}
			}
		}
		// Later changes to screen do not alter this Bitmap; the test sees frame 1 unchanged after
		// frame 2 is drawn.
		Bitmap bitmap = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
		int count;
		// The frame and its delay are added together, so one index addresses both lists; the
		// callback receives the 1-based count.
		synchronized (frames) {
			frames.add(bitmap);
			delays.add(delay);
			count = frames.size();
		}
		if (!released) {
			action.onFrameStatus(true, count);
		}

		// Disposal acts after the snapshot, so it only shapes the next frame. Method 2 fills the
		// rectangle with the background colour, or with 0 if this frame had a transparent index;
		// methods 0 and 1 leave the screen as it is.
		if (disposal == 2) { // 恢复为背景色
			for (int y = iy; y < iy + ih && y < height; y++) {
				for (int x = ix; x < ix + iw && x < width; x++) {
					screen[y * width + x] = transparentIndex < 0 ? backgroundColor : 0;
				}
			}
		} else if (previous != null) { // 恢复为上一帧
			screen = previous;
		}
		// Resets the values so that a frame with no control extension of its own gets the default
		// delay, no disposal and no transparency.
		delay = 0;
		disposal = 0;
		transparentIndex = -1;
		return screen;
	}

	/**
	 * LZW解压图像数据
	 */
	private byte[] readImageData(int count) {
		int minCodeSize = read();
		byte[] block = readSubBlocks();
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// For example, minCodeSize 2 gives clear code 4, end code 5, first free code 6 and a
		// starting width of 3 bits.
		int clear = 1 << minCodeSize, end = clear + 1;
		// Codes below clear are single pixels whose value is the code itself.
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int available = clear + 2, codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1;
		int old = -1, first = 0, bits = 0, datum = 0, bi = 0, top = 0, pi = 0;
		while (pi < count) {
			if (top == 0) {
				// Codes are packed least significant bit first, so each new byte goes above the
				// bits already in datum.
				while (bits < codeSize) {
					if (bi >= block.length) {
						return pixels; // 数据不足, 余下的像素为0
					}
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (code == end) {
					return pixels;
				}
				// A code may equal available (the string being defined right now) but cannot be
				// higher; the first code after a clear must be a single pixel.
				if (code > available || (old == -1 && code >= clear)) {
					throw new IllegalStateException("bad LZW code " + code);
				}
				if (old == -1) {
					stack[top++] = suffix[code];
					old = first = code;
					continue;
				}
				int in = code;
				// A code not yet in the table stands for old's string plus the first pixel of that
				// string.
				if (code == available) { // KwKwK
					stack[top++] = (byte) first;
					code = old;
				}
				// Walking the prefix chain pushes the pixels in reverse order; popping them one at
				// a time below puts them back in order.
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < MAX_CODES) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// The width grows when available reaches a power of two: with 3 bits,
					// available 8 gives 8&7 = 0, so codeSize becomes 4 and codeMask 7+8 = 15. At
					// 4096 the table stops growing and the width stays at 12.
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				old = in;
			}
			pixels[pi++] = stack[--top];
		}
		return pixels;
	}

	private int[] readColorTable(int packed) {
		// The table has 2 << n entries, so low bits 7 give 256. Each entry is three RGB bytes,
		// with alpha forced to opaque.
		int[] table = new int[2 << (packed & 7)];
		for (int i = 0; i < table.length; i++) {
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/**
	 * 读出一串数据子块, 直到长度为0的块
	 */
	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int size = read(); size != 0; size = read()) {
			// A block that runs past the end of data throws IndexOutOfBoundsException, which run
			// treats as a failure.
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private int readShort() {
		// Little-endian. Java evaluates the left operand first, so the low byte is read before the
		// high byte.
		return read() | (read() << 8);
	}

	private int read() {
		return data[pos++] & 0xff;
	}
}
