package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.cylazo.trip.utils.GlideRequests;

/**
 * The class Glide's annotation processor generates for an app that uses the generated API; Glide
 * looks it up by this name. Written here (the build runs no annotation processor) so that Glide
 * makes its request managers as the app's GlideRequests, which GlideHelper's with methods return.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
