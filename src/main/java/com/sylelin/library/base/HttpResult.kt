package com.sylelin.library.base

/**
 * The backend's answer: code 0 is success, -1 a failure whose retmsg is shown, -2 an expired
 * session; data is the model the caller asked for.
 */
class HttpResult<T>(var code: Int, var retmsg: String, var data: T)
