/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * This machine has no speaker: play only writes the request to the console, so a sound is never
 * left playing and getState always answers stopped (1; 0 would be playing).
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private final byte[] data;
	private int gain;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public int getState() {
		return 1;
	}

	public void play(int loop) {
		System.out.println("Sound: " + data.length + " tone bytes, gain " + gain + ", " + loop + " time(s)");
	}
}
