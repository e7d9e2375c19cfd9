/*
 * Stand-in for ShareSDK's Wechat platform (cn.sharesdk), which no registry serves: its name, which
 * OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = Wechat.class.getSimpleName();
}
