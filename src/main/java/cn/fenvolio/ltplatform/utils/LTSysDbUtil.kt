/*
 * Opens the xUtils database lttc_sys at version 1 and keeps its manager for get(). onCreate must
 * run first, because get() reads a lateinit field.
 */
package cn.fenvolio.ltplatform.utils

import org.xutils.DbManager
import org.xutils.DbManager.DaoConfig
import org.xutils.x

class LTSysDbUtil {
    companion object{

        private lateinit var dbManager:DbManager

        fun onCreate(){
            val daoConfig = DaoConfig()
                .setDbName("lttc_sys")
                .setDbVersion(1)
                .setDbUpgradeListener { db, oldVersion, newVersion ->
                    LogUtil.d("正在初始化：LTSysDbUtil...")
                }
            dbManager = x.getDb(daoConfig)
        }

        fun get():DbManager{
            return dbManager
        }
    }
}
