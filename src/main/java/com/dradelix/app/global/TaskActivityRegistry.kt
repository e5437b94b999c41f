/*
 * Remembers one Activity class per task id, keeping the first class recorded or the latest task
 * root, and forgets it when an activity of that class is removed.
 */
package com.dradelix.app.global

import android.app.Activity

class TaskActivityRegistry {
    private val taskActivities: MutableMap<Int, Class<out Activity>> = HashMap(5)

    fun activityClassOf(taskId: Int): Class<out Activity>? {
        return taskActivities[taskId]
    }

    fun recordActivity(activity: Activity) {
        val taskId = activity.taskId
        val isTaskRoot = activity.isTaskRoot

        // Example: root activity A in task 7 is stored, and a later non-root B leaves it.
        if (taskActivities[taskId] == null || isTaskRoot) {
            taskActivities[taskId] = activity.javaClass
        }
    }

    fun removeActivity(activity: Activity) {
        val taskId = activity.taskId
        val activityClass = taskActivities[taskId]

        if (activityClass != null &&
                activity.javaClass.simpleName == activityClass.simpleName) {
            taskActivities.remove(taskId)
        }
    }
}
