/*
 * Collects the chat service's endpoint URLs as string constants. Each is built by appending an
 * action path to one of two prefixes on the same HTTPS host. Most endpoints sit under the SDK user
 * API prefix, and one sits under the webchat prefix. The file also holds the SDK version that
 * RequestDispatcher attaches to every request.
 */
package app.request;

/**
 * 智齿网络请求使用的所有 HTTP 接口地址常量集合。
 *
 */
public interface ApiUrls {
    // 基础地址
    String API_HOST = "api.sobot.com";
    String API_BASE_URL = "https://" + API_HOST + "/";
    /**
     * These are compile-time constant expressions, so their values are inlined into every class
     * that uses them, and a change here takes effect only once those classes are recompiled.
     */
    String USER_API_URL = API_BASE_URL + "chat-sdk/sdk/user/v1/";
    String WEBCHAT_URL = API_BASE_URL + "chat/webchat/";
    String APP_INIT_URL = USER_API_URL + "appInit.action";
    String CHAT_DETAIL_URL = USER_API_URL + "getChatDetailByCid.action";
    String CHAT_URL = USER_API_URL + "chat.action";
    String CHAT_CONNECT_URL = USER_API_URL + "chatconnect.action";
    String SEND_URL = USER_API_URL + "send.action";
    String COMMENT_URL = USER_API_URL + "comment.action";
    String CHAT_CONFIG_URL = USER_API_URL + "chatconfig.action";
    String OUT_URL = USER_API_URL + "out.action";
    String POST_MSG_URL = USER_API_URL + "postMsg.action";
    String INPUT_URL = USER_API_URL + "input.action";
    String DELETE_HISTORY_URL = USER_API_URL + "deleteHistoryRecords.action";
    String QUERY_USER_CIDS_URL = USER_API_URL + "queryUserCids.action";
    String COLLECT_URL = USER_API_URL + "collect.action";
    String SATISFACTION_MESSAGE_URL = USER_API_URL + "satisfactionMessage.action";
    String RB_ANSWER_COMMENT_URL = USER_API_URL + "rbAnswerComment.action";
    /**
     * Built on WEBCHAT_URL, not USER_API_URL like its neighbours.
     */
    String FILE_UPLOAD_URL = WEBCHAT_URL + "fileUploadForPostMsgBySdk.action";
    String SEND_FILE_URL = USER_API_URL + "sendFile.action";
    String GROUP_LIST_URL = USER_API_URL + "getGroupList.action";
    String ROBOT_GUIDE_URL = USER_API_URL + "robotGuide.action";
    String CONFIG_URL = USER_API_URL + "config.action";
    String ROBOT_GUESS_URL = USER_API_URL + "robotGuess.action";
    String QUESTION_RECOMMEND_URL = USER_API_URL + "questionRecommend.action";
    String QUERY_CITY_URL = USER_API_URL + "queryCity.action";
    String SUBMIT_FORM_URL = USER_API_URL + "submitForm.action";
    String FORM_CONFIG_URL = USER_API_URL + "queryFormConfig.action";
    String LEAVE_MSG_PARAM_URL = USER_API_URL + "getLeaveMsgParam.action";
    String SEND_VOICE_TO_ROBOT_URL = USER_API_URL + "sendVoiceToRobot.action";
    String IS_WORK_URL = USER_API_URL + "isWork.action";
    // SDK 版本
    String SDK_VERSION = "2.5.3";

    /**
     * RequestDispatcher sends the same value as its from parameter but writes it as a literal
     * rather than reading this constant, so editing it here does not change those requests.
     */
    String SOURCE_FROM = "2";
    String APP_ID = "YOUR_APP_ID";


}
