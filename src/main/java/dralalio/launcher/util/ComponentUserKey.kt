/*
 * Identifies an app component for a user by UserHandle, with equality and hashing over both parts
 * so it can key maps and sets. It converts to and from NotificationKey: the NotificationKey
 * constructor adds a class name to that key's package and handle, and toPackageUserId drops the
 * class name again.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.os.UserHandle

class ComponentUserKey(val componentName: ComponentName, val userHandle: UserHandle?) {

    constructor(packageName: String, className: String, userHandle: UserHandle?): this(ComponentName(packageName, className), userHandle)

    constructor(packageUser: NotificationKey, className: String): this(ComponentName(packageUser.packageName, className), packageUser.userHandle)

    val packageName: String
        get() = componentName.packageName

    val className: String
        get() = componentName.className

    fun toPackageUserId(): NotificationKey {
        return NotificationKey(componentName.packageName, userHandle)
    }

    override fun toString(): String {
        return "ComponentKey(componentName=" + componentName + ", userHandle=" + userHandle + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentUserKey) return false
        if (componentName != other.componentName) return false
        return if (userHandle != other.userHandle) false else true
    }

    override fun hashCode(): Int {
        var result = componentName.hashCode()
        // A null handle hashes as 0, and equals treats two null handles as equal.
        result = 31 * result + (userHandle?.hashCode() ?: 0)
        return result
    }
}
