/*
 * Decodes a whole GIF stream up front into one ARGB bitmap per image. Each image is painted onto a
 * shared full-size canvas, so later frames draw over earlier ones. read parses the header and
 * global colour table, then walks the blocks. A graphic control extension sets disposal,
 * transparency and delay for the next image only. Each image is LZW-decoded and mapped through its
 * colour table. getImage restarts at frame 0, nextBitmap steps cyclically, and getDelay gives each
 * frame's delay in milliseconds. A parse error is logged, and the frames decoded so far are kept.
 */
package com.gensee.chat.gif;

import android.graphics.Bitmap;

import com.gensee.utils.GenseeLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：一次读入全部帧，按帧取图片和延时
 */
public class GifHelper {
    /**
     * The LZW table holds at most 4096 codes, and decoding stops when it fills.
     */
    private static final int MAX_STACK_SIZE = 4096;
    private static final int DEFAULT_DELAY = 100;

    private InputStream in;
    private int width;
    private int height;
    private int[] gct;
    private int[] image;
    private final byte[] block = new byte[256];
    private int blockSize;

    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    private int delay;
    /**
     * Position and size of the previous image, which is cleared before the next image when its
     * disposal code was 2.
     */
    private int lastX, lastY, lastW, lastH;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    private int frameIndex;

    public void read(InputStream is) {
        if (is == null) {
            return;
        }
        in = new BufferedInputStream(is);
        try {
            readHeader();
            readContents();
        } catch (Exception e) {
            GenseeLog.w("GifHelper", "read gif " + e);
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getImage() {
        frameIndex = 0;
        return frames.isEmpty() ? null : frames.get(0);
    }

    public Bitmap nextBitmap() {
        if (frames.isEmpty()) {
            return null;
        }
        // Wraps around: with 3 frames, calls after getImage return frames 1, 2, 0, 1 and so on.
        frameIndex = (frameIndex + 1) % frames.size();
        return frames.get(frameIndex);
    }

    public int getDelay(int n) {
        if (n < 0 || n >= delays.size()) {
            // Out-of-range indexes and zero delays both fall back to 100 ms.
            return DEFAULT_DELAY;
        }
        int d = delays.get(n);
        return d > 0 ? d : DEFAULT_DELAY;
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private int readByte() throws IOException {
        // End of stream becomes an exception, which read catches, so a truncated file ends
        // decoding with the frames already made.
        int b = in.read();
        if (b < 0) {
            throw new IOException("gif truncated");
        }
        return b;
    }

    private int readShort() throws IOException {
        return readByte() | (readByte() << 8);
    }

    private int readBlock() throws IOException {
        blockSize = readByte();
        int n = 0;
        // A short read stops the loop, so the returned count may be less than blockSize.
        while (n < blockSize) {
            int count = in.read(block, n, blockSize - n);
            if (count < 0) {
                break;
            }
            n += count;
        }
        return n;
    }

    private void skip() throws IOException {
        do {
            readBlock();
        } while (blockSize > 0);
    }

    private int[] readColorTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is three bytes, red, green and blue, made fully opaque.
            table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private void readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            throw new IOException("not a gif");
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background index
        readByte(); // pixel aspect
        if ((packed & 0x80) != 0) {
            // The low three bits n give a table size of 2 << n; for example, 7 gives 256 entries.
            gct = readColorTable(2 << (packed & 7));
        }
    }

    private void readContents() throws IOException {
        while (true) {
            // in.read is used instead of readByte so that end of stream returns -1 and leaves
            // through the default branch instead of throwing.
            int code = in.read();
            switch (code) {
                case 0x2C:
                    readImage();
                    break;
                case 0x21:
                    // Only the graphic control extension is parsed; the sub-blocks of any other
                    // extension are skipped.
                    if (readByte() == 0xF9) {
                        readGraphicControl();
                    } else {
                        skip();
                    }
                    break;
                case 0x00:
                    break;
                default:
                    // 0x3B 结束或数据错误
                    return;
            }
        }
    }

    private void readGraphicControl() throws IOException {
        readByte(); // block size
        int packed = readByte();
        dispose = (packed & 0x1c) >> 2;
        transparency = (packed & 1) != 0;
        // The stored delay is in hundredths of a second, so 5 becomes 50 ms.
        delay = readShort() * 10;
        transIndex = readByte();
        readByte(); // terminator
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
        if (act == null) {
            throw new IOException("no color table");
        }
        // The copy keeps the transparent slot from being zeroed in the global table, which later
        // images share.
        act = act.clone();
        if (transparency && transIndex < act.length) {
            act[transIndex] = 0;
        }
        byte[] pixels = decodeImageData(iw * ih);
        skip();

        if (image == null) {
            image = new int[width * height];
        }
        // Disposal 2 of the previous image clears its area to transparent before this image is
        // painted. Other disposal codes leave the canvas as it is.
        if (lastDispose == 2) {
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                    image[y * width + x] = 0;
                }
            }
        }
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, and every 2nd from 1. For example, 10 rows are stored in the order 0, 8,
            // 4, 2, 6, 1, 3, 5, 7, 9.
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    if (pass == 2) {
                        iline = 4;
                    } else if (pass == 3) {
                        iline = 2;
                        inc = 4;
                    } else {
                        iline = 1;
                        inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            int y = iy + line;
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < iw && ix + j < width; j++) {
                // The index is masked to the table size. The transparent entry is 0, so it leaves
                // the canvas pixel from earlier frames in place.
                int c = act[pixels[i * iw + j] & 0xff & (act.length - 1)];
                if (c != 0) {
                    image[y * width + ix + j] = c;
                }
            }
        }
        frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // Graphic control settings apply to one image only, so they are reset for the next one.
        transparency = false;
        dispose = 0;
        delay = 0;
    }

    /**
     * LZW 解码出一帧的调色板索引
     */
    private byte[] decodeImageData(int npix) throws IOException {
        // Indexes not reached when decoding stops early stay 0.
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

        int dataSize = readByte();
        // Example: a data size of 2 gives clear code 4, end code 5, first free code 6, and 3-bit
        // codes.
        int clear = 1 << dataSize;
        int eoi = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        while (pi < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    // Bits are packed LSB first across sub-blocks, and one byte is added per pass
                    // until a whole code is buffered.
                    datum += (block[bi++] & 0xff) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // The end code, a code beyond the next free one, or running out of data stops
                // decoding.
                if (code > available || code == eoi) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table is the previous string plus its own first character,
                // so that character is pushed and the previous code is decoded.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain from the last character back, so the stack holds the
                // string reversed and the pops come out in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Code width grows when the next free code reaches a power of two. For example, at
                // 8 the mask 7 becomes 15 and codes become 4 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            // One pixel is popped per loop pass. A pass that decodes a code first always pushes at
            // least one character before reaching here.
            top--;
            pixels[pi++] = pixelStack[top];
        }
        return pixels;
    }
}
