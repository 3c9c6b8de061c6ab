/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenletix.onetouch.pki;

public class AssignmentBuilder {
}
