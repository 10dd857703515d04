/*
 * Holds animation defaults: enabled, a DecelerateInterpolator, and a duration read in the
 * constructor from the platform's config_shortAnimTime integer resource.
 */
package imageeffect;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimationSettings {
	private boolean animateEnabled = true;
	private Interpolator interpolator = new DecelerateInterpolator();
	private int duration;
	
	public AnimationSettings(Context context){
		duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}
}
