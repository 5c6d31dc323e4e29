/*
 * Plays a video full-screen in a LittleVideoView with a round progress bar attached: a MessageUiVo
 * in the intent is played directly, otherwise a video id with name and size extras is played by
 * URL.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.LittleVideoView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.view.RoundProgressBar;

public class ScreenPalyAcitivity extends Activity{
    private LittleVideoView videoView;
    private RoundProgressBar mRoundProgressBar;
    public static String EXTRA_VODEO_URL = "vodeo_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_paly);
        intView();
    }

    public void intView(){
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.message_roundProgressBar);
        videoView = (LittleVideoView) findViewById(R.id.ScreenVideo);
        videoView.setVisibility(View.VISIBLE);
        videoView.setRoundProgressBar(mRoundProgressBar);
        // Despite the key's name, this extra carries a serialized MessageUiVo, and it takes
        // precedence over the id extras.
        MessageUiVo messageUiVo = (MessageUiVo) getIntent().getSerializableExtra(EXTRA_VODEO_URL);
        if(messageUiVo != null){
            videoView.playVideo(messageUiVo, false);
        }else{
            String videoId = getIntent().getStringExtra("videoId");
            String videoName = getIntent().getStringExtra("videoName");
            // The size defaults to 0 when absent; if videoId is empty nothing plays and the view
            // stays idle.
            long size = getIntent().getLongExtra("fileSize", 0);
            if(!TextUtils.isEmpty(videoId)){
                videoView.playVideoByUrl(videoId, videoName, size, false);
            }

        }

    }
}
