/*
 * Chooses a ViewTransition for a result from its DataSource and whether it is the first resource.
 */
package transition;

public interface TransitionFactory<R> {
	ViewTransition<R> build(load.DataSource dataSource, boolean isFirstResource);
}
