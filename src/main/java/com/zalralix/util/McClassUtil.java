package com.zalralix.util;

import java.lang.StackWalker.StackFrame;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;

public final class McClassUtil {

	private McClassUtil() {
	}

	/**
	 * The classes of the current call stack, innermost first.
	 */
	public static Deque<Class<?>> getClassContext() {
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.map(StackFrame::getDeclaringClass).collect(Collectors.toCollection(ArrayDeque::new)));
	}

	/**
	 * Takes the frames up to and including those of cls off the context and returns the next
	 * class; none when cls is not on it or the stack runs out.
	 */
	public static MiOpt<Class<?>> getCallerOf(final Class<?> cls, final Deque<Class<?>> context) {
		while (!context.isEmpty() && context.peekFirst() != cls) {
			context.pollFirst();
		}
		while (!context.isEmpty() && context.peekFirst() == cls) {
			context.pollFirst();
		}
		return McOpt.<Class<?>>opt(context.peekFirst());
	}
}
