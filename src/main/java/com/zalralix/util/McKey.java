/*
 * Immutable text key whose null text marks the one shared undefined key; equality and hashing go
 * by the text alone, so a key equals any MiKey reporting the same text.
 */
package com.zalralix.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class McKey implements MiKey {

	private static final MiKey UNDEFINED = new McKey(null);

	private final String text;

	private McKey(final String text) {
		this.text = text;
	}

	/**
	 * A null text gives the undefined key.
	 */
	public static MiKey key(final String text) {
		return text == null ? UNDEFINED : new McKey(text);
	}

	public static MiKey undefined() {
		return UNDEFINED;
	}

	@Override
	public String asString() {
		return this.text;
	}

	@Override
	public boolean isDefined() {
		return this.text != null;
	}

	@Override
	public boolean isUndefined() {
		return this.text == null;
	}

	@Override
	public MiKey concat(final MiKey other) {
		if (other.isUndefined()) {
			return this;
		}
		// With both defined the texts join, key("ab") and key("c") giving "abc"; an undefined
		// receiver just takes the other's text.
		return key(isUndefined() ? other.asString() : this.text + other.asString());
	}

	@Override
	public boolean isLike(final String name) {
		if (this.text == null || name == null) {
			return false;
		}
		// The limit -1 keeps empty pieces, so a trailing '*' still adds .*; each piece is quoted,
		// so "s*" matches all of "shape" and "star" but not "circle", since matches needs the
		// whole name.
		final String regex = Arrays.stream(this.text.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
		return name.matches(regex);
	}

	@Override
	public boolean equalsTS(final MiKey other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiKey && Objects.equals(this.text, ((MiKey) obj).asString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.text);
	}

	@Override
	public String toString() {
		return String.valueOf(this.text);
	}
}
