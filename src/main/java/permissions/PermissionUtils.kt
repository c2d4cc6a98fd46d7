/*
 * A single helper object; @JvmStatic lets Java call PermissionUtils.getColor directly, without
 * INSTANCE.
 */
package permissions

import android.content.Context
import androidx.core.content.ContextCompat

object PermissionUtils {
    /** Color of resId resolved against the context's current theme. */
    @JvmStatic
    fun getColor(context: Context, resId: Int): Int = ContextCompat.getColor(context, resId)
}
