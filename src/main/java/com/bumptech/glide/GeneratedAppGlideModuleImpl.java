/*
 * A Glide module that puts the image disk cache in a named folder of the app's internal cache and
 * supplies the factory that makes every request manager a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.cylazo.trip.utils.GlideRequests;

import app.config.ApiEndpoints;

/**
 * The class Glide's annotation processor generates for an app that uses the generated API; Glide
 * looks it up by this name. Written here (the build runs no annotation processor) so that Glide
 * makes its request managers as the app's GlideRequests, which GlideHelper's with methods return.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    /** Images are cached on disk in the folder ImageCacheManager measures and clears. */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, ApiEndpoints.imageCacheName, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    /**
     * This method is package-private in Glide, so the class must sit in Glide's own package to
     * override it. GlideRequests::new matches the factory's four parameters: Glide, Lifecycle,
     * tree node and Context.
     */
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
