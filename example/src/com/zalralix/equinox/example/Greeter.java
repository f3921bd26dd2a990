package com.zalralix.equinox.example;

/**
 * The type of the example's extension point; its classes are contributed in plugin.xml.
 */
public interface Greeter {

	String greet(String name);

	class English implements Greeter {
		@Override
		public String greet(final String name) {
			return "Hello, " + name;
		}
	}

	class French implements Greeter {
		@Override
		public String greet(final String name) {
			return "Bonjour, " + name;
		}
	}

	class Pirate implements Greeter {
		@Override
		public String greet(final String name) {
			return "Ahoy, " + name;
		}
	}
}
