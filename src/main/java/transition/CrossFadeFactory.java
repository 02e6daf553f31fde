/*
 * Supplies cross-fade transitions for Drawable loads: a memory-cache hit gets the no-op
 * transition, and any other load, first resource or not, gets one lazily created
 * CrossFadeTransition carrying the configured duration and flag. Builder gathers both settings,
 * defaulting to 300 ms and cross-fade off.
 */
package transition;

import android.graphics.drawable.Drawable;

public class CrossFadeFactory implements TransitionFactory<Drawable> {

	public final int duration;
	public final boolean crossFade;

	public CrossFadeTransition transition;

	public CrossFadeFactory(int duration, boolean crossFade) {
		this.duration = duration;
		this.crossFade = crossFade;
	}

	@Override
	public ViewTransition<Drawable> build(load.DataSource dataSource, boolean isFirstResource) {
		// DataSource.MEMORY_CACHE indicates that the resource was loaded immediately from the memory cache
		// which indicates that we don't need to apply an animation.
		if (dataSource == load.DataSource.MEMORY_CACHE) {
			return NoTransition.noTransition();
		}

		// isFirstResource is ignored, unlike AnimationFactory, so later loads that miss the memory
		// cache animate too.
		return getTransition();
	}

	public final ViewTransition<Drawable> getTransition() {
		if (transition == null) {
			transition = new CrossFadeTransition(duration, crossFade);
		}
		return transition;
	}

	public static class Builder {

		public static final int DEFAULT_DURATION_MS = 300;

		public final int duration;

		public boolean crossFade;

		public Builder() {
			this(DEFAULT_DURATION_MS);
		}

		public Builder(int duration) {
			this.duration = duration;
		}

		public Builder setCrossFadeEnabled(boolean isCrossFadeEnabled) {
			crossFade = isCrossFadeEnabled;
			return this;
		}

		public CrossFadeFactory build() {
			return new CrossFadeFactory(duration, crossFade);
		}
	}
}
