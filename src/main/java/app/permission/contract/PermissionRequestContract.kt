/*
 * Defines an ActivityResultContract that requests several runtime permissions and returns a map
 * from each permission to whether it was granted. createIntent packs the names into the AndroidX
 * request-permissions action. getSynchronousResult lets the launcher skip the request when the
 * input is empty or every permission is already held. parseResult rebuilds the map from the names
 * and grant codes that come back.
 */
package app.permission.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat

class PermissionRequestContract : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    companion object {
        fun buildRequestIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra(
                    "androidx.activity.result.contract.extra.PERMISSIONS",
                    input
                )
    }

    override fun createIntent(context: Context, input: Array<String>): Intent =
        buildRequestIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        if (input.isEmpty()) {
            // An empty request resolves at once to an empty map, without launching anything.
            return SynchronousResult(emptyMap())
        }
        // Only answer synchronously when every permission is already granted
        for (permission in input) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // A single missing permission sends the whole array through the launched request.
                return null
            }
        }
        return SynchronousResult(input.associate { it to true })
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled result, a null intent or a missing array all give an empty map, not an
        // all-denied one.
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }
        val permissions =
            intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }
        val grantState = grantResults.map { result -> result == PackageManager.PERMISSION_GRANTED }
        // Null names are dropped before pairing by position, and zip stops at the shorter list;
        // for example, 3 names with 2 results give a 2-entry map.
        return permissions.filterNotNull().zip(grantState).toMap()
    }

}
