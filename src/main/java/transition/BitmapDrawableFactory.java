package transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A convenience wrapper class for implementing {@link TransitionFactory} to animate {@link BitmapDrawable}.
 *
 * @param <R> The type of data to wrap in a {@link BitmapDrawable} and then pass to the delegate.
 */
public abstract class BitmapDrawableFactory<R> implements TransitionFactory<R> {

	public final TransitionFactory<Drawable> transitionFactory;

	public BitmapDrawableFactory(TransitionFactory<Drawable> transitionFactory) {
		this.transitionFactory = transitionFactory;
	}

	@Override
	public ViewTransition<R> build(load.DataSource dataSource, boolean isFirstResource) {
		// The data source and first-resource flag go to the delegate unchanged, so its own rules,
		// such as skipping memory-cache loads, still apply.
		ViewTransition<Drawable> transition = transitionFactory.build(dataSource, isFirstResource);
		return new BitmapTransition(transition);
	}

	public abstract Bitmap transcode(R data);

	public final class BitmapTransition implements ViewTransition<R> {

		public final ViewTransition<Drawable> transition;

		public BitmapTransition(ViewTransition<Drawable> transition) {
			this.transition = transition;
		}

		@Override
		public boolean onResourceReady(R data, TransitionTarget target) {
			// The view's Resources give the BitmapDrawable its display density.
			Resources resources = target.getView().getResources();
			BitmapDrawable drawable = new BitmapDrawable(resources, transcode(data));
			return transition.onResourceReady(drawable, target);
		}
	}
}
