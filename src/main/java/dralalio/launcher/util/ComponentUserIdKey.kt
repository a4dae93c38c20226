/*
 * Identifies an app component for one user by a numeric user id, so it can key maps and sets:
 * equals and hashCode both cover the component name and the id. toPackageUserId drops the class
 * name and keeps the package with the same id.
 */
package dralalio.launcher.util

import android.content.ComponentName

class ComponentUserIdKey(private val componentName: ComponentName, private val userId: Long) {

    constructor(packageName: String, className: String, userId: Long): this(ComponentName(packageName, className), userId)

    fun toPackageUserId(): PackageUser {
        return PackageUser(componentName.packageName, userId)
    }

    override fun toString(): String {
        return "ComponentKey(componentName=" + componentName + ", userHandle=" + userId + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentUserIdKey) return false
        if (componentName != other.componentName) return false
        return if (userId != other.userId) false else true
    }

    override fun hashCode(): Int {
        var result = componentName.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }
}
