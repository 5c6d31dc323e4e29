/*
 * Callback that receives the volume level reported while recording.
 */
package com.velnevik.icolleague.portal.recorder;

public interface SpeexListener {
    public void recordingVolume(int volume);
}
