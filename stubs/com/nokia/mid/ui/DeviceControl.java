/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no registry
 * serves. This machine has no vibra motor, so the request is only written to the console.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int frequency, long duration) {
		System.out.println("Vibra: " + duration + " ms at " + frequency);
	}
}
