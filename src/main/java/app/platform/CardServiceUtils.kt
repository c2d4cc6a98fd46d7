/*
 * Reports whether a card service can run by combining a boolean flag from a package's application
 * meta-data with OS version thresholds, logging each step.
 */
package app.platform

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.oplus.os.OplusBuild
import util.Logger2

//判断手机是否运行OS14及以上的版本
fun isAboveOSVersion14(): Boolean {
    // Both thresholds must hold. Any Throwable, not just Exception, is caught, so an error raised
    // while reading either version field yields false.
    return try {
        val osVersion = Build.VERSION.SDK_INT
        //osVersion > 32为OS14及以上
        osVersion >= 33 && OplusBuild.VERSION.SDK_VERSION >= 30
    } catch (e: Throwable) {
        Logger2.error("Utils", ("checkIsAboveOSVersion14 error:$e"))
        false
    }
}

fun getBooleanMetaValue(
    context: Context,
    packageName: String,
    key: String,
    defaultValue: Boolean
): Boolean {
    // A missing package or an absent meta-data bundle throws and is answered with defaultValue.
    return try {
        val appInfo =
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        //PackageManager.GET_META_DATA:读取Meta-Data
        appInfo.metaData.getBoolean(key)
    } catch (e: Throwable) {
        Logger2.error("Utils", ("getBooleanMetaValue error:$e"))
        defaultValue
    }
}


fun isUmsRunCardService(context: Context): Boolean {
    Logger2.debug("Utils", ("isUmsRunCardService"))
    val isUmsSupportCardService =
        getBooleanMetaValue(context, "com.oplus.pantanal.ums", "isCardServiceSupport", false)
    val isAboveOSVersion14 = isAboveOSVersion14()
    val result = isUmsSupportCardService && isAboveOSVersion14
    // Logs both inputs so either cause of a false result can be told apart.
    Logger2.debug(
        "Utils",
        "isUmsRunCardService, isUmsCardService=$result,isUmsSupportCardService=$isUmsSupportCardService, isAboveOSVersion14=$isAboveOSVersion14"
    )
    return result
}
