/*
 * An immutable launch result naming the package that could not be found, compared and hashed by
 * packageName alone so two results with the same name, or both null, are equal.
 */
package app.proof.keys;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome when the asked package, or with none asked any WhatsApp package, is not installed.
 * packageName is null when no package was asked for.
 */
public final class NotInstalledResult extends LaunchOutcome {
    public final String packageName;

    public NotInstalledResult(String packageName) {
        this.packageName = packageName;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotInstalledResult)) {
            return false;
        }
        NotInstalledResult other = (NotInstalledResult) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so a null
        // packageName needs no separate check here.
        if (!Intrinsics.areEqual(this.packageName, other.packageName)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.packageName == null ? 0 : this.packageName.hashCode();
    }

    public final String toString() {
        return "NotInstalled(packageName=" + this.packageName + ")";
    }
}
