/*
 * Records and plays voice clips. One shared VoiceManager holds at most one speech recorder at a
 * time and runs it on its own thread. Recorded files go under the audio directory from
 * FilePathUtil, with the caller's name appended directly, so that name must supply any separator
 * or extension. Playback calls go straight to the SpeexPlayer singleton after installing a
 * listener that ignores stop events.
 */
package com.velnevik.icolleague.portal;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;

public class VoiceManager {
    
    private static VoiceManager instance;
    
    /**
     * Synchronized so that two first callers cannot each build an instance.
     */
    public static synchronized VoiceManager getInstance(){
        if(instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }
    
    private SpeexRecorder recorderInstance; 
    
    private File voiceFile;
    
    public void init() {
    }
    
    public void start(String recordFileName) {
        
        voiceFile = new File(FilePathUtil.getInstance().getAudioPath() +  recordFileName);
        
        // Stops a recorder left running by an earlier start, so two recorders never write at once.
        if(recorderInstance != null) {
            recorderInstance.stopRecord();
            recorderInstance = null;
        }
        recorderInstance = new SpeexRecorder(FilePathUtil.getInstance().getAudioPath() + recordFileName);
        recorderInstance.setSpeechListener(new SpeexListener() {
            @Override
            public void recordingVolume(int volume) {
            }
        });
        // The recorder runs as a Runnable on a new thread, and recording is switched on only after
        // that thread has started.
        Thread th = new Thread(recorderInstance);
        th.start();
        recorderInstance.setRecording(true);
    }
    
    public void startPlay(String filePath) {
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
            @Override
            public void stopPlay() {
            }
        });
        try {
            // startReplay acts as a toggle, so calling this while a clip is playing stops the
            // clip. Errors are printed and swallowed.
            SpeexPlayer.getIntance().startReplay(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stopPlay() {
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
            @Override
            public void stopPlay() {
            }
        });
        try {
            SpeexPlayer.getIntance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing if start was never called. The recorder reference is kept, so the next start
     * stops it again before replacing it.
     */
    public void stop() {
        if(recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance.stopRecord();
        }
    }
}
