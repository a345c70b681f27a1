package com.thoughtworks.twist.eclipse.core.code.generation;

/**
 * Callback that turns the user's source folder and package choice into generated code; it is
 * implemented once per runtime language.
 */
public interface ClassAndMethodCreationOperation {

	/**
	 * This method is used to create the language element after getting the
	 * source name and a package name(hierarchy) from the user. Create the
	 * language element --> Class , Functions in the created class and other
	 * language bindings relevant to the selected language for that application
	 * will be added in the definition of this method.
	 * 
	 * @param packageName
	 *            - Enter the package name entered by the user
	 * @param model
	 *            - most of the language elements should be created in defined
	 *            in this model. Call the methods in model to create the
	 *            elements of the selected programming language.
	 * */
	public void createFixtureAndMethods(String sourceName, String packageName,
			ClassCreationModel model);

	/**
	 * Define the behavior to be executed when the user cancels the class
	 * creation wizard.
	 */
	public void cancel();
}
