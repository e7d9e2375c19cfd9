/*
 * Shows a dialog with an auto-scrolling horizontal image carousel, a close icon and a toggle box.
 * Callers set imageUrls and the listeners before show(), because onCreate reads imageUrls once to
 * build the BannerAdapter. The adapter creates one ImageView per URL and loads it with Glide. Taps
 * on a page go to pageClickListener with that page's position, and each toggle reports its new
 * state through checkListener.
 */
package com.cylazo.trip.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tmall.ultraviewpager.UltraViewPager
import com.cylazo.trip.R

//轮播广告弹窗
class LoopAdDialog : Dialog {
    /**
     * Read only in onCreate, so replacing it after the dialog is created does not change the pages
     * shown. An empty list gives a carousel with no pages.
     */
    var imageUrls: List<String> = ArrayList()
    var hostContext: Context? = null
    var pageClickListener: PageClickListener? = null
    var checkListener:CheckListener?=null

    constructor(context: Context) : this(context, 0)
    /**
     * hostContext is assigned here from the constructor argument, so onCreate can dereference it
     * with !! unless a caller later sets it to null.
     */
    constructor(context: Context, themeResId: Int) : super(
        context,
        R.style.ADDialogTheme
    ) {
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_loopaddialog_bg)
        // 设置滚动方向
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        // 自动滚动并且设置滚动间隔
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).setAutoScroll(4000)
        // The adapter takes the imageUrls reference as it is at this moment.
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).setAdapter(
            BannerAdapter(
                hostContext!!, imageUrls
            )
        )
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).initIndicator()

        // indicator
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            hostContext!!.resources.displayMetrics
        )
        // The dot radius is 5dp converted to pixels and truncated, e.g. 5 × density 3.0 = 15 px;
        // the focused dot is white and the others black.
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).getIndicator()
            .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            .setFocusColor(Color.WHITE).setNormalColor(Color.BLACK)
            .setRadius(size.toInt()).setMargin(
            0,
            0, 0, 10
        )
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).getIndicator()
            .setGravity(Gravity.BOTTOM or Gravity.CENTER)
        // build() comes after every indicator setting so the indicator is created with all of
        // them.
        findViewById<UltraViewPager>(R.id.view_loopaddialog_vp).getIndicator()
            .build()

        findViewById<ImageView>(R.id.view_loopaddialog_close_img).setOnClickListener {
            // Dismisses only while the dialog is showing, so extra taps during closing do nothing
            // more.
            if (isShowing && hostContext != null) {
                dismiss()
            }
        }

        findViewById<LinearLayout>(R.id.view_loopaddialog_checkbox_ly).setOnClickListener {
            // The drawable is chosen from the old isSelected value before the flag is flipped, so
            // icon_selected goes with isSelected becoming true.
            if (findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).isSelected){
                findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).background = context.resources.getDrawable(R.mipmap.icon_noselected)
            }else{
                findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).background = context.resources.getDrawable(R.mipmap.icon_selected)
            }
            findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).isSelected = !findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).isSelected

            if (checkListener != null){
                // The listener receives the state after the flip.
                checkListener?.onCheckChanged(findViewById<ImageView>(R.id.view_loopaddialog_checkbox_img).isSelected)
            }
        }
    }

    //轮播图片加载适配器
    private inner class BannerAdapter(
        //声明上下文对象
        var context: Context?, //声明变量，用来接收传过来的图片集合
        var imageUrls: List<String>?
    ) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the ImageView itself, so an identity check is how the pager
            // matches pages to views.
            return view == `object`
        }

        override fun getCount(): Int {
            // Page count equals the list size, so every position passed to instantiateItem indexes
            // imageUrls directly.
            return imageUrls!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(context)
            view.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            //设置图片充满控件，有可能会变形或者切除一部分
            view.scaleType = ImageView.ScaleType.FIT_XY
            //可以自行加入点击事件
            view.setOnClickListener {
                // position is the adapter position captured when this page was created.
                if (pageClickListener != null){
                    pageClickListener!!.onPageClick(position)
                }
            }
            //glide的加载图片
            if (context is Activity){
                // Glide runs only for an Activity context that is not destroyed; otherwise the
                // ImageView is still added but shows no image.
                if (!(context as Activity).isDestroyed) {
                    // RoundedCorners(70) rounds the loaded bitmap's corners with a 70 pixel radius
                    // before it is set on the view.
                    Glide.with(context!!).load(if (imageUrls != null) imageUrls!![position] else null)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(70)))
                        .into(view)
                }
            }
            // Adding the view here and removing it in destroyItem keeps the container's children
            // in step with the pages the pager holds.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }

    //图片点击监听
    interface PageClickListener {
        fun onPageClick(position: Int)
    }

    interface CheckListener {
        fun onCheckChanged(check: Boolean)
    }
}
