package com.zalralix.util;

/**
 * A text key. The undefined key stands for a missing value and has no text.
 */
public interface MiKey {

	/**
	 * @return the text, null for the undefined key
	 */
	String asString();

	boolean isDefined();

	boolean isUndefined();

	/**
	 * Appends the other key's text; an undefined part adds nothing.
	 */
	MiKey concat(MiKey other);

	/**
	 * Takes this key as a pattern over name, '*' standing for any run of characters.
	 */
	boolean isLike(String name);

	boolean equalsTS(MiKey other);
}
