/*
 * Maps progress t to (t−1)^5 + 1; for example, 0.5 gives 0.96875, so most of the motion happens
 * early.
 */
package zscd.lxzx.main.slidemenu;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out interpolator.
 */
public class SmoothInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1;
	}
}
