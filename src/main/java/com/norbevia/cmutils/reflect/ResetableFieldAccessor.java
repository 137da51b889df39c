/*
 * Snapshots the field's value when constructed; reset writes that snapshot back, undoing any later
 * set calls.
 */
package com.norbevia.cmutils.reflect;

public class ResetableFieldAccessor<E> extends FieldAccessor<E> {
	private E originalValue;
	
	public ResetableFieldAccessor(Class<?> c, Object target, String fieldName) {
		super(c, target, fieldName);
		
		originalValue = get();
	}

	public ResetableFieldAccessor(Object target, String fieldName) {
		super(target, fieldName);
		
		originalValue = get();
	}
	
	public void reset() {
		set(originalValue);
	}
}
