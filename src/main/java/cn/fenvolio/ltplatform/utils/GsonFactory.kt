/*
 * Builds one shared Gson instance when the class loads and hands it out through get().
 */
package cn.fenvolio.ltplatform.utils

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonFactory {
    companion object {
        private val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
        fun get(): Gson {
            return gson
        }
    }
}
