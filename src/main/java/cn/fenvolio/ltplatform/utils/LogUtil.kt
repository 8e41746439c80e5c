/*
 * Forwards to Android Log at debug, info, warning and error levels, with either a given tag or one
 * built from the calling frame. Messages are force-unwrapped, so a null message throws.
 */
package cn.fenvolio.ltplatform.utils

import android.util.Log

object LogUtil {
    private fun getTag(): String{
        val e = Throwable()
        // Index 2 skips getTag and the LogUtil method that called it, reaching that method's
        // caller.
        val tag = e.stackTrace[2]
        var className = tag.className
        className = className.substring(className.lastIndexOf(".") + 1)
        return String.format("%s.%s(L:%d).ifu25", className, tag.methodName, tag.lineNumber)
    }

    fun d(msg: String?) {
        Log.d(getTag(),msg!!)
    }

    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg!!)
    }

    fun i(msg: String?) {
        Log.i(getTag(), msg!!)
    }

    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg!!)
    }

    fun w(msg: String?) {
        Log.w(getTag(), msg!!)
    }

    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg!!)
    }

    fun w(tr: Throwable?) {
        Log.w(getTag(), tr)
    }

    fun w(tag: String?, tr: Throwable?) {
        Log.w(tag, tr)
    }

    fun e(msg: String?) {
        Log.e(getTag(), msg!!)
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg!!)
    }

    fun e(tag: String?, msg: String?, e: Throwable?) {
        Log.e(tag, msg!!, e)
    }

    fun e(tag: String?, tr: Throwable?) {
        // The tag also serves as the message.
        Log.e(tag, tag, tr)
    }

    fun e(tr: Throwable?) {
        e(getTag(), tr)
    }


}
