/*
 * Holds the C2D_MESSAGE permission string that WebViewFragment requires of broadcasts it receives.
 */
package com.meldavio.topgames;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.meldavio.topgames.permission.C2D_MESSAGE";
    }
}
