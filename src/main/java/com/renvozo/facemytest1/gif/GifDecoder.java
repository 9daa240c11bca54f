/*
 * decode(String) reads the whole file into memory, and decode(byte[]) walks the block stream once.
 * It draws each image onto a single ARGB screen buffer and snapshots that buffer as a full-size
 * Bitmap per frame. Graphic control extensions set the delay, transparency and disposal for the
 * next image only. getFrame maps a looping clock time onto the frames through their summed delays.
 */
package com.renvozo.facemytest1.gif;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frames of one animated GIF (the .gif files and the app's .mtg files, which hold GIF data),
 * composed onto the logical screen as a viewer shows them. Android's Movie decodes nothing where
 * this app runs its tests, so the app decodes GIF87a/89a itself: colour tables, transparency,
 * disposal, interlace and LZW.
 */
class GifDecoder {

	final int width;
	final int height;
	/**
	 * Each frame is width × height and already composed, so a viewer draws it as is.
	 */
	final Bitmap[] frames;
	/** Display time of each frame in ms. */
	final int[] delays;
	/** One loop in ms. */
	final int duration;

	private GifDecoder(int width, int height, Bitmap[] frames, int[] delays) {
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.delays = delays;
		int sum = 0;
		for (int d : delays) {
			sum += d;
		}
		this.duration = sum;
	}

	static GifDecoder decode(String path) throws IOException {
		File file = new File(path);
		// The buffer is sized from the file length. A stream that ends early leaves the rest zero
		// instead of failing.
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} finally {
			in.close();
		}
		return decode(data);
	}

	/**
	 * The frame shown at clock time ms; the animation loops.
	 */
	Bitmap getFrame(long time) {
		if (frames.length == 0) {
			return null;
		}
		// Example: with delays {100, 200}, duration is 300 and time 450 gives t 150. Since 150 ≥
		// 100, the loop moves to frame 1 with t 50, and frame 1 is shown. The last frame absorbs
		// any remainder.
		long t = duration > 0 ? time % duration : 0;
		int i = 0;
		while (i < frames.length - 1 && t >= delays[i]) {
			t -= delays[i];
			i++;
		}
		return frames[i];
	}

	/** Size in bytes of the decoded frames. */
	int byteCount() {
		// Counts 4 bytes per pixel, as the ARGB_8888 frames use.
		return width * height * 4 * frames.length;
	}

	static GifDecoder decode(byte[] data) throws IOException {
		Reader r = new Reader(data);
		// Only the three signature bytes are checked, not the version. Thirteen bytes is the
		// header plus the logical screen descriptor.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a GIF");
		}
		r.pos = 6;
		int width = r.u16();
		int height = r.u16();
		int packed = r.u8();
		// Skips the background colour index and the pixel aspect ratio.
		r.pos += 2;
		// The low three bits n give a table of 2^(n+1) colours; for example, n = 7 gives 2 << 7 =
		// 256 entries.
		int[] globalTable = (packed & 0x80) != 0 ? r.colorTable(2 << (packed & 7)) : null;

		// Starts fully transparent (0), and pixels no image covers stay that way.
		int[] screen = new int[width * height];
		java.util.ArrayList<Bitmap> frames = new java.util.ArrayList<Bitmap>();
		java.util.ArrayList<Integer> delays = new java.util.ArrayList<Integer>();
		int delay = 0;
		int disposal = 0;
		int transparent = -1;
		while (r.pos < data.length) {
			int block = r.u8();
			// 0x21 starts an extension and 0x2C an image descriptor. Any other byte, including the
			// trailer, ends the loop.
			if (block == 0x21) {
				int label = r.u8();
				if (label == 0xF9) {
					r.u8();
					int flags = r.u8();
					// The delay is stored in hundredths of a second, so a value of 5 becomes 50
					// ms.
					delay = r.u16() * 10;
					int index = r.u8();
					// Bit 0 marks the index as transparent, and the disposal method sits in bits 2
					// to 4.
					transparent = (flags & 1) != 0 ? index : -1;
					disposal = (flags >> 2) & 7;
					// Skips the block terminator.
					r.u8();
				} else {
					// Other extensions, such as comments or application data, are skipped
					// sub-block by sub-block.
					r.skipBlocks();
				}
			} else if (block == 0x2C) {
				int ix = r.u16();
				int iy = r.u16();
				int iw = r.u16();
				int ih = r.u16();
				int flags = r.u8();
				// A local table replaces the global one for this image only.
				int[] table = (flags & 0x80) != 0 ? r.colorTable(2 << (flags & 7)) : globalTable;
				int minCodeSize = r.u8();
				byte[] pixels = lzw(minCodeSize, r.blocks(), iw * ih);
				// Disposal 3 puts back the screen as it was before this image, so a copy is taken
				// before drawing.
				int[] previous = disposal == 3 ? screen.clone() : null;
				boolean interlaced = (flags & 0x40) != 0;
				for (int row = 0; row < ih; row++) {
					int y = iy + (interlaced ? interlacedRow(row, ih) : row);
					// Rows below the screen are clipped. Without any colour table nothing is
					// drawn, but a frame is still added.
					if (y >= height || table == null) {
						continue;
					}
					for (int x = 0; x < iw && ix + x < width; x++) {
						int index = pixels[row * iw + x] & 0xFF;
						// Transparent indexes and indexes past the table keep whatever the screen
						// already shows.
						if (index != transparent && index < table.length) {
							screen[y * width + ix + x] = table[index];
						}
					}
				}
				// createBitmap copies the pixel array, so later drawing into screen leaves earlier
				// frames unchanged.
				frames.add(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888));
				// Browsers show frames with almost no delay for 100 ms.
				delays.add(delay < 20 ? 100 : delay);
				// Disposal 2 clears only this image's rectangle to transparent for the next frame.
				// Disposal 0 and 1 keep the drawn pixels.
				if (disposal == 2) {
					for (int y = iy; y < Math.min(iy + ih, height); y++) {
						for (int x = ix; x < Math.min(ix + iw, width); x++) {
							screen[y * width + x] = 0;
						}
					}
				} else if (previous != null) {
					screen = previous;
				}
				// A graphic control extension applies to the next image only, so its values are
				// reset here.
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				break;
			}
		}
		int[] delayArray = new int[delays.size()];
		for (int i = 0; i < delayArray.length; i++) {
			delayArray[i] = delays.get(i);
		}
		return new GifDecoder(width, height, frames.toArray(new Bitmap[frames.size()]), delayArray);
	}

	/** Rows are stored in 4 passes: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1. */
	private static int interlacedRow(int row, int height) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// Counts this pass's rows, rounded up; for height 10 the passes hold 2, 1, 2 and 5
			// rows, so stored row 3 is image row 2.
			int count = (height - starts[pass] + steps[pass] - 1) / steps[pass];
			if (row < count) {
				return starts[pass] + row * steps[pass];
			}
			row -= count;
		}
		return row;
	}

	private static byte[] lzw(int minCodeSize, byte[] data, int pixelCount) {
		// If the data runs out, the remaining pixels stay at colour index 0.
		byte[] out = new byte[pixelCount];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// Has one slot more than the table, so the longest chain plus its first character fits.
		byte[] stack = new byte[4097];
		// Codes below clear are literal colour indexes. clear resets the table, and clear + 1
		// marks the end of data.
		int clear = 1 << minCodeSize;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int mask = (1 << codeSize) - 1;
		// New codes start after clear and end; with minCodeSize 2, clear is 4, end is 5 and the
		// first new code is 6.
		int available = clear + 2;
		int old = -1;
		int first = 0;
		int top = 0;
		int bits = 0;
		int datum = 0;
		int in = 0;
		int n = 0;
		while (n < pixelCount) {
			if (top == 0) {
				// Codes are packed least significant bit first, so bytes are shifted into datum
				// until a whole code is present.
				while (bits < codeSize) {
					if (in >= data.length) {
						return out;
					}
					datum |= (data[in++] & 0xFF) << bits;
					bits += 8;
				}
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				// The end code, or a code not yet defined, stops decoding. code == available is
				// the one undefined code the format allows.
				if (code == clear + 1 || code > available) {
					return out;
				}
				// The first code after a clear is a literal and adds no table entry.
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int current = code;
				// The code being defined is old's string plus its own first character, so first is
				// pushed and old's chain is walked instead.
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				// Walks the prefix chain, pushing suffixes so the stack pops them back in pixel
				// order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				// At 4096 entries the table stops growing, and codes stay at 12 bits until the
				// next clear.
				if (available < 4096) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// When available reaches a power of two, codes widen by one bit. For example,
					// with mask 63 and available 64 the new mask is 63 + 64 = 127.
					if ((available & mask) == 0 && available < 4096) {
						codeSize++;
						mask += available;
					}
				}
				old = current;
			}
			// Each loop emits one pixel from the stack, so a long string takes several iterations
			// before the next code is read.
			out[n++] = stack[--top];
		}
		return out;
	}

	private static class Reader {
		final byte[] data;
		int pos;

		Reader(byte[] data) {
			this.data = data;
		}

		int u8() {
			// Reading past the end returns 0 instead of failing, so a truncated file yields zero
			// sizes or empty blocks.
			return pos < data.length ? data[pos++] & 0xFF : 0;
		}

		int u16() {
			// Little-endian, low byte first.
			return u8() | (u8() << 8);
		}

		int[] colorTable(int size) {
			int[] table = new int[size];
			for (int i = 0; i < size; i++) {
				// Builds an opaque colour from consecutive R, G and B bytes.
				table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
			}
			return table;
		}

		void skipBlocks() {
			int size;
			while ((size = u8()) > 0) {
				pos += size;
			}
		}

		byte[] blocks() {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int size;
			// A sub-block that runs past the data ends the read, and the bytes gathered so far are
			// returned.
			while ((size = u8()) > 0 && pos + size <= data.length) {
				out.write(data, pos, size);
				pos += size;
			}
			return out.toByteArray();
		}
	}
}
