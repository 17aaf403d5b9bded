/*
 * Holds the name of the app's push-message permission as a constant.
 */
package com.welmelio.read.qukan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.welmelio.read.qukan.permission.JPUSH_MESSAGE";
    }
}
