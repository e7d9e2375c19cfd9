/*
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk), which no registry serves: its name, which
 * OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = WechatMoments.class.getSimpleName();
}
