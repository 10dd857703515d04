/*
 * Gives the pinch span along each axis. On SDK 11 and above it uses the detector's per-axis span;
 * on older levels it returns the combined span for both axes.
 */
package imageeffect;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleSpan {

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)	
	public static float getSpanX(ScaleGestureDetector detector){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return detector.getCurrentSpanX();
		}
		else{
			return detector.getCurrentSpan();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getSpanY(ScaleGestureDetector detector){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return detector.getCurrentSpanY();
		}
		else{
			return detector.getCurrentSpan();
		}
	}
	
}
