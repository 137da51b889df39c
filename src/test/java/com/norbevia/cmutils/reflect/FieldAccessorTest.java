/*
 * Checks that FieldAccessor reaches a private field on an object, including one declared in a
 * superclass, and a static field through its class. It also checks that ResetableFieldAccessor
 * puts back the value a field held before its first set, and that a missing field or a value of
 * the wrong type raises a RuntimeException.
 */
package com.norbevia.cmutils.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldAccessorTest {

	static class Base {
		/**
		 * The field is declared in Base but looked up from a Child instance, so the lookup has to
		 * reach the superclass.
		 */
		private int secret = 1;
	}

	static class Child extends Base {
		private String name = "first";
		private static String shared = "shared";
	}

	@Test
	public void getsAndSetsPrivateInheritedAndStaticFields() {
		Child child = new Child();
		FieldAccessor<Integer> secret = new FieldAccessor<Integer>(child, "secret");
		assertEquals(Integer.valueOf(1), secret.get());
		secret.set(5);
		// The cast is needed because a private field of Base is not a member of Child.
		assertEquals(5, ((Base) child).secret);
		assertEquals(Integer.valueOf(5), new FieldAccessor<Integer>(Base.class, child, "secret").get());

		FieldAccessor<String> shared = new FieldAccessor<String>(Child.class, "shared");
		shared.set("changed");
		assertEquals("changed", Child.shared);
		// Puts the static field back so other tests see its starting value.
		shared.set("shared");
	}

	@Test
	public void resetRestoresTheFirstValue() {
		Child child = new Child();
		ResetableFieldAccessor<String> name = new ResetableFieldAccessor<String>(child, "name");
		name.set("second");
		// After two sets, reset restores "first", the value from before the first set, not the one
		// from before the last.
		name.set("third");
		assertEquals("third", child.name);
		name.reset();
		assertEquals("first", child.name);

		// For a static field, the class is given and the object is null.
		ResetableFieldAccessor<String> shared = new ResetableFieldAccessor<String>(Child.class, null, "shared");
		shared.set("changed");
		shared.reset();
		assertEquals("shared", Child.shared);
	}

	@Test
	public void missingFieldOrWrongValueIsRefused() {
		try {
			new FieldAccessor<Object>(new Child(), "nothing");
			throw new AssertionError("found a missing field");
		} catch (RuntimeException expected) {
			assertEquals("Could not find field: nothing", expected.getMessage());
		}
		FieldAccessor<Object> secret = new FieldAccessor<Object>(new Child(), "secret");
		try {
			// Putting a String into an int field fails with an unchecked exception.
			secret.set("not an int");
			throw new AssertionError("set a String into an int");
		} catch (RuntimeException expected) {
		}
	}
}
