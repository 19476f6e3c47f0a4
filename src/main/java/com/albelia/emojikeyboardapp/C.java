/*
 * Static app-wide values: a mutable online flag plus fixed limits and delays.
 */
package com.albelia.emojikeyboardapp;

public class C {
	public static Boolean online = false;
	public static final int smilesMax = 25;
	public static final int cntFullResync = 3000000;
	public static final long cntSyncDelay = 5000L;
	public static final Integer groupMax = 100;
}
