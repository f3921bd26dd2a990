/*
 * Immutable id of a plug-in or contribution whose text may be null; equality and hashing follow
 * the text, so ids built separately from the same string match in sets and lookups.
 */
package com.zalralix.util.eclipse;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.util.Objects;

public final class McPluginId implements MiPluginId {

	private final String id;

	private McPluginId(final String id) {
		this.id = id;
	}

	/**
	 * A null id stands for a contribution without an "id" attribute.
	 */
	public static MiPluginId create(final String id) {
		return new McPluginId(id);
	}

	@Override
	public String asString() {
		return this.id;
	}

	@Override
	public MiKey asKey() {
		// A null id becomes the undefined key.
		return McKey.key(this.id);
	}

	@Override
	public boolean equalsTS(final MiPluginId other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiPluginId && Objects.equals(this.id, ((MiPluginId) obj).asString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.id);
	}

	@Override
	public String toString() {
		return String.valueOf(this.id);
	}
}
