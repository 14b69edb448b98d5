/*
 * Keeps held inputs as bit flags in one shared static int: press sets and release clears the bit
 * that keyMask picks for a code, and normalizeKey folds alternate codes for one input into a
 * single code.
 */
package unnamed;

// Bitmask for held gameplay keys.
public final class KeyMask {
	/**
	 * Bits 1, 2, 4, 8 and 16 each stand for one code group; 0 means nothing held.
	 */
	public static int pressed = 0;

	// Marks a key as held.
	public static void press(final int keyCode) {
		KeyMask.pressed |= keyMask(keyCode);
	}

	// Clears a held-key flag.
	public static void release(final int keyCode) {
		// Example: pressed is 5 (bits 1 and 4); releasing 52 maps to 4, leaving 1. Unmapped codes
		// give mask 0 and change nothing.
		KeyMask.pressed &= ~keyMask(keyCode);
	}

	// Returns the bitmask for a dpad key.
	private static int keyMask(final int keyCode) {
		switch (keyCode) {
			case -5:
			case 53:
			case 50005: {
				return 16;
			}
			case -4:
			case 54:
			case 50006: {
				return 8;
			}
			case -3:
			case 52:
			case 50004: {
				return 4;
			}
			case -2:
			case 56:
			case 50008: {
				return 2;
			}
			case -1:
			case 50:
			case 50002: {
				return 1;
			}
			default: {
				return 0;
			}
		}
	}

	// Normalizes a key code for input handling.
	public static int normalizeKey(final int keyCode) {
		// Each group of codes returns its negative member (or 48, 49, 51, 55, 57); -7, -6, 35 and
		// 42 pass through, and anything else returns 0.
		switch (keyCode) {
			case -7:
			case -6: {
				return keyCode;
			}
			case -5:
			case 53:
			case 50005: {
				return -5;
			}
			case -4:
			case 54:
			case 50006: {
				return -4;
			}
			case -3:
			case 52:
			case 50004: {
				return -3;
			}
			case -2:
			case 56:
			case 50008: {
				return -2;
			}
			case -1:
			case 50:
			case 50002: {
				return -1;
			}
			case 49:
			case 50001: {
				return 49;
			}
			case 51:
			case 50003: {
				return 51;
			}
			case 55:
			case 50007: {
				return 55;
			}
			case 57:
			case 50009: {
				return 57;
			}
			case 48:
			case 50000: {
				return 48;
			}
			case 35:
			case 42: {
				return keyCode;
			}
			default: {
				return 0;
			}
		}
	}
}
