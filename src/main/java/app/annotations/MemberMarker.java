package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tasks.TimeoutTask;

import meta.ApplicableTo;

/** Marker annotation for fields, methods and parameters, kept at runtime. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@TimeoutTask
@ApplicableTo({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface MemberMarker {}
