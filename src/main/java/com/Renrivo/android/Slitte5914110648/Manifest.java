/*
 * Holds the package-qualified C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.Renrivo.android.Slitte5914110648;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE=
"com.Renrivo.android.Slitte5914110648.permission.C2D_MESSAGE";
    }
}
