/*
 * Sets up process-wide services when the application starts. xUtils comes first, then the
 * LTSysDbUtil database helper, the LTSharedPreUtil preference helper and the toast library. The
 * login screens and InitActivity call these helpers, so this order must finish before any activity
 * runs.
 */
package cn.fenvolio.ltplatform

import android.app.Application

import cn.fenvolio.ltplatform.utils.LTSharedPreUtil
import cn.fenvolio.ltplatform.utils.LTSysDbUtil
import cn.fenvolio.ltplatform.utils.LogUtil

import com.hjq.toast.ToastUtils

import org.xutils.x

open class LTApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // initialize xUtils
        LogUtil.d("正在初始化：xUtils...")
        x.Ext.init(this)
        x.Ext.setDebug(false)

        // initialize LTSysDbUtil
        LogUtil.d("正在初始化：LTSysDbUtil...")
        LTSysDbUtil.onCreate()

        // initialize LTSharedPreUtil
        LogUtil.d("正在初始化：LTSharedPreUtil...")
        LTSharedPreUtil.onCreate(this)

        // initialize ToastUtils
        LogUtil.d("正在初始化：ToastUtils...")
        ToastUtils.init(this)
    }
}
