/*
 * Sets a view's background to a drawable processed by Glide and sized to the view's measured width
 * and height. setRoundCorner center-crops the drawable and, for a nonzero radius, also rounds all
 * corners equally; setCorners applies either no transform or a GlideRoundTransform built from four
 * corner values. Each branch registers a one-shot layout listener that loads after the next
 * layout, and also loads at once when the view is already measured. A result is applied only while
 * the view's R.id.action_container tag still equals the caller's tag, so starting a call with a
 * new tag makes results from older calls get dropped.
 */
package com.calrofen.common.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calrofen.common.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Stateless holder of static helpers; all request state lives in the view, its tag and the Glide
 * requests.
 */
public class GlideRoundUtils {
    /**
     * Precondition: before any result arrives, the view must hold a non-null String under
     * R.id.action_container, because every callback casts that tag to String and calls equals on
     * it. currentTag is the value a result must match before it is applied, so giving each call a
     * fresh tag makes late results from earlier calls on the same view be skipped.
     */
    public static void setRoundCorner(View view, final Drawable resource, final float cornerDipValue, final String currentTag) {
        // This is an exact float test. Only 0 skips RoundedCorners; 0.1 still takes the rounded
        // branch and becomes radius 0 after the conversion to whole pixels.
        if (cornerDipValue == 0) {

            // The listener is added in both cases, so a view that is already measured gets one
            // load now and a second one after its next layout; whichever matching result arrives
            // last stays as the background.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes this a one-shot listener; without it every later
                    // layout pass would start another load and set the background again.
                    view.removeOnLayoutChangeListener(this);

                    // Glide.with(view) ties the request to the lifecycle of the host that owns the
                    // view. The sizes are read here, after layout, so override uses the size the
                    // view has just been given: a 300 by 120 view makes CenterCrop fill exactly
                    // 300 by 120.
                    Glide.with(view).asDrawable().load(resource)
                            .transform(new CenterCrop())
                            .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    // Drops a result whose tag no longer matches: if a call with
                                    // tag A is followed by one with tag B before A's load
                                    // finishes, A's drawable is never applied once the tag is B.
                                    if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                        view.setBackground(drawable);
                                    }
                                }

                                // Nothing is undone on clear; the background set earlier stays on
                                // the view.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            });

            // One nonzero dimension is enough to load now; a 0 in the other dimension is passed to
            // override unchanged. This immediate load compares the tag as the listener's does.
            if (view.getMeasuredWidth() != 0 || view.getMeasuredHeight() != 0) {
                // Glide.with(view.getContext()) uses the context's lifecycle rather than the
                // view's host. Of the two load calls only the last sets the model, so the drawable
                // passed in is what gets decoded, at the sizes measured right now, before any new
                // layout.
                Glide.with(view.getContext())
                        .load(view)
                        .load(resource)
                        .transform(new CenterCrop())
                        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                    view.setBackground(drawable);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } else {

            // RoundedCorners takes a radius in pixels, so cornerDipValue is converted from dip first.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                // Same one-shot listener as the zero branch, but with RoundedCorners after
                // CenterCrop; Glide runs the transforms in the order given, so the corners are cut
                // from the already cropped image.
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);

                    // 创建一个圆角变换
                    Glide.with(view).load(resource)
                            .transform(new CenterCrop(), new RoundedCorners((int) CommonUtil.INSTANCE.dpToPx(cornerDipValue, view.getContext())))
                            .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                        view.setBackground(drawable);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                }
            });

            // Same immediate load as in the other branch, with the rounding transform added.
            if (view.getMeasuredWidth() != 0 || view.getMeasuredHeight() != 0) {
                // The radius is converted here with the view's context at call time. The (int)
                // cast truncates, so a converted value of 21.9 gives a 21 pixel radius, and any
                // value below 1 gives 0.
                Glide.with(view.getContext())
                        .load(view)
                        .load(resource)
                        .transform(new CenterCrop(), new RoundedCorners((int) CommonUtil.INSTANCE.dpToPx(cornerDipValue, view.getContext())))
                        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                // Same tag gate as the other callbacks: a stale result is
                                // discarded rather than applied.
                                if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                    view.setBackground(drawable);
                                }

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    /**
     * Per-corner variant with the same String-tag precondition as setRoundCorner. The corner
     * values go to GlideRoundTransform in the order top-left, top-right, bottom-right,
     * bottom-left, and unlike setRoundCorner, neither branch here adds CenterCrop.
     */
    public static void setCorners(View view, final Drawable resource, float topLeft, float topRight, float bottomRight, float bottomLeft, final String currentTag) {
        // These are exact float comparisons: the transform is skipped only when all four values
        // are 0, so topLeft 0.5 with the other three at 0 still builds a GlideRoundTransform.
        if (topLeft == 0 && topRight == 0 && bottomRight == 0 && bottomLeft == 0) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);

                    // No transform at all: the drawable is loaded as it is, at the measured size.
                    Glide.with(view)
                            .load(resource)
                            .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // The callback parameter named resource shadows the method's
                                    // argument, so setBackground receives Glide's result, not the
                                    // drawable that was passed in.
                                    if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                        view.setBackground(resource);
                                    }
                                }

                                // Clearing leaves the background as it is, as in setRoundCorner.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            });

            // A view measured 300 by 0 still loads now, while a 0 by 0 view leaves the work to the
            // listener alone.
            if (view.getMeasuredWidth() != 0 || view.getMeasuredHeight() != 0) {
                // Same context-scoped request as in setRoundCorner; the last load call sets the
                // model.
                Glide.with(view.getContext())
                        .load(view)
                        .load(resource)
                        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                    view.setBackground(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } else {
            // Built once and shared by the listener's request and the immediate one, so both use
            // the same corner values and the context read at call time.
            GlideRoundTransform transform = new GlideRoundTransform(view.getContext(), topLeft, topRight, bottomRight, bottomLeft);

            // Registered even when the immediate load below also runs, so a measured view is
            // loaded twice.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // One-shot: removed before its load starts, so later layouts do not start
                    // further loads.
                    view.removeOnLayoutChangeListener(this);

                    Glide.with(view)
                            .load(resource)
                            .transform(transform)
                            .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                        view.setBackground(resource);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                }
            });

            // Like the other immediate loads, this one compares the tag before it applies the
            // result.
            if (view.getMeasuredWidth() != 0 || view.getMeasuredHeight() != 0) {
                // Uses the same transform instance as the listener's request; only the sizes
                // differ, since these are read now rather than after the next layout.
                Glide.with(view.getContext())
                        .load(view)
                        .load(resource)
                        .transform(transform)
                        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (((String) view.getTag(R.id.action_container)).equals(currentTag)) {
                                    view.setBackground(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }
}
