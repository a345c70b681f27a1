/*
 * Supplies the text, icon and alternating background colour for each TestResult row of a results
 * table. initialize must be given the SuiteResults before getBackground runs, because the row
 * index comes from it. The two background colours are created in the constructor and released in
 * dispose. Elements that are not TestResult get no image and the text "nothing".
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.core.ScenarioUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;

import java.util.HashMap;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LabelProvider implements ITableColorProvider,ITableLabelProvider {

    private SuiteResults results;
    private final HashMap<Integer, Color> bgColors = new HashMap<Integer, Color>();
    
    /**
     * Display.getCurrent returns a display only on a UI thread, so the provider must be built
     * there.
     */
    public LabelProvider()
    {
    	bgColors.put(0, new Color(Display.getCurrent(),228,243,243));
    	bgColors.put(1, new Color(Display.getCurrent(),242,249,249));
    }

    public void initialize(SuiteResults results) {
        this.results = results;
    }

    public Color getBackground(Object element, int columnIndex) {
    	// Rows alternate by index parity, so index 3 gives 1 and the lighter colour. An element
    	// not in the list has index -1, and -1 % 2 is -1, for which the map returns null.
    	int i = results.indexof((TestResult)element)%2;
        return bgColors.get(i);
    }

    public Color getForeground(Object element, int columnIndex) {
        return null;
    }

    public Image getColumnImage(Object element, int columnIndex) {
        if (element instanceof TestResult) {
            TwistImageRegistry twistImageRegistry = TwistCorePlugin.getDefault().getTwistImageRegistry();
            TestResult result = (TestResult) element;
            // The icon comes from the row's status and the plugin's image registry.
            return result.status().image(twistImageRegistry);
        }
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof TestResult) {
            TestResult result = (TestResult) element;

            // Shows the name ScenarioUtils derives from the stored test name.
            return ScenarioUtils.asScenarioName(result.getTestName());
        }
        return "nothing";
    }

    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * Releases the two colours made in the constructor, since SWT colours hold system resources
     * until disposed.
     */
    public void dispose() {
        bgColors.get(0).dispose();
        bgColors.get(1).dispose();
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }
}
