/*
 * Shows one image, from the "imgUrl" intent extra, in a PhotoView loaded through BitmapHelp; a
 * null or empty URL leaves the view unloaded.
 */
package com.galrorio.net.main.activity;

import android.os.Bundle;

import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.util.BitmapHelp;
import com.galrorio.net.util.view.PhotoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Package name：com.galrorio.net.main.activity
 * @Class desc 显示大图
 */
public class ShowBigImgActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle bindle){
        super.onCreate(bindle);
        setContentView(R.layout.act_show_big_img);
        ViewUtils.inject(this);

        String imgUrl = getIntent().getStringExtra("imgUrl");
        if(imgUrl != null && !"".equals(imgUrl)) {
            initView(imgUrl);
        }
    }

    /**
     * Relies on photoView having been set by the injection in onCreate.
     */
    public void initView(String imgUrl){
        BitmapHelp.displayImage(photoView, imgUrl);
    }
}
