/*
 * Stand-in for BGAQRCode's scan box (cn.bingoogolapple.qrcode), which no registry serves: keeps the
 * tip text that QRCodeView shows over the camera; draws nothing.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    private String tipText = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
