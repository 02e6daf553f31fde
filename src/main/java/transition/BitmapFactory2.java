/*
 * Bitmap case of BitmapDrawableFactory: transcode returns its input unchanged, so the loaded
 * bitmap itself is wrapped in a BitmapDrawable and passed to the delegate Drawable transition.
 */
package transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class BitmapFactory2 extends BitmapDrawableFactory<Bitmap> {
	public BitmapFactory2(@NonNull TransitionFactory<Drawable> transitionFactory) {
		super(transitionFactory);
	}

	@Override
	public @NonNull Bitmap transcode(@NonNull Bitmap data) {
		return data;
	}

	// The int argument is ignored.
	public BitmapFactory2(TransitionFactory transitionFactory, int ignored) {
		super(transitionFactory);
	}
}
