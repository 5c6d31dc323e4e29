/*
 * Plays speex-encoded voice files one at a time on a background thread, through a lazily created
 * shared instance. Each start builds a new SpeexDecoder for the file and a new RecordPlayThread.
 * Stopping pauses the current decoder, interrupts the thread and drops both references. The thread
 * decodes the player's current decoder and hands it the listener, so a listener must be set before
 * playback or nothing is decoded.
 */
package com.velnevik.icolleague.portal.recorder;

import com.velnevik.icolleague.portal.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {
    public static SpeexPlayer instance;
    private SpeexDecoder speexdec = null;
    private SpeexPlayerListener speexPlayerListener;
    private RecordPlayThread playThread;
    boolean isPlay = true;
    
    public static SpeexPlayer getIntance() {
        if (instance == null) {
            instance = new SpeexPlayer();
        }
         return instance;
    }
    
    /**
     * Always restarts: any current thread is interrupted and its decoder paused before a fresh
     * pair is created for fileName.
     */
    public void startPlay(String fileName) throws Exception {
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;

        }
        if (speexdec != null) {
            speexdec.setPaused(true);
            speexdec = null;
        }
        
        this.speexdec = new SpeexDecoder(new File(fileName));
        speexdec.setPaused(false);
        // playThread is null here after the reset above, so a new thread is always made;
        // Thread.start may run only once per thread object.
        if (playThread == null || !playThread.isAlive()) {
            playThread = new RecordPlayThread();
        }
        playThread.setSpeexdex(speexdec);
        playThread.start();
    }
    
    public void startReplay(String fileName) throws Exception {
        // Works as a toggle. If a thread exists and its decoder is paused, the old pair is cleared
        // first. Then, with no thread, a new decoder and thread start on fileName; otherwise the
        // existing playback is stopped.
        if ((playThread != null) && (speexdec.isPaused() == true)) {
            if (speexdec != null) {
                speexdec.setPaused(true);
                speexdec = null;
            }
            if (playThread != null) {
                playThread.interrupt();
                playThread = null;
            }
        }
            if ((playThread == null)) {
                speexdec = new SpeexDecoder(new File(fileName));
                speexdec.setPaused(false);
                if (playThread == null || !playThread.isAlive()) {
                    playThread = new RecordPlayThread();
                }
                playThread.setSpeexdex(speexdec);
                playThread.start();
            } else {
                // A second call while playing stops the playback
                if (speexdec != null) {
                    speexdec.setPaused(true);
                    speexdec = null;
                }
                if (playThread != null) {
                    playThread.interrupt();
                    playThread = null;
                }
            }
    }
    
    /**
     * Does nothing when idle; otherwise it interrupts the thread and pauses the decoder, then
     * clears both references.
     */
    public void stopPlay() throws Exception {
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
        if (speexdec != null) {
            speexdec.setPaused(true);
            speexdec = null;
        }
    }
    
    public SpeexPlayerListener getSpeexPlayerListener() {
        return speexPlayerListener;
    }
    
    public void setSpeexPlayerListener(SpeexPlayerListener speexPlayerListener) {
        this.speexPlayerListener = speexPlayerListener;
    }
    
    class RecordPlayThread extends Thread  {
        private SpeexDecoder speexdex;
        
        public RecordPlayThread() {
            super();
        }
        
        @Override
        public void run() {
            // Reads the enclosing player's speexdec when the thread runs. If that decoder or the
            // listener is null, the thread ends without decoding.
            if (speexdec != null && speexPlayerListener != null) {
                speexdec.decode(speexPlayerListener);
            }
        }

        public SpeexDecoder getSpeexdex() {
            return speexdex;
        }

        public void setSpeexdex(SpeexDecoder speexdex) {
            this.speexdex = speexdex;
        }
    }
}
