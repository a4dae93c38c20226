/*
 * Immutable pair of a package name and a numeric user serial that compares, hashes and prints by
 * value. Both fields are fixed at construction, so an instance keeps the same hash while it sits
 * in a map or set.
 */
package dralalio.launcher.util;

import java.util.Objects;

/**
 * Package name plus user serial: the unit of package and shortcut events. Equal when both match,
 * so UniqueArrayList drops repeats.
 */
public class PackageUser {

    private final String packageName;
    private final long userSerial;

    public PackageUser(String packageName, long userSerial) {
        this.packageName = packageName;
        this.userSerial = userSerial;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getUserSerial() {
        return userSerial;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PackageUser)) return false;
        PackageUser other = (PackageUser) o;
        // The primitive serial is compared first with ==; Objects.equals lets two null package
        // names count as equal.
        return userSerial == other.userSerial && Objects.equals(packageName, other.packageName);
    }

    @Override public int hashCode() {
        // Uses the same two fields as equals, so equal pairs hash alike; a null package name
        // contributes 0 through Objects.hashCode.
        return 31 * Objects.hashCode(packageName) + Long.hashCode(userSerial);
    }

    @Override public String toString() {
        return "PackageUser(packageName=" + packageName + ", userSerial=" + userSerial + ")";
    }
}
