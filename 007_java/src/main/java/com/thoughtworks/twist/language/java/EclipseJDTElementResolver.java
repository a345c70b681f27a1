/*
 * Resolves user-typed names into JDT types, fields and methods of one Java project, and lists a
 * class's public members as field, property and method references. Class lookup first searches the
 * project's sources for a unique public type by simple name, then falls back to treating the name
 * as given; an uncached lookup on either path ends in resolveClassInternal, which applies
 * exclusion and classpath checks. Three static caches, keyed by project name, are shared by every
 * instance: found types, qualified signatures and simple-name results. init must run first, since
 * it sets the project and registers the listener whose elementChanged call clears only the
 * simple-name cache.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.core.binding.CamelingUtility;
import com.thoughtworks.twist.core.exception.AccessRestrictedException;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.exception.OverloadedMethodsException;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.FieldReference;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.reference.MemberReference;
import com.thoughtworks.twist.core.reference.MethodReference;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameRequestor;

public final class EclipseJDTElementResolver implements EclipseElementResolver<IJavaElement, IType, IMethod> {

    /**
     * resolveClassInternal rejects uncached names containing this symbol before any JDT lookup.
     */
    private static final String INNER_CLASS_SEPARATION_SYMBOL = "$";

    // key: project name + (".") + class name
    private static Map<String, IType> typeCache = new HashMap<String, IType>();

    // key: project name + (".") + qualified type + (".") + signature
    // value: qualified signature
    private static Map<String, String> signatureCache = new HashMap<String, String>();

    // key: (project name) + (".") + simple name
    // value: IType
    private static Map<String, IType> simpleNameToIType = new HashMap<String, IType>();

    /**
     * Set by init and null until then; every lookup, cache key and exclusion check goes through
     * it.
     */
    private IJavaProject project;

    /**
     * Because the map is static, this drops simple-name results of every project, not only this
     * one.
     */
    public void flushSimpleNameCache() {
        simpleNameToIType.clear();
    }

    public void init(IProject project) {
        this.project = JavaCore.create(project);
        JavaCore.addElementChangedListener(this);
    }

    // Tries the name as a simple name first, then as given
    public IType resolveClass(String name) {
        try {
            // Any RuntimeException from the simple-name search, such as no match or several
            // matches, sends the name to the lookup by the name as given; an error thrown there
            // reaches the caller.
            return resolveClassFromSimpleName(name);
        } catch (RuntimeException e) {
            return resolveClassInternal(name);
        }
    }

    private IType resolveClassInternal(String name) {
        // The key uses the name as passed in, so a primitive such as "int" is cached under that
        // name even though its wrapper is what gets looked up below.
        String key = project.getElementName() + "." + name;
        // Drop stale cache entries
        if (typeCache.containsKey(key)) {
            // A cached type is reused only while it still exists and is on the project classpath;
            // otherwise the entry is removed and the lookup runs again.
            IType type = typeCache.get(key);
            if (type.exists() && project.isOnClasspath(type)) {
                return type;
            } else {
                typeCache.remove(key);
            }
        }
        // Names with '$' are refused here, so nested types are not resolved by this method.
        if (isInnerClass(name)) {
            throw new ElementResolutionException("class", name);
        }
        try {
            IType type;
            if (!isPrimitiveType(name)) {
                type = project.findType(name, new NullProgressMonitor());
                // Classes excluded in the project's Twist properties are refused even when found;
                // this check is made only for non-primitive names.
                if (type != null && isExcluded(type.getFullyQualifiedName())) {
                    throw new ElementResolutionException("class", name);
                }
            } else {
                // A primitive name is replaced by the name of the Class that primitiveToWrapper
                // maps it to, and that class is looked up instead.
                name = ((Class<?>) JavaReflectionElementResolver.primitiveToWrapper.get(name)).getName();
                type = project.findType(name, new NullProgressMonitor());
            }
            // findType may return null, and a type off the classpath is refused too; both throw
            // with the name as it now stands.
            if (type == null || !project.isOnClasspath(type)) {
                throw new ElementResolutionException("class", name);
            }
            cacheIType(key, type);
            return type;
        } catch (JavaModelException e) {
            // JavaModelException is wrapped unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    // Removes entries whose types no longer exist before caching the new one
    private IType cacheIType(String key, IType innerClassType) {
        Iterator<Map.Entry<String, IType>> i = typeCache.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, IType> entry = i.next();
            if (!entry.getValue().exists()) {
                i.remove();
            }
        }
        return typeCache.put(key, innerClassType);
    }

    /**
     * The interface check runs only after the result is cached, so a type that fails the check is
     * still cached; a cached type is checked again on every call that names interfaces.
     */
    public IType resolveClassFromSimpleName(String name, String... interfaces) {
        try {
            // A hit here skips the source search and resolveClassInternal's exists and classpath
            // checks, and lasts until flushSimpleNameCache runs.
            String key = project.getElementName() + "." + name;
            if (simpleNameToIType.containsKey(key)) {
                IType cachedClass = simpleNameToIType.get(key);
                if (interfaces.length > 0) {
                    checkIfTypeImplementsGivenInterfaces(name, cachedClass, interfaces);
                }
                return cachedClass;
            }
            // Names go into a set, so a type reported twice counts once; excluded classes are
            // dropped before counting.
            Set<String> fullyQualifiedNames = new HashSet<String>();
            for (String fullyQualifiedClassName : getMatchingTypesFromProjectSources(name)) {
                if (!isExcluded(fullyQualifiedClassName)) {
                    fullyQualifiedNames.add(fullyQualifiedClassName);
                }
            }
            // Exactly one candidate must remain: none gives a not-found error, and two or more,
            // e.g. a.Foo and b.Foo for "Foo", give a multiple-matches error; through resolveClass,
            // either one leads to a lookup by the name as given.
            if (fullyQualifiedNames.size() == 0) {
                throw ElementResolutionException.coundNotFindType(name);
            } else if (fullyQualifiedNames.size() > 1) {
                throw ElementResolutionException.foundMultipleMatches(name);
            }

            // The single qualified name goes through resolveClassInternal, so exclusion, classpath
            // checks and typeCache apply to it too.
            IType resolvedClass = resolveClassInternal(fullyQualifiedNames.iterator().next());
            simpleNameToIType.put(key, resolvedClass);

            if (interfaces.length > 0) {
                checkIfTypeImplementsGivenInterfaces(name, resolvedClass, interfaces);
            }
            return resolvedClass;
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isExcluded(String fullyQualifiedName) {
        // Exclusion is read through TwistProjectProperties on each call.
        return TwistProjectProperties.forProject(project.getProject()).isInExcludedClasses(fullyQualifiedName);
    }

    private void checkIfTypeImplementsGivenInterfaces(String name, IType resolvedClass, String... interfaces)
            throws JavaModelException {
        // Each named interface is resolved through resolveClass and must appear in the type's
        // supertype hierarchy; the first missing one throws with the class name, and an
        // unresolvable interface name throws from resolveClass itself.
        ITypeHierarchy supertypeHierarchy = resolvedClass.newSupertypeHierarchy(null);
        for (String anInterface : interfaces) {
            if (!supertypeHierarchy.contains(resolveClass(anInterface))) {
                throw new ElementResolutionException("class", name);
            }
        }
    }

    private Set<String> getMatchingTypesFromProjectSources(String simpleName) throws JavaModelException {
        // Only this project's source folders are searched, not its libraries, for types with the
        // exact simple name, waiting until indexing is ready.
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { project },
                IJavaSearchScope.SOURCES);
        final Set<String> result = new HashSet<String>();
        new SearchEngine().searchAllTypeNames(null, new char[][] { simpleName.toCharArray() }, scope,
                new TypeNameRequestor() {
                    @Override
                    public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName,
                            char[][] enclosingTypeNames, String path) {
                        // The name is built from package and simple name alone, without enclosing
                        // type names; only public types whose built name ends with the request are
                        // kept, e.g. com.acme.Foo for "Foo".
                        String fullyQualifiedName = new String(packageName) + "." + new String(simpleTypeName);
                        if (fullyQualifiedName.endsWith(simpleName) && Flags.isPublic(modifiers)) {
                            result.add(fullyQualifiedName);
                        }
                    }
                }, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
        return result;
    }

    public boolean isPrimitiveType(String name) {
        return JavaReflectionElementResolver.primitiveToWrapper.containsKey(name);
    }

    public boolean isInnerClass(String name) {
        return name.contains(INNER_CLASS_SEPARATION_SYMBOL);
    }

    public IField resolveField(String aClass, String name) {
        IType type;
        // Returns null when the class cannot be resolved, but throws when the class is found and
        // the field is missing or not public; the message carries the uncamelled field name.
        try {
            type = resolveClass(aClass);
        } catch (ElementResolutionException e) {
            return null;
        }
        IField field = type.getField(name);
        try {
            if (field.exists() && Flags.isPublic(field.getFlags())) {
                return field;
            }
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
        throw new ElementResolutionException("field", aClass, CamelingUtility.uncamel(name));
    }

    public IMethod resolveMethod(String aClass, String name, int numberOfParameters) {
        // Delegates with case-sensitive name matching.
        return resolveMethod(aClass, name, numberOfParameters, false);
    }

    public List<MemberReference> membersOf(String aClass, Language language) {
        try {
            List<MemberReference> result = new ArrayList<MemberReference>();
            IType resolvedClass;
            // An unresolvable class yields an empty list rather than an error; public fields are
            // added before the references derived from public methods.
            try {
                resolvedClass = resolveClass(aClass);
            } catch (ElementResolutionException e) {
                return result;
            }
            addPublicFields(result, resolvedClass, language);
            addPublicMethods(result, resolvedClass, language);
            return result;
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
    }

    private void addPublicFields(List<MemberReference> result, IType aClass, Language language)
            throws JavaModelException {
        ClassReference classReference = new ClassReference(aClass.getFullyQualifiedName());
        // Only fields declared on the type itself are listed, each as a plain FIELD reference.
        for (IField field : aClass.getFields()) {
            if (Flags.isPublic(field.getFlags())) {
                result.add(new FieldReference(classReference, field.getElementName(),
                        FieldReference.PropertyType.FIELD, language));
            }
        }
    }

    private void addPublicMethods(List<MemberReference> result, IType aClass, Language language)
            throws JavaModelException {
        ClassReference classReference = new ClassReference(aClass.getFullyQualifiedName());
        for (IMethod method : aClass.getMethods()) {
            // Constructors and non-public methods are skipped; setters are tested before getters,
            // so a method passing isSetter is always listed as a property.
            if (Flags.isPublic(method.getFlags()) && !method.isConstructor()) {
                String[] parameters = method.getParameterNames();
                if (isSetter(method)) {
                    // The property name drops "set" and lowercases its first letter, e.g.
                    // setUserName gives userName; a method named just "set" adds nothing.
                    String withoutSetter = method.getElementName().substring("set".length());
                    if (!withoutSetter.equals("")) {
                        withoutSetter = withoutSetter.substring(0, 1).toLowerCase() + withoutSetter.substring(1);
                        result.add(new FieldReference(classReference, withoutSetter,
                                FieldReference.PropertyType.FIELD_OR_SETTER, language));
                    }
                } else if (isGetter(method)) {
                    // Getter names keep their case: isActive gives Active and getName gives Name;
                    // other getters, such as has-prefixed ones, lose three characters, so hasItems
                    // gives Items.
                    if (method.getElementName().startsWith("is")) {
                        result.add(new FieldReference(classReference, method.getElementName().substring("is".length()),
                                FieldReference.PropertyType.FIELD_OR_GETTER, language));
                    } else {
                        result.add(new FieldReference(classReference, method.getElementName().substring("get".length()),
                                FieldReference.PropertyType.FIELD_OR_GETTER, language));
                    }
                } else {
                    // Every other public method is listed with its parameter names.
                    result.add(new MethodReference(classReference, method.getElementName(), parameters, language));
                }
            }
        }
    }

    /**
     * A getter starts with "get" and has no parameters, or starts with "is" whatever its
     * parameters or return type, or starts with "has" and returns something other than void.
     */
    public boolean isGetter(IMethod method) throws JavaModelException {
        if ((method.getParameterNames().length == 0 && method.getElementName().startsWith("get"))
                || method.getElementName().startsWith("is")
                || (method.getElementName().startsWith("has") && !hasVoidReturnType(method)))
            return true;
        else
            return false;
    }

    public boolean isSetter(IMethod method) throws JavaModelException {
        // A setter starts with "set", takes exactly one parameter and returns void.
        if (method.getParameterNames().length == 1 && method.getElementName().startsWith("set")
                && hasVoidReturnType(method)) {
            return true;
        } else
            return false;
    }

    private static boolean hasVoidReturnType(IMethod method) throws JavaModelException {
        // The simple name of a V return signature is "void", the same as void.class.getName().
        return void.class.getName().equals(Signature.getSignatureSimpleName(method.getReturnType()));
    }

    public List<ClassReference> parameterTypesOfMethod(String aClass, String name, int numberOfParameters) {
        // A null method comes only from an unresolvable class; method lookup problems throw from
        // resolveMethod.
        IMethod method = resolveMethod(aClass, name, numberOfParameters);
        if (method == null) {
            return null;
        }
        List<ClassReference> referenceList = new ArrayList<ClassReference>();
        for (String parameterType : method.getParameterTypes()) {
            // Each parameter signature is qualified in the scope of the method's declaring type
            // before becoming a ClassReference.
            referenceList.add(createClassReferenceFromSignature(method, parameterType));
        }
        return referenceList;
    }

    private ClassReference createClassReferenceFromSignature(IMember member, String parameterType) {
        // Type arguments are kept only as simple names, e.g. List<String> gives String, while the
        // raw type is qualified against the declaring type and reduced to a dotted fully qualified
        // name.
        String[] typeArguments = Signature.getTypeArguments(parameterType);
        List<String> typeArgs = new ArrayList<String>();
        for (String arg : typeArguments) {
            typeArgs.add(Signature.getSignatureSimpleName(arg));
        }
        return new ClassReference(stripSignatureToFQN(qualifySignature(parameterType, member.getDeclaringType())),
                typeArgs.toArray(new String[0]));
    }

    public String stripSignatureToFQN(String signature) {
        // Drops generics, then array dimensions, then converts to dotted form, e.g. [La.b.Foo;
        // becomes a.b.Foo.
        signature = Signature.getTypeErasure(signature);
        signature = Signature.getElementType(signature);
        return Signature.toString(signature);
    }

    /**
     * Qualifies an unqualified type signature with the package JDT resolves for it from the
     * context type, caching results per project, context type and signature; a null context
     * returns the signature unchanged and uncached.
     */
    public String qualifySignature(String signature, IType context) {
        if (context == null) {
            return signature;
        }
        String key = context.getJavaProject().getElementName() + "." + context.getFullyQualifiedName() + "."
                + signature;
        if (signatureCache.containsKey(key)) {
            return signatureCache.get(key);
        }
        // Already qualified
        String qualifier = Signature.getSignatureQualifier(signature);
        // A signature that already has a qualifier is cached and returned as is.
        if (qualifier.length() > 0) {
            signatureCache.put(key, signature);
            return signature;
        }
        // Resolution uses the simple name of the erased element type, while the rebuilt signature
        // keeps type arguments and array depth, e.g. [QFoo; has simple name Foo and dimension 1.
        String elementType = Signature.getElementType(signature);
        String erasure = Signature.getTypeErasure(elementType);
        String simpleName = Signature.getSignatureSimpleName(erasure);
        String genericSimpleName = Signature.getSignatureSimpleName(elementType);
        int dim = Signature.getArrayCount(signature);
        try {
            // resolveType yields package and type name pairs; the package of the first pair
            // becomes the qualifier, and a JavaModelException leaves the qualifier empty.
            String[][] strings = context.resolveType(simpleName);
            if (strings != null && strings.length > 0) {
                qualifier = strings[0][0];
            }
        } catch (JavaModelException e) {
        }
        // When nothing resolved, the unqualified signature is cached, so later calls return it
        // without calling resolveType again.
        if (qualifier.length() == 0) {
            signatureCache.put(key, signature);
            return signature;
        } else {
            // With qualifier a.b and simple name Foo this builds a.b.Foo, then La.b.Foo;, then
            // [La.b.Foo; for one dimension.
            String qualifiedType = Signature.toQualifiedName(new String[] { qualifier, genericSimpleName });
            String qualifiedSignature = Signature.createTypeSignature(qualifiedType, true);
            String newSignature = Signature.createArraySignature(qualifiedSignature, dim);
            signatureCache.put(key, newSignature);
            return newSignature;
        }
    }

    public ClassReference returnTypeOfMethod(String aClass, String name, int numberOfParameters) {
        try {
            // Null only when the class cannot be resolved; the return type is qualified against
            // the declaring type, as parameter types are.
            IMethod resolveMethod = resolveMethod(aClass, name, numberOfParameters);
            if (resolveMethod == null)
                return null;
            return createClassReferenceFromSignature(resolveMethod, resolveMethod.getReturnType());
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
    }

    public IMethod resolveMethod(String aClass, String name, int numberOfParameters, boolean shouldIgnoreCase) {
        IType type;
        try {
            // An unresolvable class gives null; any other failure propagates.
            type = resolveClass(aClass);
        } catch (ElementResolutionException e) {
            return null;
        }
        return resolveMethod(type, name, numberOfParameters, shouldIgnoreCase);
    }

    public IMethod resolveMethod(IType type, String name, int numberOfParameters, boolean shouldIgnoreCase) {
        try {
            List<IMethod> methods = new ArrayList<IMethod>();
            // Candidates are methods declared on the type itself, since IType.getMethods excludes
            // inherited ones, with the given name, optionally ignoring case, and the exact
            // parameter count.
            for (IMethod method : type.getMethods()) {
                boolean nameComparison = shouldIgnoreCase ? method.getElementName().equalsIgnoreCase(name) : method
                        .getElementName().equals(name);
                if (nameComparison && method.getNumberOfParameters() == numberOfParameters && method.exists()) {
                    methods.add(method);
                }
            }
            Collection<IMethod> publicMethods = CollectionUtils.select(methods, new FilterPublicMethod());
            // One public candidate wins; several public ones, e.g. foo(int) and foo(String) for a
            // count of 1, are reported as overloaded; only non-public candidates give an access
            // error, and none at all a resolution error, with uncamelled names in messages.
            if (publicMethods.size() == 1) {
                return publicMethods.iterator().next();
            }
            if (publicMethods.size() > 1) {
                throw new OverloadedMethodsException("method", type.getFullyQualifiedName(),
                        CamelingUtility.uncamel(name));
            }
            if (methods.size() > 0 && publicMethods.size() == 0) {
                throw new AccessRestrictedException("method", type.getFullyQualifiedName(),
                        CamelingUtility.uncamel(name));
            }
            throw new ElementResolutionException("method", type.getFullyQualifiedName(), CamelingUtility.uncamel(name));
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
    }

    public List<String> membersOfTable(String aClass, Language language) {
        List<String> setters = new ArrayList<String>();
        for (MemberReference reference : membersOf(aClass, language)) {
            // Each reference judges, against this resolver, whether it may bind to a table; method
            // names get a trailing "?" and the rest are added as they are.
            if (!reference.isValidTableBindingMember(this)) {
                continue;
            }
            if (reference instanceof MethodReference) {
                setters.add(reference.getName() + "?");
            } else {
                setters.add(reference.getName());
            }
        }
        return setters;
    }

    /**
     * Used with CollectionUtils.select: a method whose flags cannot be read counts as not public,
     * after its stack trace is printed.
     */
    private static final class FilterPublicMethod implements Predicate {
        public boolean evaluate(Object object) {
            try {
                return Flags.isPublic(((IMethod) object).getFlags());
            } catch (JavaModelException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public void elementChanged(ElementChangedEvent event) {
        // Registered with JavaCore in init, so every Java element change drops all simple-name
        // results; typeCache and signatureCache are not cleared here.
        flushSimpleNameCache();
    }

    public String fullyQualifiedName(String fixtureName) {
        IType clazz;
        try {
            // An ElementResolutionException yields null instead of propagating.
            clazz = resolveClass(fixtureName);
        } catch (ElementResolutionException e) {
            clazz = null;
        }
        return clazz == null ? null : clazz.getFullyQualifiedName();
    }

    public List<String> paramNamesInMethod(String fixtureClassName, String methodName, int paramCount)
            throws JavaModelException {
        // Uses the single public, case-sensitive match for the name and parameter count.
        return Arrays.asList(resolveMethod(fixtureClassName, methodName, paramCount).getParameterNames());
    }

    public String getCode(String className, String methodName) {
        // Unlike the other lookups, a resolution error from resolveClass propagates here.
        IType resolvedClass = resolveClass(className);
        try {
            IMethod[] methods = resolvedClass.getMethods();
            // Returns the source of the first method with the name, whatever its parameter count;
            // no match or a JavaModelException gives an empty string.
            for (IMethod method : methods) {
                if (method.getElementName().equals(methodName)) {
                    return method.getSource();
                }
            }
        } catch (JavaModelException e) {
            e.printStackTrace();
        }
        return "";
    }

}
