// Stand-in for the AIR runtime's Java API (no registry serves it): a value passed to or from
// ActionScript.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	/**
	 * Ints and booleans convert; AIR throws.
	 */
	public String getAsString() {
		return value == null ? null : value.toString();
	}
}
