package transition;

/**
 * Same gating and caching as AnimationFactory, but built around AnimationTransitionFactoryAlt and
 * only from a provider.
 */
public class DelayedTransitionFactory<R> implements TransitionFactory<R> {
	public final AnimationTransitionFactoryAlt.AnimationProvider factory;

	public AnimationTransitionFactoryAlt<R> transition;


	public DelayedTransitionFactory(AnimationTransitionFactoryAlt.AnimationProvider factory) {
		this.factory = factory;
	}

	@Override
	public ViewTransition<R> build(load.DataSource dataSource, boolean isFirstResource) {
		// Animates only the first resource, and only when it did not come from the memory cache

		if (dataSource != load.DataSource.MEMORY_CACHE && isFirstResource) {
			// Created once and reused for every later animated build.
			if (transition == null) {
				transition = new AnimationTransitionFactoryAlt<>(factory);
			}
			return transition;
		}
		else {
			return NoTransition.noTransition();
		}
	}
}
