package com.brabelor.downloadmanager.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	/**
	 * Slides a view up from one parent height below its place.
	 */
	public static Animation inFromBottom() {
		return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
	}
}
