package bd.timefactory.android.timemute.helper;

import android.view.animation.Animation;

/**
 * An AnimationListener for callers that only need onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
