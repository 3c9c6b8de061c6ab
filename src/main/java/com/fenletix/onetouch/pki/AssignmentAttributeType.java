/*
 * Static checks of whether an attribute's type is exactly "root" or "location", compared
 * case-sensitively; a null attribute throws NullPointerException.
 */
package com.fenletix.onetouch.pki;

public class AssignmentAttributeType {
    private static final String ROOT = "root";
    private static final String LOCATION = "location";

    public static boolean isRoot(AssignmentAttribute a) {
        return ROOT.equals(a.type);
    }

    public static boolean isLocation(AssignmentAttribute a) {
        return LOCATION.equals(a.type);
    }
}
