/*
 * Small stateless Android helpers for loading drawables, opening the dialer, reading the app
 * version, validating and masking user-entered text, building a user query string and formatting
 * byte sizes. Each function stands alone and shares no state with the others. Apart from the
 * Chinese-name check, the validators trim their input and require the whole string to match.
 */
package com.cylazo.trip.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cylazo.trip.App
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Matcher
import java.util.regex.Pattern

// 加载资源文件的drawable
fun Context.loadDrawable(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

// 拨打电话
fun dialPhone(context: Context, phoneNum: String) {
    // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to press
    // call.
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:$phoneNum")
    context.startActivity(intent)
}

// 获取版本号
fun getAppVersionName(context: Context): String {
    var versionName = ""
    try {
        val packageManager = context.packageManager
        val packInfo = packageManager.getPackageInfo(context.packageName, 0)
        versionName = packInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        // A failed package lookup yields the text Unknown instead of throwing.
        versionName = "Unknown"
    }
    return versionName
}

// 身份证  15位或18位
fun String.isIdCard(): Boolean {
    // Accepts 15 digits, 18 digits, or 17 digits plus X/x. Surrounding whitespace is ignored.
    val idCardPattern =
        "(^\\d{15}$)" +
                "|(^\\d{18}$)" +
                "|(^\\d{17}(\\d|X|x)$)"
    val pattern: Pattern = Pattern.compile(idCardPattern)
    val matcher: Matcher = pattern.matcher(this.trim())
    return matcher.matches()
}

//电话号码
fun String.isPhoneNumber(): Boolean {
    // 手机号为1开头，国内手机号一共有11位
    val pattern = Pattern.compile("^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$")

    // For example, 13812345678 matches: a leading 1, then 38 from the [358][0-9] branch, then 8
    // more digits, for 11 in all.
    val matcher: Matcher = pattern.matcher(this.trim())
    return matcher.matches()
}

//判断中文名字
fun isChineseName(name: String): Boolean {
    // The name is not trimmed, and every character must lie in U+4E00–U+9FA5, so an empty name or
    // one with a space fails.
    val chineseNamePattern = Pattern.compile("[\\u4e00-\\u9fa5]+")
    return name.matches(chineseNamePattern.toRegex())
}

//手机号脱敏
fun maskPhoneNumber(phoneNum: String): String = "${phoneNum.take(3)}****${phoneNum.takeLast(4)}"

/**
 * If App.userInfo is null, each value appears as the text null, because Kotlin string
 * concatenation renders null that way.
 */
fun getUserQueryString() = "?uid=" + App.userInfo?.uid + "&token=" + App.userInfo?.token +
        "&account=" + App.userInfo?.account

fun formatFileSize(size: Long): String {
    val df = BigDecimal(size)
    // RoundingMode.UP rounds up to 2 decimals. 1,572,864 bytes gives 1.5MB. Exactly 1,048,576
    // bytes is not > 1, so it shows as 1024.0KB. 1500 bytes gives 1.47KB.
    val mbSize = df.divide(BigDecimal(1024 * 1024), 2, RoundingMode.UP).toFloat()
    // Any size above 1 MB after rounding is shown in MB, and anything else falls through to KB.
    return if (mbSize > 1) {
        "${mbSize}MB"
    } else {
        val kbSize = df.divide(BigDecimal(1024), 2, RoundingMode.UP).toFloat()
        "${kbSize}KB"
    }
}
