package com.norbevia.cm.util.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be used to annotate the CM status fields, as they are to be used by the service
 * in order to acquire the status of the CM. These fields are assumed to be static, that's all. When updating the CMServlet
 * class, ensure that if any of the below status fields are updated, that you also update this class to preserve the 
 * annotation above the new field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CMStatusParameter {
	/**
	 * The name by which the CMParameterName is referred to, 
	 * used in order to specify which CM status field is being annotated.
	 * @return the CMParameterName instance for which the annotated field is being used
	 */
	public CMStatusParameterName name();
}
