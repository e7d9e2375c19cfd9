/*
 * Stand-in for BGAQRCode's zxing scanning view (cn.bingoogolapple.qrcode), which no registry serves:
 * the plain QRCodeView (see there how a test feeds a decoded result), for layouts to name.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
