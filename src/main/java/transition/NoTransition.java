package transition;

public class NoTransition<R> implements ViewTransition<R> {

	/**
	 * Both singletons hold no state and never touch an R, which is why the unchecked casts below
	 * can hand them out for any type.
	 */
	public static final NoTransition<?> EMPTY_TRANSITION = new NoTransition<>();
	public static final TransitionFactory<?> EMPTY_FACTORY = new NoAnimationFactory<>();
	/** Returns a transition that does not run an animation. */
	@SuppressWarnings("unchecked")
	public static <R> ViewTransition<R> noTransition() {
		return (ViewTransition<R>) EMPTY_TRANSITION;
	}

	/** Returns a factory that always returns {@link #noTransition()}. */
	@SuppressWarnings("unchecked")
	public static <R> TransitionFactory<R> noTransitionFactory() {
		return (TransitionFactory<R>) EMPTY_FACTORY;
	}

	public NoTransition(){}

	@Override
	public boolean onResourceReady(Object o, TransitionTarget target) {
		// Returns false and leaves the target untouched. Unlike CrossFadeTransition, this
		// transition sets no drawable.
		return false;
	}

	// The int argument is ignored.
	public NoTransition(int ignored){}

	public static class NoAnimationFactory<R> implements TransitionFactory<R> {

		public NoAnimationFactory(){}

		@Override
		public ViewTransition<R> build(load.DataSource dataSource,
								boolean isFirstResource) {
			// Both arguments are ignored; every call yields the same shared instance.
			@SuppressWarnings("unchecked")
			ViewTransition<R> result = (ViewTransition<R>) EMPTY_TRANSITION;
			return result;
		}

		// The int argument is ignored.
		public NoAnimationFactory(int ignored){}
	}
}
