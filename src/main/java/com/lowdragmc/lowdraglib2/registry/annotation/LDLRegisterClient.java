package com.lowdragmc.lowdraglib2.registry.annotation;

import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers an instance of the annotated class (made with its no-argument constructor) on the client,
 * in the named registry under {@code group:name}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LDLRegisterClient {
    String name();

    String group();

    /** The registry's id, such as {@code ldlib2:ui_scenario}. */
    String registry();

    RegistrationEnvironment environment();
}
