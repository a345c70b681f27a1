package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.binding.CamelingUtility;
import com.thoughtworks.twist.core.exception.AccessRestrictedException;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.exception.OverloadedMethodsException;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves fixture classes, fields and methods by reflection at run time, by the rules that the
 * editor's resolver applies to the project's sources: a name is tried as a simple name among the
 * public classes of the project's class folders (exactly one that is not excluded must match),
 * then as a fully qualified name; inner classes ("$") are never resolved and a primitive name
 * stands for its wrapper class. A method must be the one public method declared by the class with
 * that name and number of parameters.
 */
public class JavaReflectionElementResolver implements ElementResolver<AnnotatedElement> {

	/**
	 * "void" maps to Void, so a void return type also resolves to a class.
	 */
	public static final Map<String, Class<?>> primitiveToWrapper;
	static {
		Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put("boolean", Boolean.class);
		map.put("byte", Byte.class);
		map.put("char", Character.class);
		map.put("short", Short.class);
		map.put("int", Integer.class);
		map.put("long", Long.class);
		map.put("float", Float.class);
		map.put("double", Double.class);
		map.put("void", Void.class);
		primitiveToWrapper = Collections.unmodifiableMap(map);
	}

	private final ClassLoader classLoader;
	private final DefaultPackageFilter filter;
	private final Map<String, List<String>> simpleNameToClassNames = new HashMap<String, List<String>>();

	/**
	 * @param classFolders the folders that the project's sources are compiled into; their classes
	 *            are the ones found by simple name
	 * @param filter the classes left out (twist-exclude-classes.properties)
	 */
	public JavaReflectionElementResolver(ClassLoader classLoader, File[] classFolders, DefaultPackageFilter filter) {
		this.classLoader = classLoader;
		this.filter = filter;
		// The map is filled once, here; classes added to these folders later are not found by
		// simple name.
		for (File folder : classFolders) {
			collectClassNames(folder, "");
		}
	}

