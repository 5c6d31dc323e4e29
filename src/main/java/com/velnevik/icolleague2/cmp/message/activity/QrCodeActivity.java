/*
 * Displays the single image whose URL arrives in the image_urls intent extra. Universal Image
 * Loader loads it into a view that is sized to half the screen's width and half its height.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QrCodeActivity extends BaseActivity {
    /**
     * The intent extra key that callers must use to pass in the image URL.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private RelativeLayout mHeaderRoot;
    private TextView mTitleTv;
    private ImageView qrcodeIv;
    private String url;
    private ViewGroup.LayoutParams layoutParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initView();
        url = getIntent().getStringExtra(EXTRA_IMAGE_URLS);
        // Runs after initView, so the view already has its half-screen size when the image is
        // loaded into it.
        ImageLoader.getInstance().displayImage(url,qrcodeIv);
    }
    private void initView() {
        qrcodeIv =(ImageView) findViewById(R.id.qrcode_iv);
        int w= DisplayUtil.getWidthPixel(this);
        int h=DisplayUtil.getHeightPixel(this);
        layoutParams = qrcodeIv.getLayoutParams();
        // Integer division halves each dimension; for example, a 1080 by 1920 screen gives a view
        // 540 wide and 960 high.
        layoutParams.height = h/2;
        layoutParams.width = w/2;
        qrcodeIv.setLayoutParams(layoutParams);
    }
}
