/*
 * Wraps Glide's RequestOptions so that every chained setter returns PresetRequestOptions instead
 * of the base type, letting callers keep chaining and store results without casts. Static "of"
 * factories each start from a fresh instance and apply one setting, while the "get…Options"
 * methods hand out shared presets that are built once and then reused. Each override only forwards
 * to the Glide superclass and narrows the return type with a cast. The shared presets are locked
 * with autoClone, so changing one yields a new copy instead of altering the cached object that
 * other callers also hold.
 */
package com.cylazo.trip.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions 子类 - 链式方法返回本类型, 并提供静态工厂方法和缓存的预设配置
 */
public final class PresetRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Cache slots for the six shared presets, each null until its getter first runs; after that,
     * every call to that getter returns the same locked instance.
     */
    private static PresetRequestOptions fitCenterOptions;
    private static PresetRequestOptions centerInsideOptions;
    private static PresetRequestOptions centerCropOptions;
    private static PresetRequestOptions circleCropOptions;
    private static PresetRequestOptions dontTransformOptions;
    private static PresetRequestOptions dontAnimateOptions;

    /**
     * Glide scales the loaded size by the multiplier, so 0.5 on a 200x100 target decodes at
     * 100x50; values outside 0 to 1 are rejected by Glide with an IllegalArgumentException.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofSizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        return (new PresetRequestOptions()).sizeMultiplier(multiplier);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (new PresetRequestOptions()).diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofPriority(@NonNull Priority priority) {
        return (new PresetRequestOptions()).priority(priority);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofPlaceholder(@Nullable Drawable drawable) {
        return (new PresetRequestOptions()).placeholder(drawable);
    }

    /**
     * Takes a drawable resource ID rather than a Drawable, so the placeholder is resolved from
     * resources when the request runs; it routes to the int overload of placeholder.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofPlaceholderId(@DrawableRes int resourceId) {
        return (new PresetRequestOptions()).placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofError(@Nullable Drawable drawable) {
        return (new PresetRequestOptions()).error(drawable);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofErrorId(@DrawableRes int resourceId) {
        return (new PresetRequestOptions()).error(resourceId);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofSkipMemoryCache(boolean skip) {
        return (new PresetRequestOptions()).skipMemoryCache(skip);
    }

    /**
     * Fixes the target to width by height pixels instead of the view's measured size, e.g.
     * override(300, 150) decodes to fit 300x150.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofOverrideSize(int width, int height) {
        return (new PresetRequestOptions()).override(width, height);
    }

    /**
     * A single size sets width and height to the same value, so ofOverride(100) gives the same
     * result as ofOverrideSize(100, 100).
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofOverride(int size) {
        return (new PresetRequestOptions()).override(size);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofSignature(@NonNull Key key) {
        return (new PresetRequestOptions()).signature(key);
    }

    /**
     * Built lazily on the first call; the instance is passed through autoClone before being cached
     * so that later chained calls on the shared preset return a modified copy and leave the cached
     * one untouched.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions getFitCenterOptions() {
        if (fitCenterOptions == null) {
            // The autoClone call must come after fitCenter: once locked, further setters on this
            // object would produce clones, and the cache would then hold an instance without the
            // transformation.
            fitCenterOptions = (new PresetRequestOptions()).fitCenter().autoClone();
        }

        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions getCenterInsideOptions() {
        if (centerInsideOptions == null) {
            centerInsideOptions = (new PresetRequestOptions()).centerInside().autoClone();
        }

        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions getCenterCropOptions() {
        if (centerCropOptions == null) {
            centerCropOptions = (new PresetRequestOptions()).centerCrop().autoClone();
        }

        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions getCircleCropOptions() {
        if (circleCropOptions == null) {
            circleCropOptions = (new PresetRequestOptions()).circleCrop().autoClone();
        }

        return circleCropOptions;
    }

    /**
     * Applies a single Bitmap transformation; unlike the cached crop presets, each call builds a
     * new, unlocked instance, since the transformation object varies per caller.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
        return (new PresetRequestOptions()).transform(transformation);
    }

    /**
     * Shared preset that clears all transformations, including the default ones Glide would
     * otherwise pick from the view's scale type.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions getDontTransformOptions() {
        if (dontTransformOptions == null) {
            dontTransformOptions = (new PresetRequestOptions()).dontTransform().autoClone();
        }

        return dontTransformOptions;
    }

    /**
     * Sets an arbitrary Glide Option to the given value; the generic T ties the value's type to
     * the option's, so a mismatched pair fails at compile time.
     */
    @CheckResult
    @NonNull
    public static <T> PresetRequestOptions ofOption(@NonNull Option<T> option, @NonNull T value) {
        return (new PresetRequestOptions()).set(option, value);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofResourceClass(@NonNull Class<?> resourceClass) {
        return (new PresetRequestOptions()).decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofDecodeFormat(@NonNull DecodeFormat format) {
        return (new PresetRequestOptions()).format(format);
    }

    /**
     * Selects which video frame to decode, with the time given in microseconds; the annotation
     * requires it to be zero or positive.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofFrameTime(@IntRange(from = 0L) long frameTime) {
        return (new PresetRequestOptions()).frame(frameTime);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return (new PresetRequestOptions()).downsample(strategy);
    }

    /**
     * Timeout in milliseconds that Glide passes to its network fetchers; the annotation requires
     * zero or above.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofTimeout(@IntRange(from = 0L) int timeout) {
        return (new PresetRequestOptions()).timeout(timeout);
    }

    /**
     * Quality from 0 to 100 used when Glide encodes bitmaps into its cache, paired with the format
     * chosen by ofEncodeFormat.
     */
    @CheckResult
    @NonNull
    public static PresetRequestOptions ofEncodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (new PresetRequestOptions()).encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (new PresetRequestOptions()).encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static PresetRequestOptions getDontAnimateOptions() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions = (new PresetRequestOptions()).dontAnimate().autoClone();
        }

        return dontAnimateOptions;
    }

    /**
     * Each instance override below calls the matching RequestOptions method and casts the result.
     * The cast holds because Glide returns either this object or a copy made through clone, and
     * clone keeps the runtime class, so the result is always a PresetRequestOptions.
     */
    @CheckResult
    @NonNull
    public PresetRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        return (PresetRequestOptions)super.sizeMultiplier(multiplier);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (PresetRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions useAnimationPool(boolean flag) {
        return (PresetRequestOptions)super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (PresetRequestOptions)super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (PresetRequestOptions)super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions priority(@NonNull Priority priority) {
        return (PresetRequestOptions)super.priority(priority);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions placeholder(@Nullable Drawable drawable) {
        return (PresetRequestOptions)super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions placeholder(@DrawableRes int resourceId) {
        return (PresetRequestOptions)super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions fallback(@Nullable Drawable drawable) {
        return (PresetRequestOptions)super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions fallback(@DrawableRes int resourceId) {
        return (PresetRequestOptions)super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions error(@Nullable Drawable drawable) {
        return (PresetRequestOptions)super.error(drawable);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions error(@DrawableRes int resourceId) {
        return (PresetRequestOptions)super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions theme(@Nullable Resources.Theme theme) {
        return (PresetRequestOptions)super.theme(theme);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions skipMemoryCache(boolean skip) {
        return (PresetRequestOptions)super.skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions override(int width, int height) {
        return (PresetRequestOptions)super.override(width, height);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions override(int size) {
        return (PresetRequestOptions)super.override(size);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions signature(@NonNull Key key) {
        return (PresetRequestOptions)super.signature(key);
    }

    /**
     * Copies the options through Glide's clone, which duplicates the option maps; the copy is
     * unlocked, so it can be changed even when this instance is locked.
     */
    @CheckResult
    public PresetRequestOptions clone() {
        return (PresetRequestOptions)super.clone();
    }

    /**
     * Stores the value for the option in this instance, replacing any earlier value for that
     * option.
     */
    @CheckResult
    @NonNull
    public <Y> PresetRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (PresetRequestOptions)super.set(option, value);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (PresetRequestOptions)super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (PresetRequestOptions)super.encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (PresetRequestOptions)super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions frame(@IntRange(from = 0L) long frameTime) {
        return (PresetRequestOptions)super.frame(frameTime);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions format(@NonNull DecodeFormat format) {
        return (PresetRequestOptions)super.format(format);
    }

    /**
     * Stops Glide from decoding into hardware bitmaps, which is needed when the pixels must be
     * read or drawn in software.
     */
    @CheckResult
    @NonNull
    public PresetRequestOptions disallowHardwareConfig() {
        return (PresetRequestOptions)super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (PresetRequestOptions)super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions timeout(@IntRange(from = 0L) int timeout) {
        return (PresetRequestOptions)super.timeout(timeout);
    }

    /**
     * The optional variants apply the transformation only to resource types that have a registered
     * transformation and skip the rest; centerCrop and the other non-optional forms require it.
     */
    @CheckResult
    @NonNull
    public PresetRequestOptions optionalCenterCrop() {
        return (PresetRequestOptions)super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions centerCrop() {
        return (PresetRequestOptions)super.centerCrop();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions optionalFitCenter() {
        return (PresetRequestOptions)super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions fitCenter() {
        return (PresetRequestOptions)super.fitCenter();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions optionalCenterInside() {
        return (PresetRequestOptions)super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions centerInside() {
        return (PresetRequestOptions)super.centerInside();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions optionalCircleCrop() {
        return (PresetRequestOptions)super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions circleCrop() {
        return (PresetRequestOptions)super.circleCrop();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (PresetRequestOptions)super.transform(transformation);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final PresetRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (PresetRequestOptions)super.transform(transformations);
    }

    /**
     * Kept as a deprecated alias; it forwards to Glide's transforms, which chains the given
     * transformations just as the varargs transform does.
     */
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final PresetRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (PresetRequestOptions)super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (PresetRequestOptions)super.optionalTransform(transformation);
    }

    /**
     * Registers a transformation for one specific resource class, e.g. Bitmap or a GIF drawable,
     * applying it only when that class is decoded.
     */
    @CheckResult
    @NonNull
    public <Y> PresetRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (PresetRequestOptions)super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    public <Y> PresetRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (PresetRequestOptions)super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions dontTransform() {
        return (PresetRequestOptions)super.dontTransform();
    }

    @CheckResult
    @NonNull
    public PresetRequestOptions dontAnimate() {
        return (PresetRequestOptions)super.dontAnimate();
    }

    /**
     * Merges the settings of the given options into this instance, so values set there override
     * the ones already held here.
     */
    @CheckResult
    @NonNull
    public PresetRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (PresetRequestOptions)super.apply(options);
    }

    /**
     * After lock, further setters throw an IllegalStateException from Glide unless autoClone was
     * also used, so this is only useful once configuration is complete.
     */
    @NonNull
    public PresetRequestOptions lock() {
        return (PresetRequestOptions)super.lock();
    }

    /**
     * Locks this instance and marks it so that any later setter acts on a fresh clone; the getters
     * rely on this so that every cached preset stays unchanged no matter what callers chain onto
     * it.
     */
    @NonNull
    public PresetRequestOptions autoClone() {
        return (PresetRequestOptions)super.autoClone();
    }
}
