/*
 * Starts a 500 ms Rotate3dAnimation, and setFillAfter keeps the view in its end state. The methods
 * differ only in start angle, the centre values passed (view middle, top-left, top-right) and the
 * last float.
 */
package com.ixrodor.elvito.util;

import android.view.View;
import android.view.animation.Animation;

public class AnimationUtil {
	
	public static void animationXView(View containView) {
		// Width and height are 0 until the view is laid out, so an earlier call passes a centre of
		// 0, 0.
		final float centerX = containView.getWidth() / 2.0f; 
		final float centerY = containView.getHeight() / 2.0f;
		Animation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false); 
		rotation.setDuration(500); 
		rotation.setFillAfter(true);
		containView.startAnimation(rotation); 
	}

	public static void animateLeftNextPage(View containView) {
		final float centerX = 0;
		final float centerY = 0;
		Animation rotation = new Rotate3dAnimation(0, 360, centerX, centerY, 300.0f, false); 
		rotation.setDuration(500); 
		rotation.setFillAfter(true); 
		containView.startAnimation(rotation); 
	}

	public static void animateRightNextPage(View containView) {
		final float centerX = containView.getWidth(); 
		final float centerY = 0;
		Animation rotation = new Rotate3dAnimation(0, 360, centerX, centerY, 300.0f, false); 
		rotation.setDuration(500); 
		rotation.setFillAfter(true); 
		containView.startAnimation(rotation); 
	}
}
