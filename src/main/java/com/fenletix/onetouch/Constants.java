/*
 * Package-private holder for the shortest assignment confirmation time constant.
 */
package com.fenletix.onetouch;

class Constants {
    static final long SHORTEST_TIME_ASSIGNMENT_CONFIRM = 1000;
}
