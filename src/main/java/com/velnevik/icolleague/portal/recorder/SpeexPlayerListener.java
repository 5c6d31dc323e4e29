/*
 * Callback with a single stopPlay method, handed to the decoder during playback.
 */
package com.velnevik.icolleague.portal.recorder;

public interface SpeexPlayerListener {
    public abstract void stopPlay();
}
