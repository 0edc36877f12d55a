/*
 * Holds one public static ActivityMadarek reference, downloadFile, that any class can read or set.
 */
package com.cysatro.on_sho.download;

import com.cysatro.on_sho.ActivityMadarek;

public class ProgressActivity {
	public static ActivityMadarek downloadFile ;
}
