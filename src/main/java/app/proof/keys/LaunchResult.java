/*
 * LaunchOutcome naming the single package to open directly, which BridgeCallHandler sets on the
 * ACTION_VIEW intent it starts. Equality compares packageName null-safely through
 * Intrinsics.areEqual, and toString renders it as Launch(packageName=...).
 */
package app.proof.keys;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchResult extends LaunchOutcome {
    public final String packageName;

    public LaunchResult(String packageName) {
        this.packageName = packageName;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LaunchResult)) {
            return false;
        }
        LaunchResult other = (LaunchResult) obj;
        if (!Intrinsics.areEqual(this.packageName, other.packageName)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.packageName.hashCode();
    }

    public final String toString() {
        return "Launch(packageName=" + this.packageName + ")";
    }
}
