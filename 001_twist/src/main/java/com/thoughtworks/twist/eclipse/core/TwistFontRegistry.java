/*
 * Builds a fixed set of SWT fonts the first time one is asked for, caches them by string key, and
 * hands the same Font objects to every caller. The first call to get finds the map empty, picks a
 * display through getDisplay, and lets registerFonts create every font on that display's UI
 * thread. Later calls are plain map lookups. Because the fonts are shared, callers should leave
 * disposal to dispose, which frees the whole set at once.
 */
package com.thoughtworks.twist.eclipse.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class TwistFontRegistry {

	/**
	 * The only sign get checks to decide whether fonts still need building is whether this map is
	 * empty.
	 */
	private final Map<String, Font> nameToFont = new HashMap<String, Font>();

	/**
	 * Keys for get. Each one maps to one family, size and style set in registerFonts; for example,
	 * ARIAL_BOLD_16 is Arial at 16 points with SWT.BOLD. The ITALIC constants hold keys such as
	 * "ArialItalic10", not the field name.
	 */
	public static final String ARIAL_NORMAL_8 = "ArialNormal8";
	public static final String ARIAL_NORMAL_10 = "ArialNormal10";
	public static final String ARIAL_NORMAL_12 = "ArialNormal12";
	public static final String ARIAL_NORMAL_14 = "ArialNormal14";
	public static final String ARIAL_NORMAL_16 = "ArialNormal16";
	public static final String ARIAL_NORMAL_18 = "ArialNormal18";
	public static final String ARIAL_BOLD_16= "ArialBold16";
	public static final String ARIAL_NORMAL_24 = "ArialNormal24";
	public static final String ARIAL_NORMAL_ITALIC_10 = "ArialItalic10";
	public static final String ARIAL_NORMAL_ITALIC_14 = "ArialItalic14";

	public static final String VERDANA_BOLD_8 = "VerdanaBold8";
	public static final String VERDANA_BOLD_9 = "VerdanaBold9";
	public static final String VERDANA_BOLD_10 = "VerdanaBold10";
	public static final String VERDANA_BOLD_11 = "VerdanaBold11";
	public static final String VERDANA_BOLD_14 = "VerdanaBold14";
	public static final String VERDANA_BOLD_18 = "VerdanaBold18";
	public static final String VERDANA_BOLD_ITALIC_10 = "VerdanaBoldItalic10";
	public static final String VERDANA_NORMAL_8 = "VerdanaNormal8";
	public static final String VERDANA_NORMAL_9 = "VerdanaNormal9";
	public static final String VERDANA_NORMAL_10 = "VerdanaNormal10";
	public static final String VERDANA_NORMAL_11 = "VerdanaNormal11";
	public static final String VERDANA_NORMAL_ITALIC_8 = "VerdanaNormalItalic8";
	public static final String VERDANA_NORMAL_ITALIC_9 = "VerdanaNormalItalic9";
	public static final String VERDANA_NORMAL_12 = "VerdanaNormal12";
	
	/**
	 * Key for a bold font taken from a default FontData rather than from a named family.
	 */
	public static final String DEFAULT_BOLD = "DEFAULT_BOLD";

	/**
	 * syncExec runs the body on the display's UI thread and blocks the caller until it ends, so
	 * the map is full by the time get looks it up, even when get is called from another thread.
	 */
	private void registerFonts(final Display display) {
		display.syncExec(new Runnable() {
			public void run() {
				nameToFont.put(ARIAL_NORMAL_8, new Font(display, "Arial", 8, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_10, new Font(display, "Arial", 10, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_12, new Font(display, "Arial", 12, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_14, new Font(display, "Arial", 14, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_16, new Font(display, "Arial", 16, SWT.NORMAL));
				nameToFont.put(ARIAL_BOLD_16,new Font(display,"Arial",16,SWT.BOLD));
				nameToFont.put(ARIAL_NORMAL_18, new Font(display, "Arial", 18, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_24, new Font(display, "Arial", 24, SWT.NORMAL));
				nameToFont.put(ARIAL_NORMAL_ITALIC_10, new Font(display, "Arial", 10, SWT.ITALIC));
				nameToFont.put(ARIAL_NORMAL_ITALIC_14, new Font(display, "Arial", 14, SWT.ITALIC));

				nameToFont.put(VERDANA_BOLD_8, new Font(display, "Verdana", 8, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_9, new Font(display, "Verdana", 9, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_10, new Font(display, "Verdana", 10, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_11, new Font(display, "Verdana", 11, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_14, new Font(display, "Verdana", 14, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_18, new Font(display, "Verdana", 18, SWT.BOLD));
				nameToFont.put(VERDANA_BOLD_ITALIC_10, new Font(display, "Verdana", 10, SWT.BOLD | SWT.ITALIC));
				nameToFont.put(VERDANA_NORMAL_8, new Font(display, "Verdana", 8, SWT.NORMAL));
				nameToFont.put(VERDANA_NORMAL_9, new Font(display, "Verdana", 9, SWT.NORMAL));
				nameToFont.put(VERDANA_NORMAL_10, new Font(display, "Verdana", 10, SWT.NORMAL));
				nameToFont.put(VERDANA_NORMAL_11, new Font(display, "Verdana", 11, SWT.NORMAL));
				nameToFont.put(VERDANA_NORMAL_ITALIC_8, new Font(display, "Verdana", 8, SWT.ITALIC));
				nameToFont.put(VERDANA_NORMAL_ITALIC_9, new Font(display, "Verdana", 9, SWT.ITALIC));
				nameToFont.put(VERDANA_NORMAL_12, new Font(display, "Verdana", 12, SWT.NORMAL));
				
				nameToFont.put(DEFAULT_BOLD, new Font(display, defaultFontData()));
			}
		});
	}

	/**
	 * Starts from a FontData made by its no-argument constructor, ORs SWT.BOLD into the style it
	 * already has, and lowers its height by two. DEFAULT_BOLD is therefore bold and two points
	 * smaller than that starting height.
	 */
	private FontData defaultFontData() {
		FontData fontData = new FontData();
		fontData.setStyle(fontData.getStyle() | SWT.BOLD);
		fontData.setHeight(fontData.getHeight()-2);
		return fontData;
	}
	
	/**
	 * Prefers the display of the active workbench window's shell. Any exception on that chain,
	 * such as a null active window, falls back to Display.getDefault(), and a new Display is
	 * created only if that returns null.
	 */
	private Display getDisplay() {
		try {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		} catch (Exception e) {
			Display defaultDisplay = Display.getDefault();
			if (defaultDisplay == null) {
				return new Display();
			} else {
				return defaultDisplay;
			}
		}
	}

	/**
	 * Fonts are built only while the map is empty, so only the first call pays for creating them.
	 * An unknown name returns null.
	 */
	public Font get(String name) {
		if (nameToFont.isEmpty()) {
			registerFonts(getDisplay());
		}
		return nameToFont.get(name);
	}

	/**
	 * Frees each font's native resource but leaves the entries in the map, so a later get returns
	 * these disposed fonts instead of building new ones.
	 */
	public void dispose() {
		Set<Entry<String, Font>> entrySet = nameToFont.entrySet();
		for (Entry<String, Font> entry : entrySet) {
			entry.getValue().dispose();
		}
	}

}
