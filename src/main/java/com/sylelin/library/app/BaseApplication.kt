/*
 * Adds nothing to Application; it is open so that it can be subclassed.
 */
package com.sylelin.library.app

import android.app.Application

open class BaseApplication : Application()
