package com.ixroto.mobile.api.configuration;

/**
 * Defines the user orientation mode.
 */
public enum ScreenOrientation
{

   /**
    * ScreenOrientation.LANDSCAPE.
    */
   LANDSCAPE,

   /**
    * ScreenOrientation.REVERSE_PORTRAIT.
    */
   REVERSE_PORTRAIT,

   /**
    * ScreenOrientation.REVERSE_LANDSCAPE .
    */
   REVERSE_LANDSCAPE,

   /**
    * ScreenOrientation.PORTRAIT .
    */
   PORTRAIT,
}
