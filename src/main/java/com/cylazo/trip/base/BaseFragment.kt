/*
 * Fragment version of the base helpers. logout clears App.userInfo and its disk-cache entry, then
 * resets AppManager. onDestroy cancels OkGo requests tagged with the fragment. findViewByIdCached
 * searches the fragment's root view, and onDestroyView empties the cache so that views from a
 * destroyed hierarchy are not returned once the view is recreated.
 */
package com.cylazo.trip.base

import android.view.View

import app.config.ApiEndpoints

import cache.DiskCache

import com.lzy.okgo.OkGo
import com.sylelin.library.base.MyBaseFragment
import com.cylazo.trip.App
import manager.AppManager

import java.util.HashMap

abstract class BaseFragment : MyBaseFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun logout() {
        App.userInfo = null
        DiskCache.get(App.instance).remove(ApiEndpoints.userInfoKey)
        resetAppState()
    }

    private fun resetAppState() {
        AppManager.getInstance().resetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

    open fun findViewByIdCached(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (null == view) {
            // getView() is null before onCreateView and after onDestroyView, so the lookup returns
            // null and caches nothing.
            if (null == getView()) {
                return null
            } else {
                view = getView()!!.findViewById(id)
                viewCache!![id] = view
            }
        }
        return view
    }

    open fun clearViewCache() {
        if (null != viewCache) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
