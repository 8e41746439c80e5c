/*
 * Shows toasts through ToastUtils; the Context argument is ignored, so both overloads act the
 * same.
 */
package cn.fenvolio.ltplatform.utils

import android.content.Context

import com.hjq.toast.ToastUtils

object ToastUtil {
    fun showToast(context: Context?, msg: String?) {
        ToastUtils.show(msg)
    }

    fun showToast(msg: String?) {
        ToastUtils.show(msg)
    }
}
