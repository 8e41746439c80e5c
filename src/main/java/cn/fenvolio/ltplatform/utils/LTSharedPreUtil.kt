/*
 * Wraps a private preferences file in a single instance that exposes the auto-login flag. onCreate
 * must be called with a Context before get(), or get() throws; later onCreate calls keep the file
 * opened first.
 */
package cn.fenvolio.ltplatform.utils

import android.content.Context
import android.content.SharedPreferences

class LTSharedPreUtil {

    companion object {
        private const val PREF_NAME = "data"
        private const val AUTO_LOGIN = "auto_login"

        fun onCreate(context:Context){
            if (Singleton.instance.share==null){
                Singleton.instance.share=context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            }
        }

        fun get():LTSharedPreUtil{
            if (Singleton.instance.share==null){
                throw RuntimeException("please call SharedPreferences's onCreate() !!!")
            }
            return Singleton.instance
        }

    }

    private object Singleton{
        var instance = LTSharedPreUtil()
    }

    private var share: SharedPreferences? = null

    /**
     * Reads false until a value is stored; the setter's apply() writes in the background.
     */
    var autoLogin:Boolean
        get() = this.share!!.getBoolean(AUTO_LOGIN,false)
        set(value) = this.share!!.edit().putBoolean(AUTO_LOGIN,value).apply()


}
