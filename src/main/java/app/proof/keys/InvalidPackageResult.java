/*
 * Stateless LaunchOutcome for a rejected package argument; all instances are equal to each other
 * and share one fixed hash code.
 */
package app.proof.keys;

public final class InvalidPackageResult extends LaunchOutcome {
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof InvalidPackageResult);
    }

    public final int hashCode() {
        return 1217487090;
    }

    public final String toString() {
        return "InvalidArgument(message=package must be com.whatsapp or com.whatsapp.w4b)";
    }
}
