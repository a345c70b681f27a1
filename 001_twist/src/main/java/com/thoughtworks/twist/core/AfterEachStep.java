package com.thoughtworks.twist.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of the scenario hooks class (ScenarioExecutionHooks) that runs after each step
 * of a scenario, whether the step passed or not.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterEachStep {
}
