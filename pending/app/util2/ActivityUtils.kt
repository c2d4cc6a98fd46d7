/*
 * Reports an activity's runtime class name; the screen-properties lookup returns null for every
 * activity.
 */
package app.util2

import android.app.Activity
import app.screen.ScreenProperties

fun getActivityClassName(activity: Activity): String {
    return activity.javaClass.name
}

fun getScreenProperties(activity: Activity): ScreenProperties? {
    return null
}
