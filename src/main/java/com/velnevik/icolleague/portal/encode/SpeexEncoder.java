/*
 * Builds an Ogg speex stream in a fixed order. The constructor writes the header and comment
 * packets on a page each, each encode call adds one frame to the page being filled in pageLacing
 * and pageBody, and close writes what is left as the last page. flushPage turns the buffered
 * lacing and body into one page, stamped with granule (the count of samples encoded so far) and a
 * running sequence number. Calls must come in that order, with close once at the end.
 */
package com.velnevik.icolleague.portal.encode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes 8 kHz mono 16-bit PCM into a speex file (.spx): Ogg pages holding the speex header, a
 * comment packet, then one speex frame per packet.
 */
public class SpeexEncoder {

    static final int SAMPLE_RATE = 8000;

    private final Speex speex = new Speex();
    private final OutputStream out;
    private final int frameSize;
    private final byte[] encoded = new byte[1024];
    private final ByteArrayOutputStream pageBody = new ByteArrayOutputStream();
    private final ByteArrayOutputStream pageLacing = new ByteArrayOutputStream();
    /**
     * The stream's serial number, written into every page.
     */
    private final int serial = (int) System.nanoTime();
    private int pageSequence;
    private long granule;
    private boolean closed;

    public SpeexEncoder(File file) throws IOException {
        speex.init();
        frameSize = speex.getFrameSize();
        out = new FileOutputStream(file);
        writePacket(headerPacket());
        flushPage(false);
        writePacket(commentPacket());
        flushPage(false);
    }

    /** Samples in one frame; encode takes whole frames. */
    public int getFrameSize() {
        return frameSize;
    }

    /** Encodes one frame of pcm (frameSize samples from offset) and appends it to the file. */
    public void encode(short[] pcm, int offset) throws IOException {
        int length = speex.encode(pcm, offset, encoded, frameSize);
        if (length < 0) {
            throw new IOException("speex encode failed");
        }
        // A packet takes length/255 + 1 lacing values (38 bytes take 1, 300 take 2), and a page
        // holds at most 255 because the count is one byte at offset 26; the page is flushed first
        // when this frame would not fit.
        if (pageLacing.size() + length / 255 + 1 > 255) {
            flushPage(false);
        }
        // encoded is reused for every frame, so only its first length bytes are copied out.
        byte[] packet = new byte[length];
        System.arraycopy(encoded, 0, packet, 0, length);
        writePacket(packet);
        granule += frameSize;
    }

    /** Ends the stream (last page) and closes the file and the codec. */
    public void close() throws IOException {
        // A second close does nothing.
        if (closed) {
            return;
        }
        closed = true;
        try {
            // The last page carries flag 0x04 even when it holds no packets; the finally block
            // closes the file and the codec even if that write fails.
            flushPage(true);
        } finally {
            out.close();
            speex.close();
        }
    }

    private void writePacket(byte[] packet) {
        int length = packet.length;
        // The lacing is a 255 for each full 255 bytes, then the rest, so 510 bytes give 255, 255,
        // 0. A value below 255 ends the packet, which is how SpeexDecoder splits packets apart.
        while (length >= 255) {
            pageLacing.write(255);
            length -= 255;
        }
        pageLacing.write(length);
        pageBody.write(packet, 0, packet.length);
    }

    private void flushPage(boolean last) throws IOException {
        byte[] lacing = pageLacing.toByteArray();
        byte[] body = pageBody.toByteArray();
        byte[] page = new byte[27 + lacing.length + body.length];
        page[0] = 'O';
        page[1] = 'g';
        page[2] = 'g';
        page[3] = 'S';
        page[4] = 0;
        // 0x02 marks the first page of the stream, 0x04 the last.
        page[5] = (byte) ((pageSequence == 0 ? 0x02 : 0) | (last ? 0x04 : 0));
        putLong(page, 6, granule);
        putInt(page, 14, serial);
        putInt(page, 18, pageSequence++);
        page[26] = (byte) lacing.length;
        System.arraycopy(lacing, 0, page, 27, lacing.length);
        System.arraycopy(body, 0, page, 27 + lacing.length, body.length);
        // The checksum is taken while its four bytes are still zero, then written into them.
        putInt(page, 22, OggCrc.checksum(page));
        out.write(page);
        pageLacing.reset();
        pageBody.reset();
    }

    private byte[] headerPacket() {
        byte[] header = new byte[80];
        // Eight bytes, the name padded with spaces. SpeexDecoder checks the first five, checks
        // that the header has at least 80 bytes, and reads the rate at offset 36.
        byte[] name = "Speex   ".getBytes();
        System.arraycopy(name, 0, header, 0, 8);
        byte[] version = "1.2".getBytes();
        System.arraycopy(version, 0, header, 8, version.length);
        putInt(header, 28, 1);            // speex_version_id
        putInt(header, 32, 80);           // header_size
        putInt(header, 36, SAMPLE_RATE);  // rate
        putInt(header, 40, 0);            // mode: narrowband
        putInt(header, 44, 4);            // mode_bitstream_version
        putInt(header, 48, 1);            // nb_channels
        putInt(header, 52, -1);           // bitrate
        putInt(header, 56, frameSize);    // frame_size
        putInt(header, 60, 0);            // vbr
        putInt(header, 64, 1);            // frames_per_packet
        putInt(header, 68, 0);            // extra_headers
        return header;
    }

    private byte[] commentPacket() {
        byte[] vendor = "iColleague".getBytes();
        byte[] comment = new byte[8 + vendor.length];
        // Vendor length, vendor text, then a zero count of user comments: 4 + vendor length + 4
        // bytes.
        putInt(comment, 0, vendor.length);
        System.arraycopy(vendor, 0, comment, 4, vendor.length);
        putInt(comment, 4 + vendor.length, 0);
        return comment;
    }

    /**
     * Little-endian: 8000 (0x1F40) is written as 40 1F 00 00.
     */
    static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static void putLong(byte[] b, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /** The Ogg page checksum: CRC-32, polynomial 0x04c11db7, not reflected, start value 0. */
    static class OggCrc {
        private static final int[] TABLE = new int[256];

        static {
            for (int i = 0; i < 256; i++) {
                // Each entry is the CRC of one byte, shifted through eight steps from the top bit.
                int r = i << 24;
                for (int j = 0; j < 8; j++) {
                    r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
                }
                TABLE[i] = r;
            }
        }

        static int checksum(byte[] data) {
            int crc = 0;
            for (byte b : data) {
                // The top byte of the running CRC, xored with the next input byte, picks the table
                // entry.
                crc = (crc << 8) ^ TABLE[((crc >>> 24) ^ b) & 0xff];
            }
            return crc;
        }
    }
}
