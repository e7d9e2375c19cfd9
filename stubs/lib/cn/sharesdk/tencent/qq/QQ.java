/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk), which no registry serves: its name, which
 * OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = QQ.class.getSimpleName();
}
