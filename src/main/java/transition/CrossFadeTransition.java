/*
 * Fades a loaded Drawable in over the target's placeholder by stacking both in a
 * TransitionDrawable, starting it, and setting it on the target.
 */
package transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements ViewTransition {

	public final int    duration;
	public final boolean crossFade;

	public CrossFadeTransition(int duration, boolean isCrossFadeEnabled) {
		this.duration = duration;
		crossFade = isCrossFadeEnabled;
	}

	@Override
	public boolean onResourceReady(Object o, TransitionTarget target) {
		return animate((Drawable) o, target);
	}

	public boolean animate(Drawable drawable, TransitionTarget target) {
		Drawable current = target.getPlaceholder();
		if (current == null) {
			// With no placeholder a transparent layer is used, so the new image fades in from an
			// empty view.
			current = new ColorDrawable(Color.TRANSPARENT);
		}
		TransitionDrawable transition = new TransitionDrawable(new Drawable[] { current, drawable });
		// When off, the first layer stays fully drawn while the second fades in over it.
		transition.setCrossFadeEnabled(crossFade);
		transition.startTransition(duration);
		target.setDrawable(transition);

		return true;
	}


}
