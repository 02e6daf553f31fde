/*
 * Picks the animation for a finished image load: the first resource not served from the memory
 * cache gets an AnimationTransitionFactory built on an AnimationProvider, and any other load gets
 * the shared no-op transition. The provider is either a ready Animation returned as is, or a
 * resource id that AnimationUtils inflates against the given Context on each request.
 */
package transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationFactory<R> implements TransitionFactory<R> {
	public final AnimationTransitionFactory.AnimationProvider factory;

	public ViewTransition<R> transition;

	public AnimationFactory(Animation animation) {
		this(new AnimationResource(animation));
	}

	public AnimationFactory(int animationId) {
		this(new AnimationIdResource(animationId));
	}

	public AnimationFactory(AnimationTransitionFactory.AnimationProvider factory) {
		this.factory = factory;
	}

	@Override
	public ViewTransition<R> build(load.DataSource dataSource, boolean isFirstResource) {
		// Animates only the first resource, and only when it did not come from the memory cache
		if (dataSource != load.DataSource.MEMORY_CACHE && isFirstResource) {
			if (transition == null) {
				// Created on the first qualifying build and cached, so later qualifying builds
				// share one instance.
				transition = new AnimationTransitionFactory<>(factory);
			}
			return transition;
		} else {
			return NoTransition.noTransition();
		}
	}

	public static class AnimationResource implements AnimationTransitionFactory.AnimationProvider {
		public final Animation animation;

		public AnimationResource(Animation animation) {
			this.animation = animation;
		}

		@Override
		public Animation getAnimation(Context context) {
			return animation;
		}
	}

	public static class AnimationIdResource implements AnimationTransitionFactory.AnimationProvider {
		public final int animationId;

		public AnimationIdResource(int animationId) {
			this.animationId = animationId;
		}

		@Override
		public Animation getAnimation(Context context) {
			// loadAnimation inflates a new Animation per call, whereas AnimationResource hands
			// back the same object every time.
			return AnimationUtils.loadAnimation(context, animationId);
		}
	}

}
