/*
 * Decodes a GIF stream into bitmaps, each the size of the full logical screen and paired with a
 * delay in milliseconds. read wraps the stream and calls readContents, which reads the header,
 * screen size and optional global colour table, then walks the blocks until the trailer. A graphic
 * control extension leaves disposal, delay and transparency in fields that the next readImage uses
 * and then resets. readImage LZW-decodes the pixel indices, applies the previous image's disposal
 * to the shared canvas and paints the new image over it. It then copies the whole canvas into a
 * new frame, so each frame is a complete picture.
 */
package com.galtarel.jssq.utils.file;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into full-size frames, applying transparency and the disposal methods.
 */
public class GifHelper {
    /**
     * Return codes of read.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_OPEN_ERROR = 2;
    /** Used when a frame gives no delay, or one too short to show. */
    private static final int DEFAULT_DELAY = 100;

    public static class GifFrame {
        public Bitmap image;
        /** ms */
        public int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private InputStream in;
    private int width, height;
    private int[] globalColors;
    /**
     * ARGB pixels of the whole screen, width * height, carried from one image to the next.
     */
    private int[] canvas;
    private final List<GifFrame> frames = new ArrayList<>();

    // graphic control extension, applies to the next image
    private int dispose, delay;
    private boolean transparent;
    /**
     * Palette index left unpainted while transparent is set.
     */
    private int transIndex;
    // the previous image, for its disposal
    private int lastDispose;
    /**
     * x, y, width and height of the previous image, used for disposal 2.
     */
    private int[] lastRect;
    /**
     * Copy of the canvas taken before an image with disposal 3 was drawn.
     */
    private int[] savedCanvas;

    // data sub-blocks
    private final byte[] block = new byte[256];
    /**
     * Read position inside the current data sub-block. blocksEnded means its zero-length
     * terminator has already been read.
     */
    private int blockLen, blockPos;
    private boolean blocksEnded;

