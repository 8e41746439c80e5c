/*
 * Startup screen with no layout that decides between skipping login and showing it. It reads the
 * first saved user and, when auto-login is on and that user has a non-empty access key, opens
 * MainActivity at once. Otherwise it starts LTLoginActivity for a result under request code 110.
 * On that result, code 1 opens MainActivity, and any other code just finishes.
 */
package cn.com.fenvolio.yzcjpancun.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.com.fenvolio.ltcommon.model.UserEntity
import cn.fenvolio.ltplatform.Const
import cn.fenvolio.ltplatform.activity.login.LTLoginActivity
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil
import cn.fenvolio.ltplatform.utils.LTSysDbUtil

import org.xutils.ex.DbException

class InitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val user = LTSysDbUtil.get().findFirst(UserEntity::class.java)
            // LTLoginActivity nulls the stored userKey whenever it opens, so a non-empty key here
            // means a login completed after that.
            if (LTSharedPreUtil.get().autoLogin && user != null && user.userKey != null && "" != user.userKey) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                return
            }
        } catch (e: DbException) {
            // A database failure falls through to the login screen instead of stopping startup.
            e.printStackTrace()
        }

        toLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 110) {
            if (resultCode == 1) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                finish()
            }
        }
    }

    private fun toLogin() {
        val intent = Intent(this, LTLoginActivity::class.java)
        // LTLoginActivity throws at creation if this extra is missing or empty.
        intent.putExtra(Const.moduleId, "Mobile.WS.YZCJ.FabPanCun")
        startActivityForResult(intent, 110)
    }
}
