/*
 * Builds a shared JFace ColorRegistry that maps fixed string keys to RGB values for UI code, and
 * hands out SWT Color objects by key. The first getColor call fills the registry on the display
 * thread through registerColors, and later calls look keys up in that same registry. Callers are
 * expected to pass one of the public constants as the key.
 */
package com.thoughtworks.twist.eclipse.core;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class TwistColorRegistry {

	/**
	 * The string values of these constants, not their Java names, are the registry keys, and the
	 * two keys are not always spelled the same way as the names, so lookups should always go
	 * through the constants rather than retyped literals.
	 */
	public static final String LOG_INFO_FONT = "INFO";
	public static final String LOG_WARN_FONT = "WARN";
	public static final String LOG_ERROR_FONT = "ERROR";
	public static final String EXECUTION_PASS = "EXECUTION_PASS";
	public static final String EXECUTION_FAIL = "EXECUTION_FAIL";
	public static final String EXECUTION_ERROR = "EXECUTION_ERROR";
	public static final String BACKGROUND_COLOR_FOR_MANUAL_LISTITEM = "manualBackground";
	public static final String BACKGROUND_COLOR_FOR_LIST_ITEM = "automatedBackground";
	public static final String PARAMETER_COMMENTS = "PARAMETER_COMMENTS";
	public static final String PARAMETER_FOREGROUND = "PARAMETER_FOREGROUND";
	public static final String DYNAMIC_PARAMETER_FOREGROUND = "DYNAMIC_PARAMETER_FOREGROUND";
	public static final String CLICKED_PARAMETER_FOREGROUND = "CLICKED_PARAMETER_FOREGROUND";
	public static final String BACKGROUND_COLOR_FOR_OCCURANCES = "BACKGROUND_COLOR_FOR_OCCURANCES";
	public static final String TREEVIEWER_BACKGROUND = "TREEVIEWER_BACKGROUND";
	public static final String BACKGROUND_COLOR_FOR_DISABLED_OCCURRENCE = "BACKGROUND_COLOR_FOR_DIABLED_OCCURRENCE";
	public static final String FOREGROUND_COLOR_FOR_DISABLED_OCCURRENCE = "FOREGROUND_COLOR_FOR_DIABLED_OCCURRENCE";
	public static final String FOREGROUND_COLOR_FOR_COMMENTED_LIST_ITEM = "FOREGROUND_COLOR_FOR_COMMENTED_LIST_ITEM";
	public static final String TEXT_COLOR_FOR_DRIVER_BRANDING = "TEXT_COLOR_FOR_DRIVER_BRANDING";
	public static final String BACKGROUND_COLOR_FOR_SELECTED_USER_PROPERTY = "BACKGROUND_COLOR_FOR_SELECTED_USER_PROPERTY";
	public static final String FOREGROUND_COLOR_FOR_SELECTED_USER_PROPERTY = "FOREGROUND_COLOR_FOR_SELECTED_USER_PROPERTY";
	public static final String FOREGROUND_COLOR_FOR_TOOLBAR_IMAGEBUTTON = "FOREGROUND_COLOR_FOR_TOOLBAR_IMAGEBUTTON";
	public static final String TITLE_FOREGROUND = "TITLE_FOREGROUND";
	public static final String WORKFLOW_TITLE_FOREGROUND = "WORKFLOW_TITLE_FOREGROUND";
	public static final String WORKFLOW_TITLE_BACKGROUND = "WORKFLOW_TITLE_BACKGROUND";
	public static final String INVALID_ITEM_FOREGROUND = "INVALID_ITEM_FOREGROUND";
	public static final String PROPOSAL_HIGHLIGHT_BACKGROUND = "PROPOSAL_HIGHLIGHT_BACKGROUND";
	/**
	 * Only this key is protected; it is registered with the same RGB (165, 197, 200) as
	 * PROPOSAL_HIGHLIGHT_BACKGROUND, so both keys resolve to the same color value.
	 */
	protected static final String PROPOSAL_FIXTURE_FOREGROUND = "PROPOSAL_FIXTURE_FOREGROUND";

	/**
	 * Null until the first getColor call builds it; code reading this public field directly before
	 * then sees null.
	 */
	public ColorRegistry colorRegistry;

	/**
	 * Creates a fresh registry and puts every key defined above into it, so getColor can serve any
	 * of these constants once this has run.
	 */
	private void registerColors() {

		// SWT objects must be created on the display thread; syncExec blocks the calling thread
		// until run finishes, so colorRegistry is assigned before getColor goes on to read it.
		// When already called on the display thread, run executes at once.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				Display display = Display.getDefault();

				// The registry is bound to the default display; put only records an RGB, and JFace
				// creates the actual Color the first time get asks for that key.
				colorRegistry = new ColorRegistry(display);
				// Components are red, green and blue in the range 0 to 255; for example (0, 0, 0)
				// is black and (255, 0, 0), used for LOG_ERROR_FONT below, is full red.
				colorRegistry.put(LOG_INFO_FONT, new RGB(0, 0, 0));

				colorRegistry.put(LOG_WARN_FONT, new RGB(0, 0, 255));

				colorRegistry.put(LOG_ERROR_FONT, new RGB(255, 0, 0));

				colorRegistry.put(EXECUTION_PASS, new RGB(163, 228, 176));

				colorRegistry.put(EXECUTION_FAIL, new RGB(240, 148, 153));

				colorRegistry.put(EXECUTION_ERROR, new RGB(247, 249, 188));

				colorRegistry.put(BACKGROUND_COLOR_FOR_LIST_ITEM, new RGB(240, 250, 250));
				colorRegistry.put(BACKGROUND_COLOR_FOR_MANUAL_LISTITEM, new RGB(166, 207, 247));

				colorRegistry.put(PARAMETER_COMMENTS, new RGB(152, 152, 152));
				colorRegistry.put(PARAMETER_FOREGROUND, new RGB(0, 102, 204));
				colorRegistry.put(DYNAMIC_PARAMETER_FOREGROUND, new RGB(0, 2, 204));
				colorRegistry.put(CLICKED_PARAMETER_FOREGROUND, new RGB(100, 0, 0));
				colorRegistry.put(BACKGROUND_COLOR_FOR_OCCURANCES, new RGB(192, 192, 192));
				colorRegistry.put(TREEVIEWER_BACKGROUND, new RGB(0, 0, 0));
				colorRegistry.put(BACKGROUND_COLOR_FOR_DISABLED_OCCURRENCE, new RGB(238, 238, 238));
				colorRegistry.put(FOREGROUND_COLOR_FOR_DISABLED_OCCURRENCE, new RGB(153, 153, 153));
				colorRegistry.put(FOREGROUND_COLOR_FOR_COMMENTED_LIST_ITEM, new RGB(120, 120, 120));
				colorRegistry.put(TEXT_COLOR_FOR_DRIVER_BRANDING, new RGB(58, 57, 116));
				colorRegistry.put(BACKGROUND_COLOR_FOR_SELECTED_USER_PROPERTY, new RGB(0, 0, 0));
				colorRegistry.put(FOREGROUND_COLOR_FOR_SELECTED_USER_PROPERTY, new RGB(255, 255, 255));
				colorRegistry.put(FOREGROUND_COLOR_FOR_TOOLBAR_IMAGEBUTTON, new RGB(255, 255, 255));
				colorRegistry.put(TITLE_FOREGROUND, new RGB(104, 156, 23));

				colorRegistry.put(WORKFLOW_TITLE_BACKGROUND, new RGB(255, 255, 255));
				colorRegistry.put(WORKFLOW_TITLE_FOREGROUND, new RGB(0, 0, 0));
				colorRegistry.put(INVALID_ITEM_FOREGROUND, new RGB(165, 97, 2));
				colorRegistry.put(PROPOSAL_HIGHLIGHT_BACKGROUND, new RGB(165, 197, 200));
				colorRegistry.put(PROPOSAL_FIXTURE_FOREGROUND, new RGB(165, 197, 200));

			}
		});
	}

	/**
	 * Builds the registry lazily on first use and returns the registry's Color for the key;
	 * ColorRegistry.get returns null for a key that was never put.
	 */
	public Color getColor(String colorDescription) {
		if (colorRegistry == null)
			registerColors();
		return colorRegistry.get(colorDescription);
	}
}
