/*
 * Build and version constants; interface fields are implicitly public, static and final.
 */
package com.prilevel.arsys.config;

/** 
 ** Defines version constants
 **/
public interface Version
{
    String clientVersion = "9.1.10.002 202206080421";
    String shortClientVersion = "9.1";

    boolean PROFILE_DEBUG = true;
    
    final String BUILD_TYPE = "Release";

}
