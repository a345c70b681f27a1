/*
 * Creates a table fixture class and fills it from the table header. The work runs in a background
 * job that holds the whole workspace. The job creates the class, checks that it exists, and adds
 * template setUp and tearDown methods. The header then drives an inner quick-fix action that adds
 * a setter per column and a verify method. Those setters may also add a driver constructor. If any
 * step fails, the job deletes the fixture again. The fixture modifier is created lazily and shared
 * by the job, the inner action and undo.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.TableQuickFixAction;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.IDocument;

public class TableFixtureAsClass extends AbstractLanguageQuickAssistOperation {
    private final String fixtureName;
	private final TableHeader header;
    private IType type;
    private final String sourceName;
    private final String packageName;
    private FixtureSourceModifier<IJavaElement> fixtureModifier;

    public TableFixtureAsClass(String label, IDocument document, RuntimeLanguage runtime, IProject project, String simpleClassName, String sourceName, String packageName, TableHeader header, Presentation presentation) {
        super(label, document, runtime, project, presentation);
        this.fixtureName = simpleClassName;
        this.sourceName = sourceName;
        this.packageName = packageName;
		this.header = header;
    }

	protected void createLanguageElement() {
		// Scheduling returns at once, so execute reports OK and refreshes before the class exists.
		// The job's outcome is reported only through its own status.
		Job job = new Job("Creating Table Class") {
			protected IStatus run(IProgressMonitor monitor) {
				// On either kind of failure the partly built fixture is deleted before the error
				// status is returned.
				try {
					createJavaElementInternal();
				} catch (RuntimeException e) {
					getFixtureModifier().delete();
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Creating Table class failed", e);
				} catch (JavaModelException e) {
					getFixtureModifier().delete();
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Creating Table class failed", e);
				}
				return Status.OK_STATUS;
			}
		};
        // Using the workspace root as the rule makes the job wait for, and then block, other jobs
        // that modify workspace resources.
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();        
    }
    
    private void createJavaElementInternal() throws JavaModelException {
        fixtureModifier = sourceModifier.createFixture(fixtureName, sourceName, packageName);
        // The existence check turns a silent creation failure into an exception, so the job's
        // cleanup path runs.
        if (!fixtureModifier.fixtureExists()) {
            throw new RuntimeException("Unable to create type '" + fixtureName + "' for project '" + project + "'");
        }
		addSetUpTearDown();
		// The header calls back into DefaultTableQuickFixAction for each setter and verify method
		// it needs.
		header.quickFix(new DefaultTableQuickFixAction(), runtime.language());
    }

	/**
	 * Creates the fixture on first use, so undo or cleanup works even if the job failed before
	 * assigning the field.
	 */
	private FixtureSourceModifier<IJavaElement> getFixtureModifier() {
		if (fixtureModifier == null) {
			fixtureModifier = sourceModifier.createFixture(fixtureName, sourceName, packageName);
		}
		return fixtureModifier;
	}

	private void addSetUpTearDown() {
		createTemplatePublicMethod("setUp", "//Put the code to be executed before execution of each row");
		createTemplatePublicMethod("tearDown", "//Put the code to be executed after execution of each row");
	}
	
	private void createTemplatePublicMethod(String methodName, String commentInBody) {
		getFixtureModifier().createPublicMethod("void", methodName, commentInBody);
	}
    protected void undo(IProgressMonitor monitor) {
        getFixtureModifier().delete();
    }
    
    /**
     * Receives the header's callbacks, and writes each one into the same fixture through
     * getFixtureModifier.
     */
    private class DefaultTableQuickFixAction implements TableQuickFixAction {

    	public void setter(String methodName, String fieldName) {
    		
			// When the project has a driver configured, a constructor taking it is requested. The
			// parameter uses the driver's class name and default field name. This request is made
			// on each setter call.
			TwistProjectProperties properties = TwistProjectProperties.forProject(project);
			TwistDriverFacade driver = properties.driver();
			if(driver != null){
				getFixtureModifier().addConstructor(Arrays.asList(new ParameterDeclaration[]{new ParameterDeclaration(driver.className(),driver.defaultFieldName())}));
			}
			
    		// The column's value is always set as a String.
    		getFixtureModifier().setter(methodName, fieldName, String.class.getName());
    	}

    	public void verify(String methodName) {
    		// The verify method returns String, uses the language's return signature as its body,
    		// takes no parameters and declares Exception.
    		getFixtureModifier().createPublicMethod(String.class.getName(), methodName, runtime.language().returnSignature(), Collections.EMPTY_LIST, new String[]{"Exception"});
    	}
    }
    
    public String actionString() {
		return "Create Table Fixture Class";
	}
}