    /**
     * Consumes six bytes from is. It is true only for the exact GIF87a or GIF89a signature, and
     * the loop allows reads that return fewer bytes.
     */
    public boolean isGif(InputStream is) {
        try {
            byte[] head = new byte[6];
            int n = 0;
            while (n < 6) {
                int r = is.read(head, n, 6 - n);
                if (r < 0) {
                    return false;
                }
                n += r;
            }
            String id = new String(head, "US-ASCII");
            return id.equals("GIF87a") || id.equals("GIF89a");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return 0 when at least one frame was read, 1 for a bad file, 2 when there is no stream.
     * The stream is closed.
     */
    public int read(InputStream is) {
        if (is == null) {
            return STATUS_OPEN_ERROR;
        }
        frames.clear();
        in = new BufferedInputStream(is);
        try {
            readContents();
        } catch (IOException e) {
            // frames read before the damage are kept
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the frame count decides the result, so a file cut off after its first image still
        // gives 0.
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    public GifFrame[] getFrames() {
        return frames.toArray(new GifFrame[frames.size()]);
    }

    private void readContents() throws IOException {
        byte[] head = new byte[6];
        readFully(head, 6);
        // Only the "GIF" prefix is checked here, so other version letters pass.
        if (!new String(head, "US-ASCII").startsWith("GIF")) {
            throw new IOException("not a gif");
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background colour index
        readByte(); // pixel aspect ratio
        // The table holds 2 << n entries: n = 7 gives 256 colours, n = 0 gives 2.
        globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
        canvas = new int[width * height];
        while (true) {
            // 0x2C starts an image, 0x21 an extension and 0x3B the trailer. A stray 0 is skipped.
            int code = readByte();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                // Only the 0xF9 graphic control extension is used; comment, application and other
                // extensions are skipped over.
                if (readByte() == 0xF9) {
                    readGraphicControl();
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) {
                return;
            } else if (code != 0) {
                throw new IOException("unknown block " + code);
            }
        }
    }

    private void readGraphicControl() throws IOException {
        readByte(); // block size, always 4
        int packed = readByte();
        // Bits 2 to 4 hold the disposal method and bit 0 the transparency flag.
        dispose = (packed >> 2) & 7;
        transparent = (packed & 1) != 0;
        // Delays come in hundredths of a second, so 5 becomes 50 ms.
        delay = readShort() * 10;
        transIndex = readByte();
        readByte(); // terminator
    }

    private void readImage() throws IOException {
        int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
        int packed = readByte();
        // A local table replaces the global one for this image only.
        int[] colors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : globalColors;
        boolean interlaced = (packed & 0x40) != 0;
        if (colors == null) {
            throw new IOException("no colour table");
        }
        // Decoded before the canvas changes, so a read failure leaves the canvas as it was.
        byte[] pixels = decodeLzw(iw * ih);

        // what the previous image asked to be done with its area
        if (lastDispose == 2 && lastRect != null) {
            // Disposal 2 sets the previous image's area to 0, which is fully transparent, clipped
            // to the screen.
            for (int y = lastRect[1]; y < lastRect[1] + lastRect[3] && y < height; y++) {
                for (int x = lastRect[0]; x < lastRect[0] + lastRect[2] && x < width; x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && savedCanvas != null) {
            // Disposal 3 puts back the canvas as it was before the previous image was drawn.
            System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
        }
        // The snapshot is taken after the previous disposal and before drawing, which is the state
        // the next image must restore.
        savedCanvas = dispose == 3 ? Arrays.copyOf(canvas, canvas.length) : null;

        for (int row = 0; row < ih; row++) {
            // For interlaced images, the stored row is mapped to its screen row.
            int y = iy + (interlaced ? interlacedRow(row, ih) : row);
            if (y >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int x = ix + col;
                int index = pixels[row * iw + col] & 0xff;
                // Transparent pixels leave the canvas pixel as it was, as do indices beyond a
                // short table, such as 20 with a 16-entry local table.
                if (x < width && !(transparent && index == transIndex) && index < colors.length) {
                    canvas[y * width + x] = colors[index];
                }
            }
        }
        // Each frame gets its own bitmap, so later drawing on the canvas does not change earlier
        // frames.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
        // A delay of 1 hundredth (10 ms) is below 20 and becomes 100 ms.
        frames.add(new GifFrame(bitmap, delay < 20 ? DEFAULT_DELAY : delay));

        lastDispose = dispose;
        lastRect = new int[]{ix, iy, iw, ih};
        // Reset so a next image without its own control extension is opaque, has no disposal and
        // gets the default delay.
        dispose = 0;
        delay = 0;
        transparent = false;
    }

    /**
     * Interlaced images store rows 0, 8, 16.. then 4, 12.. then 2, 6.. then 1, 3..
     */
    private static int interlacedRow(int row, int h) {
        // Worked example for h = 10: the passes hold rows 0 and 8, then 4, then 2 and 6, then 1,
        // 3, 5, 7 and 9. Stored row 3 therefore skips 2 and then 1 and lands at index 0 of pass
        // three, which is screen row 2.
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // The number of rows in this pass, rounded up.
            int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (row < count) {
                return starts[pass] + row * steps[pass];
            }
            row -= Math.max(count, 0);
        }
        return 0;
    }

    /**
     * Variable-length LZW codes, least significant bit first, up to 12 bits. Each table entry is
     * stored as its prefix code plus one last byte, with its length and first byte kept so it can
     * be written out backwards. Missing data leaves the remaining pixels at index 0.
     */
    private byte[] decodeLzw(int count) throws IOException {
        int minSize = readByte();
        // The first byte of the image data is the minimum code size.
        if (minSize < 1 || minSize > 11) {
            throw new IOException("bad lzw size " + minSize);
        }
        byte[] out = new byte[count];
        // For minSize 8, clear is 256, end is 257, the first free entry is 258 and codes start at
        // 9 bits.
        int clear = 1 << minSize, end = clear + 1;
        int[] prefix = new int[4096];
        byte[] last = new byte[4096];
        byte[] first = new byte[4096];
        int[] length = new int[4096];
        // The root entries are the single bytes 0 to clear - 1.
        for (int i = 0; i < clear; i++) {
            last[i] = first[i] = (byte) i;
            length[i] = 1;
        }
        int size = minSize + 1, next = end + 1, prev = -1, pos = 0;
        int bitBuffer = 0, bitCount = 0;
        blockLen = blockPos = 0;
        blocksEnded = false;
        decode:
        while (pos < count) {
            // New bytes go in above the bits already held. At most 11 bits plus 8 are held, which
            // fits an int.
            while (bitCount < size) {
                int b = nextDataByte();
                if (b < 0) {
                    // When the data runs out, decoding stops and the pixels not reached stay at
                    // index 0.
                    break decode;
                }
                bitBuffer |= b << bitCount;
                bitCount += 8;
            }
            int code = bitBuffer & ((1 << size) - 1);
            bitBuffer >>>= size;
            bitCount -= size;
            // A clear code restores the starting code size and table and forgets the previous
            // code.
            if (code == clear) {
                size = minSize + 1;
                next = end + 1;
                prev = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // A new entry is made only after a previous code, and only until the 4096-entry table
            // is full.
            if (prev >= 0 && next < 4096) {
                // the new entry is the previous string plus the first byte of this one (of
                // itself when the code is the one being defined)
                prefix[next] = prev;
                first[next] = first[prev];
                last[next] = code < next ? first[code] : first[prev];
                length[next] = length[prev] + 1;
                next++;
                // When next reaches 1 << size, codes grow one bit; for example, 512 moves from 9
                // to 10 bits. They stop at 12 bits.
                if (next == 1 << size && size < 12) {
                    size++;
                }
            }
            // A code above the next entry to be defined cannot be decoded, so decoding stops
            // there.
            if (code >= next) {
                break;
            }
            int c = code;
            // Walks the prefix chain from the last byte back to the first. For an entry A B of
            // length 2, B goes to pos + 1 and A to pos. Bytes past count are dropped.
            for (int p = pos + length[code] - 1; p >= pos; p--) {
                if (p < count) {
                    out[p] = last[c];
                }
                c = prefix[c];
            }
            pos += length[code];
            prev = code;
        }
        // Reads any sub-blocks left after the end code, up to and including the terminator.
        skipBlocks();
        return out;
    }

    private int nextDataByte() throws IOException {
        // Each sub-block is a length byte followed by that many data bytes.
        if (blockPos == blockLen) {
            if (blocksEnded) {
                return -1;
            }
            blockLen = readByte();
            blockPos = 0;
            // Setting blocksEnded tells skipBlocks that the terminator has already been consumed.
            if (blockLen == 0) {
                blocksEnded = true;
                return -1;
            }
            readFully(block, blockLen);
        }
        return block[blockPos++] & 0xff;
    }

    /**
     * Skips data sub-blocks up to the empty one that ends them.
     */
    private void skipBlocks() throws IOException {
        // Clears the flag so the next image's data starts fresh.
        if (blocksEnded) {
            blocksEnded = false;
            return;
        }
        int len;
        while ((len = readByte()) > 0) {
            readFully(block, len);
        }
    }

    private int[] readColors(int n) throws IOException {
        byte[] rgb = new byte[n * 3];
        readFully(rgb, rgb.length);
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            // Packs one RGB triple into an opaque ARGB int.
            colors[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        return colors;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x40 and 0x01 give 320.
        return readByte() | readByte() << 8;
    }

    private void readFully(byte[] buffer, int n) throws IOException {
        int done = 0;
        // A single read may return fewer bytes, so reading repeats until n bytes have arrived or
        // the stream ends.
        while (done < n) {
            int r = in.read(buffer, done, n - done);
            if (r < 0) {
                throw new EOFException();
            }
            done += r;
        }
    }
}
