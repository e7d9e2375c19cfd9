/*
 * Exposes Glide's static entry points as plain static methods, each passing its arguments
 * unchanged to the matching Glide call. The cache-directory methods and getGlide read or lazily
 * build Glide's process-wide singleton. The init and teardown methods install or clear that
 * singleton for tests. The with methods return a request manager tied to the given context,
 * activity, fragment or view.
 */
package com.cylazo.trip.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {
    /** See {@link Glide#getPhotoCacheDir(Context)}. */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Nullable because Glide returns null when no cache directory can be obtained for the
        // context.
        return Glide.getPhotoCacheDir(context);
    }

    /** See {@link Glide#getPhotoCacheDir(Context, String)}. */
    @Nullable
    public static File getPhotoCacheDirNamed(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /** See {@link Glide#get(Context)}. */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        // Builds the singleton on the first call; later calls return the same instance until
        // tearDownGlide runs.
        return Glide.get(context);
    }

    /** See {@link Glide#init(Glide)}. */
    @VisibleForTesting
    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void initGlide(Glide glide) {
        // Installs the given instance as Glide's singleton.
        Glide.init(glide);
    }

    /** See {@link Glide#init(Context, GlideBuilder)}. */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initGlideWithOptions(@NonNull Context context, @NonNull GlideBuilder options) {
        Glide.init(context, options);
    }

    /** See {@link Glide#tearDown()}. */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDownGlide() {
        // After this, the next getGlide or with call builds a fresh singleton.
        Glide.tearDown();
    }

    /** See {@link Glide#with(Context)}. */
    @NonNull
    public static GlideRequests withContext(@NonNull Context context) {
        // The cast succeeds only when the RequestManager Glide returns is a GlideRequests;
        // otherwise it throws ClassCastException. The same holds for every with method below.
        return (GlideRequests) Glide.with(context);
    }

    /** See {@link Glide#with(Activity)}. */
    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /** See {@link Glide#with(FragmentActivity)}. */
    @NonNull
    public static GlideRequests withFragmentActivity(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /** See {@link Glide#with(Fragment)}. */
    @NonNull
    public static GlideRequests withAppFragment(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /** See {@link Glide#with(android.app.Fragment)}. */
    @Deprecated
    @NonNull
    public static GlideRequests withLegacyFragment(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /** See {@link Glide#with(View)}. */
    @NonNull
    public static GlideRequests withView(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private GlideHelper() {
    }
}
