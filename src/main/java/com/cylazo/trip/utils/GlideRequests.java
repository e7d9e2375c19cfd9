/*
 * Subclasses Glide's RequestManager only to change the type of builder its requests produce.
 */
package com.cylazo.trip.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The request manager of Glide's generated API (what GlideHelper's with methods return): every
 * request it starts, load(...) included, is a GlideRequestBuilder. Glide builds it through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * RequestManager's load, asDrawable, asBitmap and similar methods all go through as, so this
     * one override makes each of them return a GlideRequestBuilder. glide and context are
     * RequestManager's protected fields.
     */
    @Override
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }
}
