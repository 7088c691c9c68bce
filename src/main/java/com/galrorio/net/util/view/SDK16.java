/*
 * Calls View.postOnAnimation, an API 16 method, so that r runs on the next animation frame.
 */
package com.galrorio.net.util.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
	/**
	 * 在下一动画帧执行 r
	 * @param v
	 * @param r
	 */
	    public static void postOnAnimation(View v,Runnable r){
	    	v.postOnAnimation(r);
	    }
}
