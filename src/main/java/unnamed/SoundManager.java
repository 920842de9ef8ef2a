/*
 * Wraps two tone-format sounds and the vibrator behind global on/off switches that are static, so
 * turning them off affects every board's instance.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager {
	/**
	 * Tone data passed straight to the sound constructor; the bytes are used as they are.
	 */
	public byte melodyData[] = {
		(byte)0x02, (byte)0x4A, (byte)0x3A, (byte)0x40, (byte)0x04, (byte)0x00, (byte)0x37,
		(byte)0x1C, (byte)0x83, (byte)0x95, (byte)0x49, (byte)0x5A, (byte)0xA0, (byte)0xCD,
		(byte)0x52, (byte)0x4A, (byte)0xA8, (byte)0x2D, (byte)0x53, (byte)0x55, (byte)0x49,
		(byte)0x3A, (byte)0x16, (byte)0xA1, (byte)0x0A, (byte)0x10, (byte)0xA1, (byte)0x8A,
		(byte)0x10, (byte)0xA1, (byte)0x0A, (byte)0x19, (byte)0xA1, (byte)0x0A, (byte)0x10, 
		(byte)0xA1, (byte)0x8A, (byte)0x10, (byte)0xA1, (byte)0x0A, (byte)0x16, (byte)0xA0,
		(byte)0x00
	};
	
	public byte clickData[] = {
		(byte)0x02, (byte)0x4A, (byte)0x3A, (byte)0x40, (byte)0x04, (byte)0x00, (byte)0x09, (byte)0x1C,
		(byte)0x82, (byte)0x35, (byte)0x2B, (byte)0x50, (byte)0x00
	};
	
	private static boolean vibrationOn = true;
	private static boolean soundOn = true;
	
	private Sound fallSound;
	private Sound matchSound;
	
	public SoundManager() {
		fallSound = new Sound(clickData, Sound.FORMAT_TONE);
		matchSound = new Sound(melodyData, Sound.FORMAT_TONE);
		
		// 255 is the largest gain the sound constructor is given here, so both sounds play at full
		// volume.
		fallSound.setGain(255);
		matchSound.setGain(255);
	}
	
	public static void vibrate(int frequency, long duration) {
		if (vibrationOn)
			try {
				// A device that refuses vibration throws IllegalStateException, which is ignored
				// so play goes on.
				DeviceControl.startVibra(frequency, duration);
			} catch (IllegalStateException e) {}
	}
	
	public void playFallSound() {
		// The fall sound plays only when the match sound's state is not 0.
		if (soundOn && matchSound.getState() != 0)
			fallSound.play(1);
	}
	
	public void playMatchSound() {
		if (soundOn)
			matchSound.play(1);
	}
	
	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean soundOn) {
		SoundManager.soundOn = soundOn;
	}

	public static boolean isVibrationOn() {
		return vibrationOn;
	}

	public static void setVibrationOn(boolean vibrationOn) {
		SoundManager.vibrationOn = vibrationOn;
	}
}
