/*
 * Builds the background drawable for a WheelView by skin: Common and Holo use the wheel size and
 * item height, and any other skin gets a WheelDrawable built only from width, height and style.
 */
package com.cyranex.extra.wheel.graphics;

import android.graphics.drawable.Drawable;

import com.cyranex.extra.wheel.widget.WheelView;

public class DrawableFactory {

	public static Drawable createDrawable(WheelView.Skin skin, int width, int height, WheelView.WheelViewStyle style, int wheelSize, int itemHeight){
		// A null skin throws here, because equals is called on it.
		if(skin.equals(WheelView.Skin.Common)){
			return new CommonDrawable(width,height,style,wheelSize,itemHeight);
		}else if(skin.equals(WheelView.Skin.Holo)){
			return new HoloDrawable(width,height,style,wheelSize,itemHeight);
		}else{
			return new WheelDrawable(width,height,style);
		}
	}
}
