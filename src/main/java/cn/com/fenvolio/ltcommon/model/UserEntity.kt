/*
 * Maps one row of the xUtils "user" table, keyed by UserGuid, and is also the type Gson builds
 * from the login response's Result field. It is Serializable so LTLoginActivity can return it as
 * an Intent extra.
 */
package cn.com.fenvolio.ltcommon.model

import java.io.Serializable

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "user")
class UserEntity : Serializable {

    /**
     * UserGuid
     */
    @Column(name = "UserGuid", isId = true)
    var userGuid: String? = null

    /**
     * UserName
     */
    @Column(name = "UserName")
    var userName: String? = null

    /**
     * LocalUserName
     */
    @Column(name = "LocalUserName")
    var localUserName: String? = null

    /**
     * LocalPassword
     */
    @Column(name = "LocalPassword")
    var localPassword: String? = null

    /**
     * UserKey, access token
     */
    @Column(name = "UserKey")
    var userKey: String? = null

    /**
     * Kept as a nullable String, not a Boolean, so whatever text arrives in the JSON is stored
     * unchanged.
     */
    @Column(name = "IsAllowChanged")
    var isAllowChanged: String? = null

    @Column(name = "PwdOutOfDate")
    var pwdOutOfDate: String? = null

    @Column(name = "IsAdmin")
    var isAdmin: String? = null
}
