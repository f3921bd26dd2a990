package com.zalralix.util.eclipse;

import com.zalralix.util.MiKey;

/**
 * The id of a plug-in or of a contribution; its text may be null.
 */
public interface MiPluginId {

	String asString();

	MiKey asKey();

	boolean equalsTS(MiPluginId other);
}
