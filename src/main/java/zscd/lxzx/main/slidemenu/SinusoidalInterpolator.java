/*
 * Eases animation progress in and out along half a cosine wave.
 */
package zscd.lxzx.main.slidemenu;

import android.view.animation.Interpolator;

public class SinusoidalInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		// This equals (1 − cos πt)/2, so 0 maps to 0, 0.5 to 0.5 and 1 to 1.
		return (float) (.5 * Math.sin(Math.PI * input - Math.PI / 2) + .5);
	}

}
