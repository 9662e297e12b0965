/*
 * Static switches readable from any class; each flag starts false and the rate starts at zero.
 */
package com.almebex;

public class ConfigFlags {
	public static boolean uiControlerInformsWhatItKnowsAboutSound = false;
	public static double howOftenLogNotifyRate = 0.0;
	public static boolean shouldLogAnalyzisTooSlow = false;
	public static boolean menuKeyCausesAudioDataDump = false;
}
