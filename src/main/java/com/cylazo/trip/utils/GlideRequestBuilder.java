/*
 * Extends Glide's RequestBuilder so that chained option calls return
 * GlideRequestBuilder<TranscodeType> rather than the base builder type, keeping a fluent chain on
 * this class. Each @Override method in the upper half forwards to a differently named method in
 * the lower half. All of those but asFile call a super method and cast its result back to this
 * class. Those casts rely on the base method returning this builder or a copy of it with the same
 * runtime class. asFile builds a fresh builder whose result type is File, applies the inherited
 * download-only options to it, and getDownloadOnlyRequest hands that builder out.
 */
package com.cylazo.trip.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the class of the finished resource, passed to a constructor as transcodeClass.
 * Every forwarding method keeps it, while asFile produces a builder with File as its result type
 * instead.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    // Overrides of the base builder that route to the typed methods below.

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // This goes to the base thumbnail(float) through thumbnailSize. sizeMultiplier(float) is a
        // separate path that goes to the base sizeMultiplier through scaleBy.
        return thumbnailSize(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> error(@Nullable com.bumptech.glide.RequestBuilder thumbnailRequest) {
        // The raw RequestBuilder is passed where RequestBuilder<TranscodeType> is expected, so this
        // is an unchecked conversion. An error request of another result type compiles here
        // without a warning at the call site.
        return thumbnailWith(thumbnailRequest);
    }

    /**
     * The raw TransitionOptions reaches applyTransition, whose parameter requires options that
     * accept TranscodeType. The raw type makes this an unchecked conversion, so options for an
     * unrelated result type are not caught at the call site.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull com.bumptech.glide.TransitionOptions transitionOptions) {
        return applyTransition(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener requestListener) {
        // addListener(listener) reaches super.addListener, while listener(listener) reaches
        // super.listener, so the two listener overloads are not interchangeable.
        return addRequestListener(requestListener);
    }

    /**
     * The raw array goes unchanged to thumbnailAll and on to the base
     * thumbnail(RequestBuilder...). An array holding builders of another result type compiles here
     * with no warning.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable com.bumptech.glide.RequestBuilder[] thumbnailRequests) {
        return thumbnailAll(thumbnailRequests);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // The load(...) overloads for Bitmap, Drawable, Uri, File, Integer, Object, String, URL
        // and byte[] each end in the matching super.load call.
        return loadBitmapAs(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return loadDrawableAs(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return loadUriAs(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        return loadFileAs(file);
    }

    /**
     * A null Integer is allowed by the signature and goes on to super.load through
     * loadResourceIdAs. The DrawableRes and RawRes annotations only tell lint what kind of id to
     * expect, and no check is made here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceIdAs(resourceId);
    }

    /**
     * Java picks the most specific overload from the argument's static type, so a String, Uri,
     * File or byte[] argument goes to its own overload. This one runs only when the declared type
     * is Object or another type not listed.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return loadObjectAs(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return loadStringAs(string);
    }

    /**
     * Callers get a deprecation warning both here and from loadUrlAs, and both end in
     * super.load(URL). Unlike the other load overloads, neither is marked NonNull.
     */
    @Override
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return loadUrlAs(url);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return loadBytesAs(model);
    }

    /**
     * asFile also goes through applyOptions. Public option merging and the download-only setup
     * therefore share one path to super.apply.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable com.bumptech.glide.RequestBuilder thumbnailRequest) {
        // Unlike error(RequestBuilder), which goes to super.error, this one goes to
        // super.thumbnail. The two overloads are not interchangeable.
        return thumbnailAlt(thumbnailRequest);
    }

    /**
     * The raw RequestListener reaches addThumbnailListenerOf as an unchecked conversion to
     * RequestListener<TranscodeType>. A listener written for another result type compiles here
     * without a warning.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener requestListener) {
        return addThumbnailListenerOf(requestListener);
    }

    /**
     * centerCrop, centerInside, circleCrop, fitCenter and their optional forms each reach the
     * same-named super method through a wrapper whose name differs from the base name. When
     * tracing one of them, search for the super call rather than the name.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return cropCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return insideCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return cropToCircle();
    }

    /**
     * cloneBuilder's cast relies on the base clone keeping this subclass as the copy's runtime
     * class, as Object.clone does. The return carries no NonNull mark, unlike most overrides here.
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }

    /**
     * Overriding this protected base hook means base code asking for a download-only request
     * receives the GlideRequestBuilder<File> from asFile, not a plain base builder.
     */
    @Override
    @CheckResult
    @NonNull
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        return asFile();
    }

    /**
     * The raw Class goes to decodeAs, whose Class<?> parameter takes any class. Unlike the
     * transform overloads, this needs no unchecked conversion.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class clazz) {
        return decodeAs(clazz);
    }

    /**
     * Reaches super.disallowHardwareConfig through noHardwareConfig, with the result cast back to
     * this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return noHardwareConfig();
    }

    /**
     * The strategy object goes unchanged through cacheStrategy to super.diskCacheStrategy.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return cacheStrategy(diskCacheStrategy);
    }

    /**
     * dontAnimate and dontTransform reach the base through skipAnimation and skipTransform.
     * Neither takes an argument, so each one only changes the builder's options.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return skipAnimation();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> dontTransform() {
        return skipTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return downsampleWith(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return encodeAs(format);
    }

    /**
     * The 0 to 100 range is a lint hint only. Neither this override nor compressQuality checks
     * quality, so for example 150 or -1 is passed to super.encodeQuality as it is.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return compressQuality(quality);
    }

    /**
     * The three error overloads take separate routes: an int id goes to errorRes, a Drawable to
     * errorDrawable, and a RequestBuilder to thumbnailWith. All three end in a super.error call.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return errorRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return errorDrawable(drawable);
    }

    /**
     * fallbackRes and fallbackDrawable hand their argument straight to super.fallback. No id is
     * validated here, so 0 or an id for the wrong resource type passes through.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        return fallbackRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return fallbackDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return fitInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return decodeFormat(format);
    }

    /**
     * frame is a long whose lower bound of 0 is only annotated. atFrame passes it to super.frame
     * unchecked, so a negative value is not rejected in this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frame) {
        return atFrame(frame);
    }

    /**
     * The flag reaches super.onlyRetrieveFromCache unchanged through onlyCache. true and false
     * take the same path.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return onlyCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return optionalCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return optionalInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return optionalCircle();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return optionalFit();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalTransform(@NonNull com.bumptech.glide.load.Transformation transformation) {
        return optionalTransformWith(transformation);
    }

    /**
     * Raw arguments are forwarded to the generic optionalTransformFor. The link between the class
     * and the transformation's type is checked only when optionalTransformFor is called directly.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalTransform(@NonNull Class transcodeClass,
                                                                @NonNull com.bumptech.glide.load.Transformation transformation) {
        return optionalTransformFor(transcodeClass, transformation);
    }

    /**
     * override(int) and override(width, height) are separate paths. The single size goes through
     * limitSize to the base override(int), and the pair goes through overrideSize to the base
     * override(int, int).
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int size) {
        return limitSize(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return overrideSize(width, height);
    }

    /**
     * placeholderRes and placeholderDrawable both end in super.placeholder, one with the int id
     * and one with the Drawable.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return placeholderRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return setPriority(priority);
    }

    /**
     * Raw Option and Object arguments reach the generic setOption as an unchecked conversion, so
     * the value's type is not matched to the option here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        return setOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        return setSignature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return scaleBy(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return skipMemory(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return applyTheme(theme);
    }

    /**
     * timeoutMs is checked no more than the other IntRange values are. timeoutMillis passes it on
     * to super.timeout, so a negative number is not rejected in this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeoutMs) {
        return timeoutMillis(timeoutMs);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation transformation) {
        // A raw Transformation is passed where Transformation<Bitmap> is expected. A transformation
        // for another resource type is accepted here without a compile error.
        return applyTransformOption(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Class transcodeClass,
                                                        @NonNull com.bumptech.glide.load.Transformation transformation) {
        // Raw Class and Transformation are forwarded to the generic transformFor. The check that the
        // class and the transformation share a type only applies to direct callers of transformFor.
        return transformFor(transcodeClass, transformation);
    }

    /**
     * The raw array fills transformAll's Transformation<Bitmap> varargs parameter. Transformations
     * for other resource types compile here without an error.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation[] transformations) {
        return transformAll(transformations);
    }

    /**
     * Deprecated here and in transformLegacy. Both end in the deprecated base transforms, while
     * transform(Transformation[]) ends in the base transform instead.
     */
    @Override
    @Deprecated
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transforms(@NonNull com.bumptech.glide.load.Transformation[] transformations) {
        return transformLegacy(transformations);
    }

    /**
     * A wrapper cannot be named useAnimationPool with one boolean parameter, because that
     * signature is this override. The call therefore goes through useAnimationPool2.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return useAnimationPool2(useAnimationPool);
    }

    /**
     * The flag, named useUnlimitedSourceExecutorPool here, reaches
     * super.useUnlimitedSourceGeneratorsPool unchanged through useUnlimitedPool.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceExecutorPool) {
        return useUnlimitedPool(useUnlimitedSourceExecutorPool);
    }

    /**
     * This constructor is package-private, so only code in com.cylazo.trip.utils can create a
     * builder this way. asFile uses it to switch the result type to File.
     */
    GlideRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull com.bumptech.glide.RequestBuilder<?> other) {
        // other is typed RequestBuilder<?>, so a builder of any result type may be passed. asFile
        // passes this builder and File.class.
        super(transcodeClass, other);
    }

    /**
     * This constructor is package-private as well. The caller has to supply the Glide instance,
     * the RequestManager, the result class and the Context together.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // The four arguments go to the base constructor in this order, and all four are marked
        // NonNull.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    protected GlideRequestBuilder<File> asFile() {
        // This builds a new builder for File from this one, so this builder's own result type is
        // left as it was. The options in DOWNLOAD_ONLY_OPTIONS are applied to the new builder only,
        // after the copy.
        return (GlideRequestBuilder<File>) new GlideRequestBuilder<>(File.class, this)
                .applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The range from 0.0 to 1.0 is only annotated. scaleBy neither clamps nor checks the value, so
     * 1.5 is passed as it is.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> scaleBy(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // If the base returns a copy, the builder this was called on keeps its old options.
        // Callers must therefore keep the returned builder, and CheckResult lets lint flag an
        // ignored result.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> useUnlimitedPool(boolean useUnlimitedSourceExecutorPool) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceExecutorPool);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> useAnimationPool2(boolean useAnimationPool) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> onlyCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> cacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The Priority object is handed to super.priority as it is.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setPriority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * A null Drawable is allowed here and passed to super.fallback as null.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fallbackDrawable(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fallbackRes(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * A null Drawable is allowed and passed to super.error as null.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> errorDrawable(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> errorRes(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyTheme(@Nullable Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemory(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * width and height are forwarded in that order to the base override, with no check in this
     * class.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> limitSize(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setSignature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * Y ties the value to the option's type for direct callers. With an Option<Boolean>, Y is
     * Boolean and a String value fails to compile here, while the same call compiles through
     * set(Option, Object).
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> setOption(@NonNull com.bumptech.glide.load.Option<Y> option,
                                                                               @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decodeAs(@NonNull Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> encodeAs(@NonNull android.graphics.Bitmap.CompressFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * quality reaches super.encodeQuality unchecked, exactly as encodeQuality passed it in.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> compressQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> atFrame(@IntRange(from = 0) long frame) {
        return (GlideRequestBuilder<TranscodeType>) super.frame(frame);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decodeFormat(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> noHardwareConfig() {
        return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsampleWith(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> timeoutMillis(@IntRange(from = 0) int timeoutMs) {
        return (GlideRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> cropCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalFit() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> fitInside() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> insideCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCircle() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> cropToCircle() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * Direct callers may pass only a Transformation<Bitmap>, while the transform(Transformation)
     * override reaches here with a raw argument.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyTransformOption(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * A call with no arguments passes a zero-length array to the base transform. Nothing here
     * checks for an empty array or null elements.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transformAll(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @CheckResult
    @Deprecated
    @SuppressWarnings({"unchecked", "deprecation"})
    @NonNull
    public GlideRequestBuilder<TranscodeType> transformLegacy(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalTransformWith(
            @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * Y links transcodeClass and transformation, for example Class<Bitmap> with
     * Transformation<Bitmap>. A mismatched pair fails to compile for direct callers only.
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> optionalTransformFor(
            @NonNull Class<Y> transcodeClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transcodeClass, transformation);
    }

    /**
     * Like optionalTransformFor, Y makes the class and transformation agree at compile time, but
     * this one ends in super.transform rather than super.optionalTransform.
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> transformFor(
            @NonNull Class<Y> transcodeClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transcodeClass, transformation);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipAnimation() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyOptions(
            @NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // This must stay super.apply(requestOptions). apply in this class routes here, so an
        // unqualified call would recurse.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The bound ? super TranscodeType admits options written for a supertype. With TranscodeType
     * Drawable, options typed for Object are accepted.
     */
    @CheckResult
    @SuppressWarnings("unchecked")
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyTransition(
            @NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * requestListener may be null, and it is handed to super.addListener unchanged.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> addRequestListener(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * This ends in super.listener, the base method the listener(RequestListener) override reaches.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> addThumbnailListenerOf(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * The error(RequestBuilder) override is this wrapper's caller in the code shown. The request
     * it takes ends in super.error, not in any thumbnail method.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> thumbnailWith(
            @Nullable com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.error(thumbnailRequest);
    }

    /**
     * Ends in super.thumbnail with the single request, reached from the thumbnail(RequestBuilder)
     * override.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> thumbnailAlt(
            @Nullable com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * On an instance method, SafeVarargs requires the method to be final or private. This one is
     * final, so a subclass cannot override it.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings({"unchecked"})
    @SafeVarargs
    public final GlideRequestBuilder<TranscodeType> thumbnailAll(
            @Nullable com.bumptech.glide.RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnailSize(float sizeMultiplier) {
        // This calls the base thumbnail(float), not the base sizeMultiplier. scaleBy is the wrapper
        // for that one.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * The model is handed to the base load(Object), so the base decides how an unlisted model type
     * is loaded.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadObjectAs(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadBitmapAs(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadDrawableAs(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadStringAs(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadUriAs(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadFileAs(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * The Integer goes to the base load(Integer), not load(Object), because its static type
     * selects that overload.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadResourceIdAs(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Deprecated and not marked NonNull, and it forwards the URL to super.load(URL).
     */
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadUrlAs(@Nullable URL url) {
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    /**
     * A byte[] picks the base load(byte[]) here, because that overload is more specific than
     * load(Object).
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadBytesAs(@Nullable byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        // This must stay super.clone(). Here clone() forwards to cloneBuilder(), so an unqualified
        // clone() would recurse until the stack overflows.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
