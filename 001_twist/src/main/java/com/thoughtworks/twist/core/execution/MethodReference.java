package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;

import java.util.List;

/**
 * The method a step binds to: the step's method name, the class of the fixture that implements
 * it (ClassReference.NONE when none does) and the step's parameters, whose number is the method's
 * arity.
 */
public class MethodReference extends Reference {
	public final ClassReference classReference;
	private final Parameter[] parameters;

	public MethodReference(String methodName, ClassReference classReference, Parameter[] parameters) {
		super(methodName);
		this.classReference = classReference;
		this.parameters = parameters;
	}

	/**
	 * The method; throws when its class or the method cannot be resolved (resolvers give null for
	 * a method of a class they cannot find).
	 */
	@Override
	public <T> T resolve(ElementResolver<T> resolver) {
		// Checked first, because ClassReference.NONE has no class name to hand to the resolver.
		if (isNotImplemented()) {
			throw new ElementResolutionException("method", getName());
		}
		T method = resolver.resolveMethod(classReference.getName(), getName(), parameters.length);
		// A null here means the class itself was not found, so the error names the class rather
		// than the method.
		if (method == null) {
			throw new ElementResolutionException("class", classReference.getName());
		}
		return method;
	}

	/**
	 * No fixture of the step implements it, so there is no class to look in.
	 */
	public boolean isNotImplemented() {
		return classReference == ClassReference.NONE;
	}

	/**
	 * The number of parameters the method takes.
	 */
	public int parameterCount() {
		return parameters.length;
	}

	/**
	 * Steps bind to the same method when they have its name, its class and its number of
	 * parameters, whatever values they pass.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && classReference.equals(((MethodReference) obj).classReference)
				&& parameters.length == ((MethodReference) obj).parameters.length;
	}

	@Override
	public int hashCode() {
		// Hashes the same three parts that equals compares, so equal references hash alike;
		// parameter values are left out of both.
		return (super.hashCode() * 31 + classReference.hashCode()) * 31 + parameters.length;
	}

	public boolean hasMatchingParameter(String value) {
		return indexOf(value) >= 0;
	}

	/**
	 * The declared type of the method parameter that takes the step parameter with this value;
	 * null when the method cannot be resolved or no parameter has the value.
	 */
	public ParameterDeclaration getParameterType(String value, Language language, ElementResolver<?> resolver) {
		int index = indexOf(value);
		List<ClassReference> types = parameterTypes(resolver);
		// Checked only after both lookups. The types are null when the method is not implemented
		// or cannot be resolved.
		if (index < 0 || types == null) {
			return null;
		}
		// The step's parameters and the method's line up by position, since their counts are
		// equal.
		ClassReference type = types.get(index);
		return new ParameterDeclaration(type.getName(), language.toFieldName(type.toSimpleName()));
	}

	/**
	 * A call of this method for the body of a method that a new step binds to, e.g.
	 * "enterUserName(string1, 42);". A parameter whose value is a parameter of the new step is
	 * passed on by the name declared for it; any other value is written as a literal, quoted
	 * unless the method takes a primitive there.
	 * 
	 * @param parametersInNewStep the values of the new step's parameters, in order
	 * @param declarations the new method's parameters, in the same order
	 */
	public String asACallReplacingParameters(List<String> parametersInNewStep, ParameterDeclaration[] declarations,
			ElementResolver<?> resolver, Language language) {
		List<ClassReference> types = parameterTypes(resolver);
		StringBuilder call = new StringBuilder(getName()).append("(");
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				call.append(", ");
			}
			String value = parameters[i].value();
			// When two parameters of the new step have the same value, the first one's declared
			// name is used.
			int index = parametersInNewStep.indexOf(value);
			if (index >= 0) {
				call.append(declarations[index].fieldName());
			} else if (types != null && types.get(i).getName().indexOf('.') < 0 && !types.get(i).getName().equals("String")) {
				call.append(value);
			} else {
				// Backslashes are escaped before quotes; the other order would double the
				// backslash added for a quote. E.g. a"b becomes "a\"b".
				call.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
		}
		return call.append(");").toString();
	}

	private List<ClassReference> parameterTypes(ElementResolver<?> resolver) {
		if (isNotImplemented()) {
			return null;
		}
		try {
			return resolver.parameterTypesOfMethod(classReference.getName(), getName(), parameters.length);
		} catch (ElementResolutionException e) {
			return null;
		}
	}

	private int indexOf(String value) {
		// When values repeat, the first parameter with the value wins.
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i].value().equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
