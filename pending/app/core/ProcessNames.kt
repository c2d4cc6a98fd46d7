/*
 * Finds the current process name once and caches it in the volatile processName field. It tries
 * four sources in turn and stops at the first one that gives a non-empty name:
 * Application.getProcessName, then the hidden ActivityThread.currentProcessName through
 * reflection, then /proc/<pid>/cmdline, and last ActivityManager's list of running processes.
 * isMainProcess compares the resolved name with the package name. getSafeProcessName turns the
 * same name into its part after the first colon.
 */
package app.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.heytap.common.util.default
import app.state.AppContextHolder
import java.io.BufferedReader
import java.io.FileReader

object ProcessNames {
    /**
     * Evaluated only on the first read of isMainProcess, which also starts name resolution if it
     * has not run yet; later changes to processName do not change the cached result.
     */
    private val mainProcessLazy = lazy { AppContextHolder.getContext().packageName == resolveProcessName() }

    /**
     * 当前进程名称信息
     */
    @Volatile
    var processName = ""

    /**
     * 是不是主进程
     */
    val isMainProcess by mainProcessLazy

    private fun getProcessNameFromActivityManager(): String {
        val packName = AppContextHolder.getContext().packageName
        // Catching Throwable also covers a null runningAppProcesses list, so any failure falls
        // through to the package name.
        try {
            val mypid = Process.myPid()
            val activityManager = AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == mypid) {
                    return info.processName
                }
            }
        } catch (ex: Throwable) {
        }
        return packName

    }

    /**
     * 进程名中 ":" 之后的部分，其中的 ":" 替换为 "_"；没有 ":" 后缀时为完整进程名
     */
    fun getSafeProcessName(): String {
        val processName = resolveProcessName()
        return try {
            // For "pkg:push:a" the index is 3, so the suffix "push:a" becomes "push_a"; with no
            // colon (-1) or a leading colon (0) the full name is returned.
            val index = processName.indexOf(":").default()
            val temp = if (index > 0) {
                Regex(":").replace(processName.substring(index + 1), "_")
            } else {
                processName
            }
            temp
        } catch (exception: Throwable) {
            processName
        }
    }

    /**
     * 当前进程名称信息
     */
    fun resolveProcessName(): String {
        //如果已经获取过，则不再获取
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        //通过getProcessName获取
        processName = getProcessNameFromApplication() ?: ""
        if (TextUtils.isEmpty(processName)) {
            //通过反射ActivityThread获取
            processName = getProcessNameFromActivityThread()
        }
        if (TextUtils.isEmpty(processName)) {
            //通过cmdline获取
            processName = getProcessNameFromCmdline()
        }

        // If nothing matches, this last source returns the package name instead of an empty
        // string.
        if (TextUtils.isEmpty(processName)) {
            //通过系统api获取
            val managerProcessName = getProcessNameFromActivityManager()
            getLogger().info("TrackExt", "get ProcessName by runningAppProcesses is $managerProcessName")
            processName = managerProcessName
        }
        return processName
    }


    /**
     * 通过系统获取当前进程名称信息
     * @return 当前进程名称信息
     */
    private fun getProcessNameFromApplication(): String? {
        val processName: String? = Application.getProcessName()
        if (null != processName) {
            getLogger().info("TrackExt", "ProcessName get by Application is $processName")
        }
        return processName
    }


    /**
     * 通过cmd获取当前进程名称信息
     * @return 当前进程名称信息
     */
    private fun getProcessNameFromCmdline(): String {
        var line = ""
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/" + Process.myPid() + "/cmdline"))
            try {
                line = reader.readLine()
                if (!TextUtils.isEmpty(line)) {
                    //去掉首尾空白及控制字符
                    line = line.trim { it <= ' ' }
                }
            } catch (ex: Exception) {
            }
        } catch (exception: Exception) {
        } finally {
            // Closing in finally releases the file even when readLine throws.
            try {
                reader?.close()
            } catch (ex: Exception) {
            }
        }

        if (line.isEmpty()) {
            getLogger().info("TrackExt", "ProcessName get by Cmd is $line")
        }
        return line
    }

    /**
     * 通过反射ActivityThread获取当前进程名称信息
     * @return 当前进程名称信息
     */
    private fun getProcessNameFromActivityThread(): String {
        var processName = ""
        try {
            val clazz = Class.forName(
                "android.app.ActivityThread", false, Application::class.java.classLoader
            )
            // currentProcessName is static, so it is invoked with a null receiver.
            val method = clazz.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            val result = method.invoke(null)
            if (result is String) {
                processName = result
            }
        } catch (ex: Throwable) {
        }
        if (processName.isEmpty()) {
            getLogger().info("TrackExt", "ProcessName get by Cmd is $processName")
        }
        return processName
    }


}
