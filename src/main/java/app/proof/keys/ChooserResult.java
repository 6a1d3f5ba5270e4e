/*
 * LaunchOutcome that holds the packages to offer in a chooser. Equality and hash code follow the
 * list's contents and order, so two results with the same packages in the same order are equal.
 */
package app.proof.keys;

import java.util.ArrayList;

public final class ChooserResult extends LaunchOutcome {
    public final ArrayList<String> packages;

    public ChooserResult(ArrayList<String> packages) {
        this.packages = packages;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ChooserResult) {
            ChooserResult other = (ChooserResult) obj;
            if (this.packages.equals(other.packages)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.packages.hashCode();
    }

    public final String toString() {
        return "Chooser(packages=" + this.packages + ")";
    }
}
