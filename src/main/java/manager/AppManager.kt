/*
 * Keeps activities in the order they were added, so the last entry counts as the current one.
 */
package manager

import android.app.Activity

/**
 * The stack of open activities, kept by MyBaseActivity: the newest is the current one.
 */
class AppManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Throws NoSuchElementException when no activity has been added.
     */
    fun currentActivity(): Activity = activities.last()

    /** Closes every activity but the current one. */
    fun resetState() {
        // dropLast(1) builds a new list, so removals made while finishing do not disturb this
        // loop.
        activities.dropLast(1).forEach { it.finish() }
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
