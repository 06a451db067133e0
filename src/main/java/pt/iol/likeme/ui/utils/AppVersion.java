/*
 * Wraps a dotted numeric version string and orders versions part by part as integers, treating
 * missing parts as zero, so "1.2" equals "1.2.0". compareTo and equals both go through
 * compareVersions. hashCode drops trailing zero parts to stay consistent with that equality.
 */
package pt.iol.likeme.ui.utils;

public final class AppVersion implements Comparable<AppVersion> {
    private final String version;

    public AppVersion(String version) {
        if (version == null)
            throw new IllegalArgumentException("AppVersion can not be null");
        // Only digits joined by single dots pass, so "1..2", "1." and "v1" throw here and later
        // split and parseInt calls never see empty or non-digit parts.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    public int compareVersions(AppVersion version) {
        // A null version ranks below every version.
        if (version == null) {
            return 1;
        }

        String[] thisParts = this.version.split("\\.");
        String[] thatParts = version.version.split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        // Parts compare as numbers, not text: "1.10" against "1.9" returns 1 at the second part,
        // and "2" against "2.0.1" pads to 0 and returns -1 at the third.
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override public int compareTo(AppVersion that) {
        return this.compareVersions(that);
    }

    @Override public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (this.getClass() != that.getClass()) {
            return false;
        }
        return this.compareVersions((AppVersion) that) == 0;
    }

    /**
     * Trailing zero parts are left out, so versions that are equal hash alike.
     */
    @Override public int hashCode() {
        String[] parts = this.version.split("\\.");
        int length = parts.length;
        while (length > 0 && Integer.parseInt(parts[length - 1]) == 0) {
            length--;
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }
}
