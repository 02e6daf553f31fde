/*
 * Applies a loaded result to a TransitionTarget, which exposes its View, a possibly null
 * placeholder and a drawable setter; the boolean reports whether anything was set.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

public interface ViewTransition<R> {
	boolean onResourceReady(R result, TransitionTarget target);
	interface TransitionTarget {
		void setDrawable(Drawable drawable);
		@Nullable Drawable getPlaceholder();
		View getView();
	}
}
