/*
 * Defines the broadcast action and tag strings used to announce pushed messages and chat events
 * such as cancel clicks, comment state, closing and channel status changes. Senders and receivers
 * must use the same constant.
 */
package app.request;

/**
 * 推送消息和界面交互中使用的广播 Action / Tag 常量。
 *
 */
public interface PushActions {
    // 推送过来的消息对应的广播
    String PUSH_MESSAGE_ACTION = "com.sobot.chat.receive.message";

    // 推送消息对应广播的 tag
    String PUSH_MESSAGE_TAG = "zhichi_push_message";

    String REMIND_POST_ACTION = "com.sobot.sdk.chat.remind.post.msd";

    // 点击了取消按钮广播
    String CLICK_CANCEL_ACTION= "sobot_click_cancle";

    // 评论状态的广播
    String COMMENT_STATE_ACTION = "dcrc_comment_state";

    // 立即关闭的广播
    String CLOSE_NOW_ACTION = "sobot_close_now";

    // 立即关闭并清除缓存的广播
    String CLOSE_NOW_CLEAR_CACHE_ACTION = "sobot_close_now_clear_cache";

    // 会话状态改变的广播
    String CHANNEL_STATUS_CHANGE_ACTION = "sobot_channel_status_change";
}
