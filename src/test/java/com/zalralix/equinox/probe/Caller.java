package com.zalralix.equinox.probe;

import com.zalralix.equinox.McBundleClassUtil;

import java.util.function.Supplier;

/**
 * Loaded through the bundle of target/test-classes: asks, through another class of that bundle,
 * for the first caller outside it.
 */
public class Caller implements Supplier<Object> {

	@Override
	public Object get() {
		return Inner.callerOfBundle();
	}

	static final class Inner {
		static Object callerOfBundle() {
			return McBundleClassUtil.getCallerOfBundle(Inner.class);
		}
	}
}
