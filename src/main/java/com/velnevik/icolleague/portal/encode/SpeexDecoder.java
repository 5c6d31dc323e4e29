package com.velnevik.icolleague.portal.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a speex file (.spx, as SpeexEncoder writes it): reads its Ogg pages, decodes the speex
 * packets and writes the sound to an AudioTrack.
 */
public class SpeexDecoder {

    private final File file;
    private volatile boolean paused;

    /** Throws when the file can't be read. */
    public SpeexDecoder(File file) throws IOException {
        // Checked in the constructor so decode() gets a readable file.
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Can not read " + file);
        }
        this.file = file;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Pausing a decoder that is playing stops it; decode then returns. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Plays the whole file on the calling thread, until its end, until the decoder is paused or
     * the thread interrupted; then the decoder is paused and listener.stopPlay() called.
     */
    public void decode(SpeexPlayerListener listener) {
        Speex speex = new Speex();
        AudioTrack track = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            speex.init();
            // Room for 16 frames of samples. bytes is twice as long, two bytes per sample; with a
            // frame size of 160 that is 2560 samples and 5120 bytes.
            short[] pcm = new short[speex.getFrameSize() * 16];
            byte[] bytes = new byte[pcm.length * 2];
            OggPacketReader reader = new OggPacketReader(in);
            byte[] header = reader.next();
            // The first packet must be the 80-byte header that begins "Speex", as SpeexEncoder
            // writes it; otherwise nothing plays.
            if (header == null || header.length < 80 || !new String(header, 0, 5).equals("Speex")) {
                return;
            }
            // The sample rate is the little-endian int at offset 36, where SpeexEncoder puts it.
            int rate = getInt(header, 36);
            reader.next(); // comments
            // The track's buffer holds at least one full decoded buffer.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), bytes.length);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            byte[] packet;
            // Pause and interrupt are checked between packets, so stopping takes effect after at
            // most one more packet.
            while (!paused && !Thread.currentThread().isInterrupted() && (packet = reader.next()) != null) {
                int samples = speex.decode(packet, pcm, packet.length);
                for (int i = 0; i < samples; i++) {
                    // Low byte first, the order AudioTrack expects for 16-bit samples in a byte
                    // array. For example, 0x1234 becomes 0x34, 0x12.
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                if (samples > 0) {
                    // In MODE_STREAM, write blocks until the track takes the data, so the loop
                    // runs at playback speed.
                    track.write(bytes, 0, samples * 2);
                }
            }
        } catch (IOException e) {
            // A damaged Ogg page or a cut-off file ends playback the same way the end of the file
            // does.
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
            speex.close();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
            // a decoder that has played to its end counts as paused, so the player starts anew
            paused = true;
            if (listener != null) {
                listener.stopPlay();
            }
        }
    }

    private static int getInt(byte[] b, int offset) {
        // Little-endian: bytes 40 1F 00 00 give 8000.
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16
                | (b[offset + 3] & 0xff) << 24;
    }

    /** Gives the packets of an Ogg stream one by one, joining those that span pages. */
    private static class OggPacketReader {
        private final DataInputStream in;
        private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        /**
         * Segment sizes of the current page. segment is the next one to read.
         */
        private int[] lacing = new int[0];
        private int segment;

        OggPacketReader(DataInputStream in) {
            this.in = in;
        }

        /** The next packet, or null at the end of the stream. */
        byte[] next() throws IOException {
            while (true) {
                // A new page is read only after every segment of the current page is used. The
                // packet buffer keeps the part of a packet read so far, so a packet can span
                // pages.
                if (segment >= lacing.length && !readPageHeader()) {
                    return null;
                }
                int length = lacing[segment++];
                byte[] data = new byte[length];
                in.readFully(data);
                packet.write(data, 0, length);
                // A segment shorter than 255 ends the packet. For example, a 300-byte packet is
                // 255 + 45, and a 255-byte packet is followed by a 0-length segment.
                if (length < 255) {
                    byte[] result = packet.toByteArray();
                    packet.reset();
                    return result;
                }
            }
        }

        private boolean readPageHeader() throws IOException {
            byte[] header = new byte[27];
            try {
                // The end of the file counts as the end of the stream, even when it falls inside
                // the 27-byte header.
                in.readFully(header);
            } catch (EOFException e) {
                return false;
            }
            if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
                throw new IOException("Not an Ogg page");
            }
            // Byte 26 is the number of segments (0 to 255), and one size byte follows for each.
            lacing = new int[header[26] & 0xff];
            for (int i = 0; i < lacing.length; i++) {
                lacing[i] = in.readUnsignedByte();
            }
            segment = 0;
            return true;
        }
    }
}
