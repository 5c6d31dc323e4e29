/*
 * Records a tone from a simulated microphone into a Speex file through VoiceManager, then plays
 * the file back twice and checks what the audio track received. The recording source feeds one
 * second of a 500 Hz sine and then returns no more samples. The played PCM is gathered by an
 * audio-data listener, which is always removed afterwards. The decoded sound is compared with the
 * input by loudness and by zero crossings, not sample by sample.
 */
package com.velnevik.icolleague.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnevik.base.LibServer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague2.utils.FilePathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    private static final int SAMPLES = 8000; // one second at 8 kHz

    /**
     * Amplitude 8000, and at 8000 samples a second a 500 Hz period is 16 samples.
     */
    private static short tone(int i) {
        return (short) (8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
    }

    @After
    public void tearDown() {
        // The shared source would otherwise feed later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoASpeexFileAndPlaysItBack() throws Exception {
        // the microphone hears a 500 Hz tone for one second, then nothing more
        final int[] heard = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Hands out at most the samples left, so after 8000 in total every read returns 0.
                int n = Math.min(size, SAMPLES - heard[0]);
                for (int i = 0; i < n; i++) {
                    buffer[offset + i] = tone(heard[0]++);
                }
                return n;
            }
        });
        VoiceManager.getInstance().start("voice.spx");
        // Stopping only after every sample has been read makes the file hold the whole second.
        LibServer.waitFor(() -> heard[0] == SAMPLES);
        VoiceManager.getInstance().stop();

        String path = FilePathUtil.getInstance().getAudioPath() + "voice.spx";
        byte[] file = Files.readAllBytes(new File(path).toPath());
        // The file is an Ogg stream whose first page carries the Speex header. A 27-byte page
        // header plus one segment-table byte puts it at offset 28.
        assertEquals("OggS", new String(file, 0, 4, "ISO-8859-1"));
        assertEquals("Speex   ", new String(file, 28, 8, "ISO-8859-1"));
        // One second of 16-bit PCM is 16,000 bytes, and the encoded file must stay under 4,000.
        assertTrue("compressed", file.length < SAMPLES / 2);

        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // Audio is written from the player's thread, so access to the buffer is synchronized.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        byte[] pcm;
        try {
            final boolean[] ended = new boolean[1];
            // The listener flags the end of the first playback.
            SpeexPlayer.getIntance().setSpeexPlayerListener(() -> ended[0] = true);
            SpeexPlayer.getIntance().startReplay(path);
            LibServer.waitFor(() -> ended[0]);
            pcm = played.toByteArray();
            // a playback that has ended plays again on the next call (the call stops one that plays)
            VoiceManager.getInstance().startPlay(path);
            LibServer.waitFor(() -> {
                synchronized (played) {
                    // The second playback adds exactly as many bytes as the first, doubling the
                    // total.
                    return played.size() == 2 * pcm.length;
                }
            });
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // Two bytes per 16-bit sample, so one second decodes to 16,000 bytes.
        assertEquals(SAMPLES * 2, pcm.length);
        // the same tone comes back: about as loud, about as many zero crossings (1000 a second)
        double energy = 0;
        int crossings = 0;
        short last = 0;
        for (int i = 0; i < SAMPLES; i++) {
            // Samples are little-endian: the low byte is masked, and the high byte keeps its sign.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            energy += (double) s * s;
            if (i > 0 && (s >= 0) != (last >= 0)) {
                crossings++;
            }
            last = s;
        }
        double rms = Math.sqrt(energy / SAMPLES);
        // A sine's RMS is its amplitude over root 2, about 5657 here, and 60% to 140% of that is
        // accepted, roughly 3394 to 7920.
        assertTrue("rms " + rms, rms > 8000 / Math.sqrt(2) * 0.6 && rms < 8000 / Math.sqrt(2) * 1.4);
        // A 500 Hz tone crosses zero twice per period, so about 1000 times in one second.
        assertTrue("crossings " + crossings, crossings > 900 && crossings < 1100);
    }
}
