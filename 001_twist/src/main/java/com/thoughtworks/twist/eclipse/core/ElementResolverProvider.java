/*
 * A type with one method that supplies an ElementResolver to callers.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.core.reference.ElementResolver;

public interface ElementResolverProvider {
	ElementResolver getElementResolver();
}
