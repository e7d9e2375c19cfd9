/*
 * Stand-in for BGAQRCode's utilities (cn.bingoogolapple.qrcode), which no registry serves: keeps the
 * debug switch the app sets.
 */
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean debug) {
        BGAQRCodeUtil.debug = debug;
    }
}
