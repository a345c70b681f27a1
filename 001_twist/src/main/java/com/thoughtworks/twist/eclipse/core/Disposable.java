/*
 * A type with one method, dispose, for objects that are torn down explicitly.
 */
package com.thoughtworks.twist.eclipse.core;

public interface Disposable {
	void dispose();
}
