/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant for code to
 * reference.
 */
package com.zennevia.slowmotionvideo20;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zennevia.slowmotionvideo20.permission.C2D_MESSAGE";
  }
}
