/*
 * Static helpers that build and start view animations. They slide a view by its parent's height or
 * width, or by its own size, often with a fade; there are also plain fade, horizontal shift and
 * rotation helpers. Most slide helpers make the view VISIBLE before starting, so the entering
 * motion can be seen. Many attach a default end listener that leaves the view VISIBLE when
 * activating and GONE when hiding. A listener from the caller replaces that default and leaves
 * visibility to the caller.
 */
package bd.timefactory.android.timemute.helper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	public static final int ANIM_DURATION = 250;
	public static final int VERTICALITY_ANI_DURATION = 500;
	/**
	 * Horizontal slides reuse the 500 ms vertical duration; the 250 ms ANIM_DURATION is used only
	 * by translateAnimView.
	 */
	public static final int HORIZONTALITY_ANI_DURATION = VERTICALITY_ANI_DURATION;
	public static void switchVerticalAnimation(final View v, final boolean activate, DIRECT direct) {
		// The parent's height is the slide distance, so the view needs a View parent that has
		// already been laid out; otherwise the distance is 0.
		int yDelta = ((View) v.getParent()).getHeight();

		final TranslateAnimation transAnim = direct.getVerticalAnim(yDelta, activate);
		AlphaAnimation alphaAnim = new AlphaAnimation(activate ? 0.0f : 1.0f, activate ? 1.0f : 0.0f);

		AnimationSet animSet = new AnimationSet(/* shareInterpolator */true);

		animSet.addAnimation(transAnim);
		animSet.addAnimation(alphaAnim);

		// fillAfter keeps the final offset and alpha after the end, and the end listener then sets
		// the final visibility.
		animSet.setFillAfter(true);
		animSet.setDuration(VERTICALITY_ANI_DURATION);

		animSet.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(activate ? View.VISIBLE : View.GONE);
			}

		});
		animSet.setZAdjustment(Animation.ZORDER_TOP);
		// Made visible before the start so that a GONE view can be seen sliding in.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(animSet);
	}

	public static void switchVerticalityAnimation(final View v, final boolean activate, long duration, Animation.AnimationListener listener) {
		int yDelta = ((View) v.getParent()).getHeight();

		// Activating moves from one parent height down back to rest, and hiding does the reverse;
		// a 600 px parent gives 600 to 0 or 0 to 600.
		final TranslateAnimation transAnim = new TranslateAnimation(0, 0, activate ? yDelta : 0, activate ? 0 : yDelta);
		AlphaAnimation alphaAnim = new AlphaAnimation(activate ? 0.0f : 1.0f, activate ? 1.0f : 0.0f);

		AnimationSet animSet = new AnimationSet(/* shareInterpolator */true);

		animSet.addAnimation(transAnim);
		animSet.addAnimation(alphaAnim);

		animSet.setDuration(duration);

		// A listener from the caller replaces the default one, so the caller must then set the
		// final visibility.
		if (listener != null) {
			animSet.setAnimationListener(listener);	
		}
		else {
			animSet.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(activate ? View.VISIBLE : View.GONE);
				}
			});	
		}

		// Showing draws the animation above other content, and hiding draws it below.
		if (activate) {
			animSet.setZAdjustment(Animation.ZORDER_TOP);
		}
		else {
			animSet.setZAdjustment(Animation.ZORDER_BOTTOM);
		}
		v.setVisibility(View.VISIBLE);
		v.startAnimation(animSet);
	}

	public static void switchVerticalityAnimation(final View v, final boolean activate, Animation.AnimationListener listener) {
		// A hide on a view that is not visible is skipped, because there is nothing to slide out;
		// a show always runs.
		if (v.getVisibility() == View.VISIBLE || activate) {
			switchVerticalityAnimation(v, activate, VERTICALITY_ANI_DURATION, listener);
		}
	}

	public static void switchVerticalRelativeAnimation(final View v, final boolean activate, Animation.AnimationListener listener) {

		// RELATIVE_TO_SELF with 1.0 means the view's own height, so the slide distance does not
		// depend on the parent.
		final TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				activate ? 1.0f : 0.0f,
				Animation.RELATIVE_TO_SELF,
				activate ? 0.0f : 1.0f);
		AlphaAnimation alphaAnim = new AlphaAnimation(activate ? 0.0f : 1.0f,
				activate ? 1.0f : 0.0f);

		AnimationSet animSet = new AnimationSet(/* shareInterpolator */true);

		animSet.addAnimation(transAnim);
		animSet.addAnimation(alphaAnim);

		animSet.setFillAfter(true);
		animSet.setDuration(VERTICALITY_ANI_DURATION);

		if (listener != null) {
			animSet.setAnimationListener(listener);	
		}
		else {
			animSet.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(activate ? View.VISIBLE : View.GONE);
				}
			});	
		}

		// Unlike the other vertical helpers, this one does not change visibility before the start.
		animSet.setZAdjustment(Animation.ZORDER_TOP);
		v.startAnimation(animSet);
	}

	public static void switchHorizontalityAnimation(final View v, final boolean activate, boolean reverse) {
		switchHorizontalityAnimation(v, activate, reverse, null);
	}

	public static void switchHorizontalityAnimation(final View v, final boolean activate, boolean reverse, Animation.AnimationListener listener) {
		int xDelta = ((View) v.getParent()).getWidth();
		if (reverse) {
			xDelta = -xDelta;
		}

		// With a parent 400 px wide, activating slides in from x=400 to 0 and hiding slides from 0
		// to -400; reverse negates both, so the view enters from the left and leaves to the right.
		final TranslateAnimation transAnim = new TranslateAnimation(activate ? xDelta : 0, activate ? 0 : -xDelta, 0, 0);

		AnimationSet animSet = new AnimationSet(/* shareInterpolator */true);

		animSet.addAnimation(transAnim);

		animSet.setDuration(HORIZONTALITY_ANI_DURATION);
		// The listener may be null, and visibility is never changed here.
		animSet.setAnimationListener(listener);
		v.startAnimation(animSet);
	}

	public static void startTranslateAnimation(final View v, final boolean visible) {
		final TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				visible ? 1.0f : 0.0f,
						Animation.RELATIVE_TO_SELF,
						visible ? 0.0f : 1.0f);

		// Made visible first so a hidden view can slide in; the end listener then applies the
		// requested visibility.
		v.setVisibility(View.VISIBLE);

		AnimationSet animSet = new AnimationSet(/* shareInterpolator */true);

		animSet.addAnimation(transAnim);

		animSet.setDuration(VERTICALITY_ANI_DURATION);

		animSet.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

		});
		v.startAnimation(animSet);
	}


	public static void startAlphaAnimation(View view, float from, float to) {
		startAlphaAnimation(view, from, to, null);
	}

	public static void startAlphaAnimation(View view, float from, float to, Animation.AnimationListener listener) {
		Animation alphaAnim = new AlphaAnimation(from, to);

		alphaAnim.setDuration(VERTICALITY_ANI_DURATION);
		// Keeps the end alpha after the animation finishes; the listener may be null.
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(listener);

		view.startAnimation(alphaAnim);
	}

	/**
	 * 뷰를 x축으로 이동시킨다.
	 * @param view 애니메이션을 적용할 뷰
	 * @param fromXRate 시작 값
	 * @param toXRate 종료시 도착할 값
	 * @param clickable 클릭할 수 있는 상태인지 여부
	 */
	public static void translateAnimView(View view, float fromXRate, float toXRate, boolean clickable) {
		// A rate of 0 uses the parent-relative type and any other rate uses the view's own width;
		// a rate of 0 means no offset with either type.
		if (view != null) {
			/** 애니매이션 객체 생성 */
			TranslateAnimation translateAnimation =
					new TranslateAnimation(
							fromXRate == 0 ? TranslateAnimation.RELATIVE_TO_PARENT : TranslateAnimation.RELATIVE_TO_SELF,
									fromXRate,
									toXRate == 0 ? TranslateAnimation.RELATIVE_TO_PARENT : TranslateAnimation.RELATIVE_TO_SELF,
											toXRate,
											TranslateAnimation.RELATIVE_TO_SELF,
											0.0F,
											TranslateAnimation.RELATIVE_TO_SELF,
											0.0F);
			/** 애니매이션 객체 설정하기 */
			translateAnimation.setDuration(ANIM_DURATION);//애니메이션 시간 설정(기본 설정값은 : 250)
			translateAnimation.setInterpolator(new DecelerateInterpolator());//애니메이션 보간법 설정
			translateAnimation.setFillAfter(true);//애니메이션 이후 변경된 UI상태를 유지할지 여부
			/** 애니메이션 시작 하기 */
			view.setEnabled(toXRate > 0);
			view.setClickable(clickable);
			// The view is shown only when it ends at a positive offset, which matches the enabled
			// state set above; both are set before the animation starts.
			view.setVisibility(toXRate > 0 ? View.VISIBLE : View.GONE);
			view.startAnimation(translateAnimation);
		}
	}

	/**
	 * 뷰를 회전시킨다.
	 * @param _view 애니메이션을 적용할 뷰<p>
	 * @param _fromDegree 회전 시 시작 각도<br>
	 * @param _toDegree 회전 시 종료 각도
	 */
	public static void rotateAnimView(View _view, float _fromDegree, float _toDegree) {
		rotateAnimView(_view, _fromDegree, _toDegree, AnimationHelper.HORIZONTALITY_ANI_DURATION, true, null);
	}

	/**
	 * 뷰를 회전시킨다.
	 * @param _view 애니메이션을 적용할 뷰<p>
	 * @param _fromDegree 회전 시 시작 각도<br>
	 * @param _toDegree 회전 시 종료 각도
	 * @param duration 애니메이션 진행시간
	 */
	public static void rotateAnimView(View _view, float _fromDegree, float _toDegree, int duration) {
		rotateAnimView(_view, _fromDegree, _toDegree, duration, true, null);
	}

	/**
	 * 뷰를 회전시킨다.
	 * @param _view 애니메이션을 적용할 뷰<p>
	 * @param _fromDegree 회전 시 시작 각도<br>
	 * @param _toDegree 회전 시 종료 각도
	 * @param duration 애니메이션 진행시간
	 * @param fillAfter 애니메이션 이후 변경된 UI상태를 유지할지 여부
	 * @param animationEndListener 애니메이션 종료시 콜백 리스너
	 */
	public static void rotateAnimView(View _view, float _fromDegree, float _toDegree, int duration, boolean fillAfter, Animation.AnimationListener animationEndListener) {
		if (_view != null) {
			// The pivot is at half the view's width and height, so the view turns around its
			// center.
			RotateAnimation rotateAnimation = new RotateAnimation(_fromDegree, _toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			//컨트롤 값 설정
			rotateAnimation.setDuration(duration);
			rotateAnimation.setFillAfter(fillAfter);
			rotateAnimation.setInterpolator(new DecelerateInterpolator());
			rotateAnimation.setAnimationListener(animationEndListener);
			_view.startAnimation(rotateAnimation);
		}
	}

	public enum DIRECT {
		TOP_BOTTOM, 
		BOTTOM_TOP, 
		LEFT_RIGHT, 
		RIGHT_LEFT;
		public TranslateAnimation getVerticalAnim(int yDelta, boolean activate)
		{
			// With yDelta 600, activating gives 600 to 0 and hiding gives 0 to 600 before any
			// swap.
			float fromYDelta = activate ? yDelta :  0;
			float toYDelta = activate ? 0 : yDelta;

			// Only BOTTOM_TOP swaps the two deltas; every other constant, including LEFT_RIGHT and
			// RIGHT_LEFT, keeps the unswapped motion.
			if (BOTTOM_TOP.equals(this))
			{
				float tmp = fromYDelta;
				fromYDelta = toYDelta;
				toYDelta = tmp;
			}

			return new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		}
	}
}
