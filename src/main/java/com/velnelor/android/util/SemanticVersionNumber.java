/*
 * Parses a dotted version string into three integers and orders versions by major, then minor,
 * then patch. Missing parts and parts that fail to parse stay 0, and toString prints the three
 * parts back as major.minor.patch.
 */
package com.velnelor.android.util;

public class SemanticVersionNumber implements Comparable<SemanticVersionNumber> {
    private int mMajorVersion = 0;
    private int mMinorVersion = 0;
    private int mPatchVersion = 0;

    /**
     * Initialize the SemanticVersionNumber based on the given version string.
     * @param versionString the version string to parse.
     */
    public SemanticVersionNumber(String versionString) {
        // Parts past the third are ignored. A bad part stops parsing, so 2.x.5 keeps major 2 with
        // minor and patch 0, and 1.2-beta gives 1.0.0.
        if (versionString != null) {
            String[] numbers = versionString.split("\\.");
            try {
                if (numbers.length > 0)
                    mMajorVersion = Integer.parseInt(numbers[0]);

                if (numbers.length > 1)
                    mMinorVersion = Integer.parseInt(numbers[1]);

                if (numbers.length > 2)
                    mPatchVersion = Integer.parseInt(numbers[2]);

            } catch (NumberFormatException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Returns only -1, 0 or 1, and -1 is the default for any branch where this version is lower.
     * For example, 1.2.3 against 1.3.0 fails the minor test and gives -1, while equal parts give
     * 0.
     */
    @Override
    public int compareTo(SemanticVersionNumber other) {
        int result = -1;

        if (mMajorVersion >= other.mMajorVersion) {
            if (mMajorVersion > other.mMajorVersion) {
                result = 1;

            } else if (mMinorVersion >= other.mMinorVersion) {
                if (mMinorVersion > other.mMinorVersion) {
                    result = 1;
                    
                } else if (mPatchVersion >= other.mPatchVersion) {
                    result = (mPatchVersion > other.mPatchVersion) ? 1 : 0;
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d", mMajorVersion, mMinorVersion, mPatchVersion);
    }
}
