package com.brisarix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***********************************************************************************************************
 * Target tells: Where you can use the annotation (method, class, etc.).
 * Retention tells: For how long the annotation will be stored.
 * Documented tells: Will the annotation be included in the JavaDocs.
 * Inherited tells: Will the annotation be available in a subclass
 * RetentionPolicy has 3 types
 * SOURCE: Annotations are discarded by the java compiler between the source and the compiled class code.
 * CLASS: Annotations are stored in the compiled class files by the compiler. Through, might get discarded by 
 * the JVM at runtime, thereby making them not accessible.
 * RUNTIME: Annotations are stored in the compiled class files, but also retained by the JVM at runtime.
 **********************************************************************************************************/
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })   
public @interface JiraMetaData {
	// An empty member means fillData uses the jira.* property of the same role instead. The
	// annotation is read by reflection while tests run, so it needs RUNTIME retention.
	String projectName() default "";
	String assignee() default "";
	String issueType() default "";
	String priority() default "";
	String summary() default "";
	String description() default "";
}
