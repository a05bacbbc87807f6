/*
 * Holds one permission name string as a nested-class constant.
 */
package com.garsatec.hal9000;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.hal9000.permission.C2D_MESSAGE";
    }
}
