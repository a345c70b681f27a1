package com.thoughtworks.twist.core.reference;

import java.util.Arrays;

/**
 * A class by name, with the simple names of its type arguments when it is generic (the parameter
 * type List&lt;String&gt; gives "java.util.List" and {"String"}).
 */
public class ClassReference extends Reference {

	/**
	 * The class of a step that no workflow fixture implements.
	 */
	public static final ClassReference NONE = new ClassReference("");

	/**
	 * The array is not copied; changing the caller's array changes equals and hashCode.
	 */
	private final String[] typeArguments;

	public ClassReference(String name) {
		this(name, new String[0]);
	}

	public ClassReference(String name, String[] typeArguments) {
		super(name);
		this.typeArguments = typeArguments;
	}

	@Override
	public <T> T resolve(ElementResolver<T> resolver) {
		return resolver.resolveClass(getName());
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is safe because super.equals has already checked that obj has exactly this
		// class.
		return super.equals(obj) && Arrays.equals(typeArguments, ((ClassReference) obj).typeArguments);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal references have equal hashes.
		return super.hashCode() * 31 + Arrays.hashCode(typeArguments);
	}

	/**
	 * The name without its package, with the type arguments: "java.util.List" with {"String"}
	 * gives "List&lt;String&gt;".
	 */
	public String toSimpleName() {
		// For a name without a dot, lastIndexOf gives -1 and the whole name is kept.
		String simpleName = getName().substring(getName().lastIndexOf('.') + 1);
		if (typeArguments.length == 0) {
			return simpleName;
		}
		return simpleName + "<" + String.join(", ", typeArguments) + ">";
	}
}
