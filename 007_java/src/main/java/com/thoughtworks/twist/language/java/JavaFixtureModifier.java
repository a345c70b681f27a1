/*
 * Edits the source of one Java fixture type through the Eclipse JDT model: it adds constructors,
 * fields, setters, methods, string constants, imports and line comments, and reads back string
 * constants. Members are built as source text, formatted by a JavaSourceModifier, and created on
 * the type, usually before its first method. Imports and line comments instead parse the unit into
 * a DOM tree, record an ASTRewrite, apply its edits to a Document and save the result into the
 * compilation unit buffer. Method existence is checked through the EclipseJDTElementResolver by
 * name and parameter count. JDT name collisions are ignored in field and constructor creation, and
 * other model failures are rethrown as RuntimeException.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.resolver.ParameterGuessor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;
import com.thoughtworks.twist.recorder.core.ReplaceParametersWithFieldReferencesStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModelStatusConstants;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.internal.corext.codemanipulation.SortMembersOperation;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

public class JavaFixtureModifier implements FixtureSourceModifier<IJavaElement>
{
	/**
	 * The type that every operation reads and edits; it is fixed at construction.
	 */
	private final IType resolvedClass;
	private final EclipseJDTElementResolver resolver;
	/**
	 * Setters are looked up by name with exactly one parameter, so any one-argument overload with
	 * that name counts as an existing setter.
	 */
	private static final int NUMBER_OF_PARAMETERS_FOR_SETTER = 1;

	public JavaFixtureModifier(IType fixtureClass, EclipseJDTElementResolver resolver)
	{
		resolvedClass = fixtureClass;
		this.resolver = resolver;
	}

	@Override
	public void addConstructor(List<ParameterDeclaration> constructorParameters)
	{
		try
		{
			// Any constructor counts, whatever its parameters, so nothing is added even when the
			// requested parameter list differs.
			if (hasConstructor(getResolvedClass()))
			{
				return;
			}
			String typeName = getResolvedClass().getElementName();
			// Building the body also adds a private field for each parameter, before the
			// constructor itself exists; for type Foo with one parameter whose field is name, the
			// body holds "this.name = name;".
			String text = "public " + typeName + "(" + parameters(constructorParameters) + ") {" + EOL + fieldDeclarations(typeName, constructorParameters) + "}";
			// With force false, an existing member of the same signature raises a name collision,
			// which the catch below ignores; a null sibling (no methods yet) lets JDT place the
			// constructor last.
			getResolvedClass().createMethod(formatContents(text), getFirstMethod(getResolvedClass()), false, null);
		}
		catch (JavaModelException e)
		{
			throwExceptionUnlessReasonIsNameCollision(e);
		}
	}

	@Override
	public void addField(String fieldType, String fieldName)
	{
		addFieldWithAnnotation("", fieldType, fieldName);
	}

	@Override
	public void addFieldWithAnnotation(String annotation, String fieldType, String fieldName)
	{
		try
		{
			String annotationClass = "";
			// An empty annotation string means a plain field with no annotation line or import.
			if (!annotation.isEmpty())
			{
				// The annotation is written by short name, so its qualified name is imported
				// alongside.
				annotationClass = "@" + ClassUtils.getShortClassName(annotation) + EOL;
				addImport(annotation);
			}
			// The field type is also written by short name; the import for it is added only after
			// the field is created.
			String contents = formatContents(annotationClass + "private " + ClassUtils.getShortClassName(fieldType) + " " + fieldName + ";");
			createField(contents);
			addImport(fieldType);
		}
		catch (JavaModelException e)
		{
			throwExceptionUnlessReasonIsNameCollision(e);
		}
	}

	/**
	 * Fields go before the first method, so they stay above methods; force false makes a duplicate
	 * name raise NAME_COLLISION for callers to filter.
	 */
	private void createField(String contents) throws JavaModelException
	{
		getResolvedClass().getMethods();
		getResolvedClass().createField(contents, getFirstMethod(getResolvedClass()), false, null);
	}

	@Override
	public IJavaElement createPublicMethod(String returnType, String methodName, String methodContents, String... parameters)
	{
		List<ParameterDeclaration> declarationForParameter = guessParameterTypes(parameters);
		return createMethod(returnType, methodName, methodContents, declarationForParameter, "public");
	}

	@Override
	public IJavaElement createPublicMethod(String returnType, String identifier, String generatedCode, final List<ParameterDeclaration> methodParameters,
			String... exceptions)
	{
		return createMethod(returnType, identifier, generatedCode, methodParameters, "public", exceptions);
	}

	@Override
	public IJavaElement createPublicMethodWithAnnotation(String annotation, String returnType, String methodName, String methodContents, String... parameters)
	{
		// A null or empty annotation is rejected before any parameter guessing or lookup.
		if (annotation == null || annotation.isEmpty())
		{
			throw new RuntimeException("Annotation should not be empty");
		}
		List<ParameterDeclaration> declarationForParameter = guessParameterTypes(parameters);
		return createMethodWithAnnotation(annotation, returnType, methodName, methodContents, declarationForParameter, "public");
	}

	@Override
	public void setter(String name, String fieldName, String fieldType)
	{
		try
		{
			// If a matching one-argument method resolves, the setter is left as it is; only a
			// resolution failure generates one.
			resolveMethodByParamCount(name, NUMBER_OF_PARAMETERS_FOR_SETTER);
		}
		catch (ElementResolutionException e)
		{
			try
			{
				// The parameter is declared with the same short type name as the field.
				String method = "public void " + name + "(" + ClassUtils.getShortClassName(fieldType) + " " + fieldName + ") throws Exception { " + EOL + "this." + fieldName + "=" + fieldName + ";" + EOL + "}";
				String contents = formatContents(method);
				// addField ignores a name collision, so an existing field of that name is reused.
				addField(fieldType, fieldName);
				// Force true lets JDT replace a member with the same signature, and the null
				// sibling appends the method at the end.
				getResolvedClass().createMethod(contents, null, true, null);
				// Sorting afterwards reorders all members of the unit, not just the new setter.
				sortOperation(getResolvedClass());
			}
			catch (JavaModelException e1)
			{
				throw new RuntimeException(e1);
			}
		}
	}

	@Override
	public void deleteMethod(String methodName, String... parameterValues)
	{
		IJavaElement resolvedMethod = null;
		try
		{
			// The method is matched by name and by the count of given values; if none resolves,
			// nothing is deleted and no error is reported.
			resolvedMethod = resolveMethodByParamCount(methodName, parameterValues.length);
			getSourceModifier().delete(resolvedMethod);
		}
		catch (ElementResolutionException e)
		{
		}
	}

	@Override
	public void addDeclaration(String fieldType, String fieldName, String fieldValue, boolean isConstant)
	{
		try
		{
			// Only the fully qualified java.lang.String is shortened; any other type name is
			// written exactly as given.
			String trimFieldType = handleStringSpecialCase(fieldType);
			// The value is always wrapped in double quotes as a string literal; for example
			// ("java.lang.String", "X", "X", true) gives private static final  String X = "X";
			// before formatting.
			String fieldDeclarationText = "private " + (isConstant ? "static final " : "") + " " + trimFieldType + " " + fieldName + " = \"" + fieldValue + "\";";
			String contents = formatContents(fieldDeclarationText);
			createField(contents);
		}
		catch (JavaModelException e)
		{
			throwExceptionUnlessReasonIsNameCollision(e);
		}
	}

	@Override
	public void addImport(String importClass)
	{
		try
		{
			// Primitives and types directly in java.lang need no import; its subpackages still
			// do.
			if (!(isPrimitive(importClass) || "java.lang".equals(ClassUtils.getPackageName(importClass))))
			{
				// The unit is parsed from its current source on every call, so edits saved by
				// earlier calls are seen.
				CompilationUnit unit = createDomCompilationUnit(getResolvedClass());
				ASTRewrite rewriter = ASTRewrite.create(unit.getAST());
				ListRewrite lrw = rewriter.getListRewrite(unit, CompilationUnit.TYPES_PROPERTY);
				// When the import already exists the rewrite stays empty, but the unit is still
				// rewritten and saved below.
				if (!getResolvedClass().getCompilationUnit().getImport(importClass).exists())
				{
					ImportDeclaration newLineImport = createImportDeclaration(importClass, unit);
					// The node goes first in the unit's types list, so the rewrite emits it ahead
					// of the first top-level type declaration.
					lrw.insertFirst(newLineImport, null);
				}
				saveRewrite(getResolvedClass(), rewriter);
			}
		}
		catch (JavaModelException e)
		{
			throw new RuntimeException(e);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addConstantDeclarationsForIdentifiers(Map<String, String> existingConstants)
	{
		// The field names come from a new strategy instance, not from the argument; the map only
		// filters them. For example, {USER=USER} skips USER, while {USER=admin} calls
		// addDeclaration, whose name collision is then ignored.
		for (String fieldName : new ReplaceParametersWithFieldReferencesStrategy().getFieldsToIntroduce())
		{
			String value = existingConstants.get(fieldName);
			if (value == null || !value.equals(fieldName))
			{
				addDeclaration("String", fieldName, fieldName, true);
			}
		}
	}

	@Override
	public boolean fixtureExists()
	{
		return getResolvedClass().exists();
	}

	@Override
	public void delete()
	{
		getSourceModifier().delete(getResolvedClass());
	}

	/**
	 * A new JavaSourceModifier is created on every call, bound to the fixture's Java project.
	 */
	private JavaSourceModifier getSourceModifier()
	{
		return new JavaSourceModifier(getResolvedClass().getJavaProject());
	}

	@Override
	public Map<String, String> getStringConstantDeclarations()
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			IField[] fields = getResolvedClass().getFields();
			for (IField field : fields)
			{
				if (isStringConstant(field))
				{
					// Keys are field names and values are the constant text with its surrounding
					// quotes removed.
					map.put(field.getElementName(), removeQuotes(field.getConstant()));
				}
			}
			return map;
		}
		catch (JavaModelException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addDocumentation(String text)
	{
		try
		{
			Document doc = new Document(getResolvedClass().getSource());
			ASTParser parser = ASTParser.newParser(AST.JLS2);
			parser.setSource(doc.get().toCharArray());
			CompilationUnit unit = (CompilationUnit) parser.createAST(null);
			// Modification recording must start before any change for unit.rewrite to compute
			// edits from it.
			unit.recordModifications();
			AST ast = unit.getAST();
			Javadoc javadoc = ast.newJavadoc();
			javadoc.setComment(text);
			TextEdit edits = unit.rewrite(doc, null);
			edits.apply(doc);
		}
		catch (JavaModelException e)
		{
		}
		catch (MalformedTreeException e)
		{
		}
		catch (BadLocationException e)
		{
		}
	}

	@Override
	public void addLineComment(String comment)
	{
		try
		{
			// Any failure here is only printed and never reaches the caller.
			CompilationUnit unit = createDomCompilationUnit(getResolvedClass());
			ASTRewrite rewriter = rewriteComment(comment, unit);
			saveRewrite(getResolvedClass(), rewriter);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * The match is a plain substring test, so any text containing assertTrue or assertEquals, even
	 * inside a longer identifier, triggers the import.
	 */
	@Override
	public void autoImportAssertions(String generatedCode) throws JavaModelException
	{
		if (generatedCode.contains("assertTrue") || generatedCode.contains("assertEquals"))
		{
			// Adds an on-demand static import of junit.framework.Assert.
			addStaticImport(getResolvedClass(), "junit.framework.Assert.*");
		}
	}

	@Override
	public void saveFixture()
	{
		Resources.save(getResolvedClass());
	}

	@Override
	public void setPackage(String pkgName)
	{
		try
		{
			getResolvedClass().getCompilationUnit().createPackageDeclaration(pkgName, null);
		}
		catch (JavaModelException e)
		{
			throw new RuntimeException(e);
		}
	}

	private String formatContents(String text)
	{
		return this.getSourceModifier().formatContents(text);
	}

	private void throwExceptionUnlessReasonIsNameCollision(JavaModelException e)
	{
		// Only NAME_COLLISION is tolerated; every other status becomes a RuntimeException.
		if (e.getJavaModelStatus().getCode() != IJavaModelStatusConstants.NAME_COLLISION)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true on the first constructor found, false for a type with no constructors.
	 */
	public boolean hasConstructor(IType theClass) throws JavaModelException
	{
		for (IMethod method : theClass.getMethods())
		{
			if (method.isConstructor())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins each parameter's code with ", " and cuts the trailing separator; two parameters give
	 * "String a, int b", and an empty list gives "".
	 */
	private String parameters(List<ParameterDeclaration> constructorParameters)
	{
		StringBuilder code = new StringBuilder();
		for (ParameterDeclaration parameter : constructorParameters)
		{
			code.append(parameter.toCode()).append(", ");
		}
		if (code.length() > 0)
		{
			code.replace(code.length() - ", ".length(), code.length(), "");
		}
		return code.toString();
	}

	/**
	 * Besides returning the assignments, this adds a private field for each parameter to the type.
	 */
	private String fieldDeclarations(String typeName, List<ParameterDeclaration> parameters)
	{
		String methodBody = "";
		for (ParameterDeclaration parameter : parameters)
		{
			addField(parameter.fieldType(), parameter.fieldName());
			methodBody += "this." + parameter.fieldName() + " = " + parameter.fieldName() + ";" + EOL;
		}
		return methodBody;
	}

	/**
	 * Returns null when the type has no methods or listing them fails, which makes JDT create the
	 * new member last.
	 */
	private IJavaElement getFirstMethod(IType theClass)
	{
		IJavaElement firstMethod = null;
		try
		{
			IMethod[] methods = theClass.getMethods();
			if (methods != null && methods.length > 0)
			{
				firstMethod = methods[0];
			}
		}
		catch (JavaModelException e)
		{
		}
		return firstMethod;
	}

	private List<ParameterDeclaration> guessParameterTypes(String... parameters)
	{
		return guessor().resolveParameterTypes(Arrays.asList(parameters));
	}

	/**
	 * An existing method with the same name and arity is returned unchanged, even if its return
	 * type or body differs from the request.
	 */
	private IMethod createMethod(String returnType, String methodName, String methodContents, List<ParameterDeclaration> parameters, String visibility,
			String... exceptions)
	{
		try
		{
			return (IMethod) resolveMethodByParamCount(methodName, parameters.size());
		}
		catch (ElementResolutionException e)
		{
			try
			{
				String methodSource = createMethodSource(visibility, methodName, methodContents, returnType, parameters, exceptions);
				String contents = formatContents(methodSource);
				return getResolvedClass().createMethod(contents, null, true, null);
			}
			catch (JavaModelException e1)
			{
				throw new RuntimeException(e1);
			}
		}
	}

	private IMethod createMethodWithAnnotation(String annotation, String returnType, String methodName, String methodContents, List<ParameterDeclaration> parameters,
			String visibility, String... exceptions)
	{
		try
		{
			return (IMethod) resolveMethodByParamCount(methodName, parameters.size());
		}
		catch (ElementResolutionException e)
		{
			try
			{
				String methodSource = createMethodSource(visibility, methodName, methodContents, returnType, parameters, exceptions);
				// The annotation goes on its own line by short name; its import is added before
				// the method is created.
				methodSource = "@" + ClassUtils.getShortClassName(annotation) + EOL + methodSource;
				String contents = formatContents(methodSource);
				addImport(annotation);
				return getResolvedClass().createMethod(contents, null, true, null);
			}
			catch (JavaModelException e1)
			{
				throw new RuntimeException(e1);
			}
		}
	}

	private String createMethodSource(String visibility, String methodName, String methodContents, String returnTypeName,
			List<ParameterDeclaration> declarationForParameter, String... exceptions)
	{
		// The parameter list text is produced by the ParameterGuessor from the declarations.
		String parametersInCall = guessor().parametersForSignature(declarationForParameter);
		String method = visibility + " " + ClassUtils.getShortClassName(returnTypeName) + " " + methodName + " (" + parametersInCall + ") "
				+ throwsExceptions(exceptions) + "{" + EOL + methodContents + EOL + "}";
		return method;
	}

	private ParameterGuessor guessor()
	{
		return ParameterGuessor.java();
	}

	/**
	 * A null or empty exception array yields "throws Exception "; {"IOException", "SQLException"}
	 * yields "throws IOException, SQLException ".
	 */
	private String throwsExceptions(String[] exceptions)
	{
		String exceptionsToThrow = StringUtils.join(exceptions, ", ");
		return "throws " + (StringUtils.isEmpty(exceptionsToThrow) ? "Exception" : exceptionsToThrow) + " ";
	}

	/**
	 * Sorting runs on a working copy, which is committed to the unit and then discarded, so the
	 * sorted order reaches the underlying source.
	 */
	private void sortOperation(IType type)
	{
		ICompilationUnit compilationUnit = type.getCompilationUnit();
		try
		{
			compilationUnit.becomeWorkingCopy(null);
			new SortMembersOperation(compilationUnit, null, true).run(null);
			compilationUnit.commitWorkingCopy(true, null);
			compilationUnit.discardWorkingCopy();
		}
		catch (CoreException e)
		{
			throw new RuntimeException(e);
		}
	}

	private IJavaElement resolveMethodByParamCount(String methodName, int paramCount)
	{
		return resolver.resolveMethod(getResolvedClass(), methodName, paramCount, false);
	}

	private String handleStringSpecialCase(String fieldType)
	{
		if ("java.lang.String".equals(fieldType))
		{
			return "String";
		}
		return fieldType;
	}

	private ImportDeclaration createImportDeclaration(String importClass, CompilationUnit unit)
	{
		ImportDeclaration importDeclaration = unit.getAST().newImportDeclaration();
		importDeclaration.setStatic(false);
		Name importedClassName = createNameForClass(importClass, unit);
		importDeclaration.setName(importedClassName);
		return importDeclaration;
	}

	private Name createNameForClass(String importClass, CompilationUnit unit)
	{
		// Splits the qualified name on dots, so "java.util.List" becomes the segments java, util,
		// List of a qualified Name.
		char[][] charFragments = CharOperation.splitOn('.', importClass.toCharArray(), 0, importClass.length());
		int length = charFragments.length;
		String[] strFragments = new String[length];
		for (int i = 0; i < length; i++)
		{
			strFragments[i] = String.valueOf(charFragments[i]);
		}
		Name importedClassName = unit.getAST().newName(strFragments);
		return importedClassName;
	}

	private boolean isPrimitive(String importClass)
	{
		return resolver.isPrimitiveType(importClass);
	}

	IType resolve(String typeName)
	{
		return resolver.resolveClass(typeName);
	}

	private boolean isStringConstant(IField field)
	{
		try
		{
			// JDT reports a string-literal initializer as a String that still carries its quotes,
			// which removeQuotes strips.
			return field.getConstant() instanceof String;
		}
		catch (JavaModelException e)
		{
			throw new RuntimeException(e);
		}
	}

	private String removeQuotes(Object constant)
	{
		// Null stays null; each quote is stripped on its own, so "abc" in quotes becomes abc and a
		// value with only a leading quote loses just that.
		if (constant == null)
			return null;
		String value = String.valueOf(constant);
		if (value.startsWith("\""))
		{
			value = value.substring(1);
		}
		if (value.endsWith("\""))
		{
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Edits are computed against the unit's current source, applied to a Document, copied into the
	 * working buffer and saved with force true.
	 */
	private void saveRewrite(IType theClass, ASTRewrite rewriter) throws JavaModelException, BadLocationException
	{
		ICompilationUnit compilationUnit = theClass.getCompilationUnit();
		Document doc = new Document(compilationUnit.getSource());
		TextEdit edits = rewriter.rewriteAST(doc, null);
		edits.apply(doc);
		compilationUnit.getBuffer().setContents(doc.get());
		compilationUnit.save(null, true);
	}

	private ASTRewrite rewriteComment(String comment, CompilationUnit unit)
	{
		ASTRewrite rewriter = ASTRewrite.create(unit.getAST());
		ListRewrite lrw = rewriter.getListRewrite(unit, CompilationUnit.TYPES_PROPERTY);
		// The placeholder text is emitted verbatim, so the comment string must carry its own
		// comment marker.
		LineComment newLineComment = (LineComment) rewriter.createStringPlaceholder(comment, ASTNode.LINE_COMMENT);
		lrw.insertFirst(newLineComment, null);
		return rewriter;
	}

	private CompilationUnit createDomCompilationUnit(IType theClass) throws JavaModelException
	{
		// Parses the whole compilation unit with JLS3 from its current source text.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(theClass.getCompilationUnit().getSource().toCharArray());
		CompilationUnit unit = (CompilationUnit) parser.createAST(null);
		return unit;
	}

	private void addStaticImport(IType fixtureType, String staticImportMember) throws JavaModelException
	{
		ICompilationUnit compilationUnit = fixtureType.getCompilationUnit();
		// The static import is created only when that exact import is not already present.
		if (!compilationUnit.getImport(staticImportMember).exists())
		{
			compilationUnit.createImport(staticImportMember, fixtureType, Flags.AccStatic, new NullProgressMonitor());
		}
	}

	public IType getResolvedClass()
	{
		return resolvedClass;
	}
}
