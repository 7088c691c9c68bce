/*
 * Maps a HUD gravity and an in or out direction to the enter or exit animation resource for the
 * progress HUD.
 */
package com.galrorio.net.util.view;

import android.view.Gravity;

import com.galrorio.net.lyghbj.R;

public class SVProgressHUDAnimateUtil {
	
	//无对应动画时的返回值
	private final static int INVALID= -1;
	
	static int getAnimationResource(int gravity ,boolean in){
		
    	int animResId = INVALID;

        switch (gravity)
        {
          case Gravity.TOP:
          {
        	  animResId = in ? R.anim.svslide_in_top : R.anim.svslide_out_top;
        	  break;
          }
          case Gravity.BOTTOM:
          {
        	  animResId = in ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
        	  break;
          }
          case Gravity.CENTER:
          {
        	  animResId = in ? R.anim.svfade_in_center : R.anim.svfade_out_center;
        	  break;
          }
        }

        // Gravity values other than TOP, BOTTOM and CENTER, including combined flags such as TOP
        // with CENTER_HORIZONTAL, fall through the switch and return INVALID (-1).
        return animResId;
    }
	
}
