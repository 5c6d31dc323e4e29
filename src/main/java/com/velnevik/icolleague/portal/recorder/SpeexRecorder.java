/*
 * Captures 8 kHz mono 16-bit audio from the microphone on a worker thread and hands it, one
 * encoder frame at a time, to SpeexEncoder, which writes the file. Two volatile flags steer the
 * loop: isRecording starts and ends capture, and stopped ends it for good. The thread inside run()
 * publishes itself in worker under lock. stopRecord sets stopped and waits on lock until run's
 * finally block clears worker and calls notifyAll, so its caller knows the recorder and encoder
 * are closed.
 */
package com.velnevik.icolleague.portal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velnevik.icolleague.portal.encode.SpeexEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a speex file. run() (on its own thread) waits until
 * setRecording(true), records until setRecording(false) or stopRecord(), and then finishes the
 * file. While recording, the listener gets each frame's loudness in decibels (10·log10 of the
 * mean squared sample: 0 for silence, about 90 at full scale).
 */
public class SpeexRecorder implements Runnable {

    private final String fileName;
    /**
     * Written by any thread and read by the worker on every loop pass; volatile so a change is
     * seen without locking.
     */
    private volatile boolean isRecording;
    private volatile boolean stopped;
    private volatile SpeexListener speechListener;
    private final Object lock = new Object();
    /**
     * Thread currently inside run(), or null; guarded by lock.
     */
    private Thread worker;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setSpeechListener(SpeexListener listener) {
        this.speechListener = listener;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /** Ends the recording and waits (up to 2 s) until the file is complete. */
    public void stopRecord() {
        synchronized (lock) {
            stopped = true;
            long end = System.currentTimeMillis() + 2000;
            // Skips waiting when called on the worker thread itself, for example from the volume
            // listener, which would otherwise wait out the full 2 s for its own exit.
            while (worker != null && worker != Thread.currentThread()) {
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) {
                    break;
                }
                try {
                    lock.wait(wait);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without waiting further.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            // A stopRecord that comes before the thread starts makes run exit without creating a
            // file.
            if (stopped) {
                return;
            }
            worker = Thread.currentThread();
        }
        SpeexEncoder encoder = null;
        AudioRecord recorder = null;
        try {
            // Polls every 10 ms until capture is switched on or the recorder is stopped.
            while (!isRecording && !stopped) {
                Thread.sleep(10);
            }
            if (stopped) {
                return;
            }
            File file = new File(fileName);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            encoder = new SpeexEncoder(file);
            int frameSize = encoder.getFrameSize();
            // The buffer holds at least ten frames of 16-bit samples, in bytes, or the platform
            // minimum if that is larger; for example, a frame of 160 samples gives 3200.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            short[] frame = new short[frameSize];
            while (isRecording && !stopped) {
                int read = 0;
                // read can return fewer samples than asked, so this fills the frame across several
                // calls; a negative count is an error code and ends recording through the catch
                // below.
                while (read < frameSize && isRecording && !stopped) {
                    int n = recorder.read(frame, read, frameSize - read);
                    if (n < 0) {
                        throw new IOException("AudioRecord read error " + n);
                    }
                    read += n;
                }
                // A frame cut short by a stop is dropped, not encoded.
                if (read < frameSize) {
                    break;
                }
                encoder.encode(frame, 0);
                SpeexListener listener = speechListener;
                if (listener != null) {
                    listener.recordingVolume(volume(frame));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // stop() is called only while still recording, but release() always runs, so the
            // microphone is freed even after a failed read.
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
            if (encoder != null) {
                try {
                    encoder.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Wakes stopRecord only after the encoder has been closed.
            synchronized (lock) {
                worker = null;
                lock.notifyAll();
            }
        }
    }

    private static int volume(short[] frame) {
        double sum = 0;
        for (short s : frame) {
            sum += (double) s * s;
        }
        double mean = sum / frame.length;
        // A mean below 1 maps to 0, so log10 never sees 0; for example, every sample at 100 gives
        // a mean of 10000 and a result of 40.
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean));
    }
}
