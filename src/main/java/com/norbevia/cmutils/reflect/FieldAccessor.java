/*
 * Gives typed read and write access to one named field, public or not, of an object or class via
 * reflection. The constructor finds the field by walking up the class hierarchy and makes it
 * accessible once, so get and set only wrap reflection failures in RuntimeException.
 */
package com.norbevia.cmutils.reflect;

import java.lang.reflect.Field;

public class FieldAccessor<E> {
	private final Field f;
	private final Object target;
	
	/** Locates the field 'fieldName' in the class 'target' or in the class of the object 'target'.
	 *  Searches any superclasses and makes the field accessible.
	 **/
		
	public FieldAccessor( Object target, String fieldName ) {
		// When target is a Class, that class is searched and the Class object itself is the
		// target, which suits static fields.
		this( (target instanceof Class) ? (Class<?>) target : target.getClass(), target, fieldName );
	}
	public FieldAccessor( Class<?> c, Object target, String fieldName ) {
		this.target = target;
		
		try {
			f = findField(c,fieldName);
			
			if(f==null)
				throw new RuntimeException("Could not find field: "+fieldName );
			
			f.setAccessible(true);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		}
	}
	
	private Field findField( Class<?> c, String fieldName ) {
		Field field = null;
		
		while( field == null && !c.equals(Object.class) ) {
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		
		return field;
	}

	@SuppressWarnings("unchecked")
	public E get() {
		try {
			return (E) f.get(target);
		} catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}
	
	public void set( E value ) {
		try {
			f.set(target,value);
		} catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}
}
