/*
 * AttachVo subclass adding one integer, voiceTime, with plain accessors.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * 语音附件类
 *
 */
public class VoiceAttachVo extends AttachVo {

	private static final long serialVersionUID = -2698335396793604382L;
	
	private int voiceTime;

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}
	
}