	private void collectClassNames(File folder, String packagePrefix) {
		File[] files = folder.listFiles();
		// listFiles gives null for a folder that is missing or is not a directory, and that folder
		// is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				// The package comes from the path: folder/com/x/A.class gives "com.x.A" under the
				// simple name "A".
				collectClassNames(file, packagePrefix + name + ".");
			} else if (name.endsWith(".class") && !name.contains("$")) {
				String simpleName = name.substring(0, name.length() - ".class".length());
				if (!simpleNameToClassNames.containsKey(simpleName)) {
					simpleNameToClassNames.put(simpleName, new ArrayList<String>());
				}
				// Several packages can share a simple name; resolveClassFromSimpleName decides
				// between them.
				simpleNameToClassNames.get(simpleName).add(packagePrefix + simpleName);
			}
		}
	}

	public Class<?> resolveClass(String name) {
		try {
			return resolveClassFromSimpleName(name);
		} catch (RuntimeException e) {
			return resolveClassInternal(name);
		}
	}

	private Class<?> resolveClassFromSimpleName(String simpleName) {
		List<Class<?>> matches = new ArrayList<Class<?>>();
		List<String> classNames = simpleNameToClassNames.get(simpleName);
		for (String className : classNames == null ? Collections.<String> emptyList() : classNames) {
			// The filter is applied before loading, so excluded classes are never loaded and never
			// count as a match.
			if (filter.shouldKeep(className)) {
				Class<?> aClass = load(className);
				// Classes that are not public are ignored, so one public class and one private
				// class of the same name still resolve.
				if (Modifier.isPublic(aClass.getModifiers())) {
					matches.add(aClass);
				}
			}
		}
		if (matches.isEmpty()) {
			throw ElementResolutionException.coundNotFindType(simpleName);
		}
		if (matches.size() > 1) {
			throw ElementResolutionException.foundMultipleMatches(simpleName);
		}
		return matches.get(0);
	}

	private Class<?> resolveClassInternal(String name) {
		// "$" is rejected before the primitive check, so a qualified inner class name is never
		// loaded.
		if (name.contains("$")) {
			throw new ElementResolutionException("class", name);
		}
		if (primitiveToWrapper.containsKey(name)) {
			// A primitive name gives its wrapper class, e.g. "int" gives Integer.class; the filter
			// is not consulted.
			return primitiveToWrapper.get(name);
		}
		if (!filter.shouldKeep(name)) {
			throw new ElementResolutionException("class", name);
		}
		return load(name);
	}

	private Class<?> load(String className) {
		try {
			// initialize is false, so resolving a class does not run its static initializers.
			return Class.forName(className, false, classLoader);
		} catch (ClassNotFoundException e) {
			throw new ElementResolutionException("class", className);
		} catch (LinkageError e) {
			// A class whose dependencies cannot be linked counts as not found, not as an error.
			throw new ElementResolutionException("class", className);
		}
	}

	/**
	 * Null when the class cannot be resolved; throws when it has no such public field.
	 */
	public Field resolveField(String aClass, String name) {
		Class<?> type;
		try {
			type = resolveClass(aClass);
		} catch (ElementResolutionException e) {
			return null;
		}
		// Only fields declared by the class itself are searched, not inherited ones.
		for (Field field : type.getDeclaredFields()) {
			if (field.getName().equals(name) && Modifier.isPublic(field.getModifiers())) {
				return field;
			}
		}
		throw new ElementResolutionException("field", aClass, CamelingUtility.uncamel(name));
	}

	/**
	 * Null when the class cannot be resolved. Throws OverloadedMethodsException when several public
	 * methods match, AccessRestrictedException when only non-public ones do and
	 * ElementResolutionException when none does.
	 */
	public Method resolveMethod(String aClass, String name, int numberOfParameters) {
		Class<?> type;
		try {
			type = resolveClass(aClass);
		} catch (ElementResolutionException e) {
			return null;
		}
		List<Method> methods = new ArrayList<Method>();
		List<Method> publicMethods = new ArrayList<Method>();
		// Only methods the class declares itself count; inherited methods never match.
		for (Method method : declaredMethods(type)) {
			if (method.getName().equals(name) && method.getParameterTypes().length == numberOfParameters) {
				methods.add(method);
				if (Modifier.isPublic(method.getModifiers())) {
					publicMethods.add(method);
				}
			}
		}
		// The order of the checks gives the exception: one public match wins, then ambiguity, then
		// only non-public matches, then none.
		if (publicMethods.size() == 1) {
			return publicMethods.get(0);
		}
		if (publicMethods.size() > 1) {
			throw new OverloadedMethodsException("method", type.getName(), CamelingUtility.uncamel(name));
		}
		if (!methods.isEmpty()) {
			throw new AccessRestrictedException("method", type.getName(), CamelingUtility.uncamel(name));
		}
		throw new ElementResolutionException("method", type.getName(), CamelingUtility.uncamel(name));
	}

	public List<MemberReference> membersOf(String aClass, Language language) {
		List<MemberReference> result = new ArrayList<MemberReference>();
		Class<?> type;
		try {
			type = resolveClass(aClass);
		} catch (ElementResolutionException e) {
			return result;
		}
		ClassReference classReference = new ClassReference(type.getName());
		for (Field field : type.getDeclaredFields()) {
			// Synthetic fields are left out, e.g. the reference that an inner class holds to its
			// enclosing instance.
			if (Modifier.isPublic(field.getModifiers()) && !field.isSynthetic()) {
				result.add(new FieldReference(classReference, field.getName(), FieldReference.PropertyType.FIELD, language));
			}
		}
		for (Method method : declaredMethods(type)) {
			if (!Modifier.isPublic(method.getModifiers())) {
				continue;
			}
			String name = method.getName();
			// Setters are checked before getters, so a one-parameter void "isX" method becomes a
			// setter only if it also starts with "set", which it cannot; it is a getter.
			if (isSetter(method)) {
				String withoutSetter = name.substring("set".length());
				// A method named just "set" gives an empty property name and is left out.
				if (!withoutSetter.equals("")) {
					withoutSetter = withoutSetter.substring(0, 1).toLowerCase() + withoutSetter.substring(1);
					result.add(new FieldReference(classReference, withoutSetter, FieldReference.PropertyType.FIELD_OR_SETTER, language));
				}
			} else if (isGetter(method)) {
				// "has" is as long as "get", so "hasItems" gives "Items", and "isReady" gives
				// "Ready".
				String withoutGetter = name.substring(name.startsWith("is") ? "is".length() : "get".length());
				result.add(new FieldReference(classReference, withoutGetter, FieldReference.PropertyType.FIELD_OR_GETTER, language));
			} else {
				String[] parameterNames = new String[method.getParameterTypes().length];
				for (int i = 0; i < parameterNames.length; i++) {
					// Reflection gives no source names here; "arg0", "arg1"... only carry the
					// count that resolve uses.
					parameterNames[i] = "arg" + i;
				}
				result.add(new MethodReference(classReference, name, parameterNames, language));
			}
		}
		return result;
	}

	public List<String> membersOfTable(String aClass, Language language) {
		List<String> members = new ArrayList<String>();
		for (MemberReference reference : membersOf(aClass, language)) {
			if (!reference.isValidTableBindingMember(this)) {
				continue;
			}
			// Method columns are assertions and take "?", e.g. "total" gives "total?".
			members.add(reference instanceof MethodReference ? reference.getName() + "?" : reference.getName());
		}
		return members;
	}

	public List<ClassReference> parameterTypesOfMethod(String aClass, String name, int numberOfParameters) {
		Method method = resolveMethod(aClass, name, numberOfParameters);
		if (method == null) {
			return null;
		}
		List<ClassReference> references = new ArrayList<ClassReference>();
		Class<?>[] types = method.getParameterTypes();
		Type[] genericTypes = method.getGenericParameterTypes();
		for (int i = 0; i < types.length; i++) {
			// If the generic types do not match the erased types one to one, the erased type is
			// used and no type arguments are recorded.
			references.add(classReference(types[i], genericTypes.length == types.length ? genericTypes[i] : types[i]));
		}
		return references;
	}

	public ClassReference returnTypeOfMethod(String aClass, String name, int numberOfParameters) {
		Method method = resolveMethod(aClass, name, numberOfParameters);
		if (method == null) {
			return null;
		}
		return classReference(method.getReturnType(), method.getGenericReturnType());
	}

	/**
	 * The erased element type (arrays stripped), with the simple names of its type arguments.
	 */
	private static ClassReference classReference(Class<?> type, Type genericType) {
		// Arrays are reduced to their element type: String[][] gives java.lang.String.
		while (type.isArray()) {
			type = type.getComponentType();
		}
		List<String> typeArguments = new ArrayList<String>();
		if (genericType instanceof ParameterizedType) {
			for (Type argument : ((ParameterizedType) genericType).getActualTypeArguments()) {
				// A class argument gives its simple name; any other argument gives its type name,
				// cut after its last dot, e.g. a type variable T stays "T".
				String argumentName = argument instanceof Class ? ((Class<?>) argument).getSimpleName() : argument.getTypeName();
				typeArguments.add(argumentName.substring(argumentName.lastIndexOf('.') + 1));
			}
		}
		// getCanonicalName is null for local and anonymous classes, which then use the binary
		// name.
		String name = type.getCanonicalName() == null ? type.getName() : type.getCanonicalName();
		return new ClassReference(name, typeArguments.toArray(new String[0]));
	}

	/**
	 * The methods the class declares, without those the compiler adds.
	 */
	private static List<Method> declaredMethods(Class<?> type) {
		List<Method> methods = new ArrayList<Method>();
		for (Method method : type.getDeclaredMethods()) {
			// Bridge and synthetic methods are skipped so that an overridden generic method does
			// not count as two matches.
			if (!method.isSynthetic() && !method.isBridge()) {
				methods.add(method);
			}
		}
		return methods;
	}

	/**
	 * Any method starting with "is" is a getter; "get" methods only without parameters, "has"
	 * methods only if they return a value.
	 */
	private static boolean isGetter(Method method) {
		String name = method.getName();
		// "is" methods count as getters whatever their parameters or return type are.
		return (method.getParameterTypes().length == 0 && name.startsWith("get")) || name.startsWith("is")
				|| (name.startsWith("has") && method.getReturnType() != void.class);
	}

	private static boolean isSetter(Method method) {
		return method.getParameterTypes().length == 1 && method.getName().startsWith("set") && method.getReturnType() == void.class;
	}
}
