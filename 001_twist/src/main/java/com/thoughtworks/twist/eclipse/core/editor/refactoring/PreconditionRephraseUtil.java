/*
 * Parses the Java source of the class behind a precondition and inspects its setUp and tearDown
 * methods. The element provider supplies the source for the runtime language of the active
 * scenario editor's project. isPreconditionOverloaded counts those methods by name across the
 * top-level types, and isSetupMethodBeforeTeardown compares the positions of the ones whose
 * parameter count matches a rephrased sentence. Each call fetches and parses the source again.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.text.Document;

public class PreconditionRephraseUtil {

	private PreconditonRephraseElementProvider elementProvider;

	public PreconditionRephraseUtil(PreconditonRephraseElementProvider elementProvider) {
		this.elementProvider = elementProvider;
	}
	public boolean isPreconditionOverloaded() {
		int setUpMethodsCount = 0;
		int tearDownMethodsCount = 0;
		try {
		for (Object type : getCompilationUnitTypes()) {
			if (type instanceof TypeDeclaration) {
				MethodDeclaration[] methods = ((TypeDeclaration) type).getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().toString().equals("setUp")) {
						setUpMethodsCount++;
					}else if(methods[i].getName().toString().equals("tearDown")){
						tearDownMethodsCount++;
					}
				}
			}
		}
		}catch(Exception e) {
			// Any failure while fetching or parsing the source is reported as not overloaded.
			return false;
		}
		// Overloaded means more than one setUp or more than one tearDown; two setUp and one
		// tearDown, for example, gives true.
		if (setUpMethodsCount <= 1 && tearDownMethodsCount<=1) {
			return false;
		}
		return true;
	}
	
	private List getCompilationUnitTypes() {
		Document document = new Document(elementProvider.getSourceForClass(getRuntime()));
		// JLS2 parser; createAST is given no progress monitor.
		ASTParser parser = ASTParser.newParser(AST.JLS2);
		parser.setSource(document.get().toCharArray());
		CompilationUnit compilationUnit = (CompilationUnit) parser.createAST(null);
		List types = compilationUnit.types();
		return types;
	}
	
	private RuntimeLanguage getRuntime() {
		IProject project = Resources.getActiveScenarioEditor().getProject();
		return TwistCorePlugin.getDefault().runtimeLanguageFor(project);
	}
	
	public boolean isSetupMethodBeforeTeardown(RephraseResult result) {
		// Defaults 0 and 1 make the answer true when neither method matches. Indices are positions
		// within one type's method array, and a later type overwrites earlier matches.
		int setUpIndex = 0;
		int tearDownIndex = 1;
		for (Object type : getCompilationUnitTypes()) {
			if (type instanceof TypeDeclaration) {
				MethodDeclaration[] methods = ((TypeDeclaration) type).getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().toString().equals("setUp") && sameParamterCount(result, methods[i])) {
						setUpIndex=i;	
					}
					else if(methods[i].getName().toString().equals("tearDown") && sameParamterCount(result, methods[i])) {
						tearDownIndex=i;
					}
				}
			}
		}
		// A setUp at index 2 and a tearDown at index 0 gives false; only a tearDown found at index
		// 0 also gives false, since 0 is not below 0.
		if(setUpIndex<tearDownIndex){
			return true;
		}
		return false;
	}
	
	private boolean sameParamterCount(RephraseResult result, MethodDeclaration method) {
		// The sentence's parameter count is the number of Parameter fragments found when the new
		// sentence is parsed as a simple list item.
		if(method.parameters().size() == getParameters(result.newSentence).size()) {
			return true;
		}
		return false;	
	}
	
	private List<Parameter> getParameters(String name) {
		return new SimpleListItemParser().parseSimpleListItem(name).collect(Parameter.class);
	}
}
