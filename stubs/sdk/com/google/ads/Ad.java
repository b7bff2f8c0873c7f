/*
 * Stand-in for the old AdMob banner SDK (com.google.ads), which no Maven registry serves. An ad
 * service is not rebuilt here: this stand-in shows no ad. See README.md, "Stand-ins".
 */
package com.google.ads;

/** What a listener is told about: here only the banner view. */
public interface Ad {
}
