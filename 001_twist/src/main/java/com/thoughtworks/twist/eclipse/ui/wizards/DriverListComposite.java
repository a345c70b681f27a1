/*
 * Builds the driver radio group in the wizard: a description, a None choice, and one radio button
 * per registered driver. Drivers are sorted by name within each category, and categories follow
 * the registry's order. When a button becomes selected, its driver, or null for None, goes to
 * every registered listener in the order they were added.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.eclipse.core.projectsetup.IDriverSelectionListener;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class DriverListComposite {
	
	/**
	 * Listeners are notified in insertion order. Duplicates are not filtered, so a listener added
	 * twice is called twice.
	 */
	private final List<IDriverSelectionListener> listeners = new ArrayList<IDriverSelectionListener>();
	private final TwistDriverRegistry driverRegistry = new TwistDriverRegistry();
	
	
	DriverListComposite(Composite parent) {
		
		driverList(parent);
	}
	
	private void driverList(Composite expandBarComposite) {		
		Label driverListDescription = new Label(expandBarComposite, SWT.NONE);
		driverListDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		driverListDescription.setText(Messages.getString("TwistProjectWizard.Advanced_Settings.Driver.Description")); //$NON-NLS-1$
		
		Group driverListComposite = new Group(expandBarComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred width is half the monitor's client area, for example 960 on a 1920-pixel-wide
		// monitor, so long driver lists wrap onto more rows of the RowLayout.
		layoutData.widthHint = expandBarComposite.getMonitor().getClientArea().width / 2 ;
		driverListComposite.setLayoutData(layoutData);
		driverListComposite.setLayout(new RowLayout());
		Button button = new Button(driverListComposite, SWT.RADIO);
		// The & marks the mnemonic letter. Passing a null driver makes this button stand for no
		// driver.
		button.setText("N&one"); //$NON-NLS-1$
		addListener(null, button);

		populateDriverList(driverListComposite);
	}

	private void populateDriverList(Group driverListComposite) {
		for (String category : driverRegistry.getCategories()) {
				createDriversInCategory(driverListComposite, category);
		}
	}
	
	private void createDriversInCategory(Composite driverListComposite, String category) {
		List<TwistDriverFacade> drivers = driverRegistry.getDrivers(category);
		// Sorts the list returned by the registry in place by name, so buttons appear
		// alphabetically within each category.
		Collections.sort(drivers, new Comparator<TwistDriverFacade>(){
			public int compare(TwistDriverFacade category1, TwistDriverFacade category2) {
				return category1.name().compareTo(category2.name());
			}
		});
		for (TwistDriverFacade driver : drivers) {
			createDriver(driverListComposite, driver);
		}
	}

	private void createDriver(Composite driverListComposite, TwistDriverFacade driver) {
		Button button = new Button(driverListComposite, SWT.RADIO);
		button.setText(driver.label());
		addListener(driver, button);
	}
	
	/**
	 * SWT sends selection events to the radio button being cleared as well as the one being set.
	 * Checking getSelection passes on only the newly chosen driver, and default selection is
	 * handled the same way.
	 */
	private void addListener(final TwistDriverFacade driver, final Button button) {
		final SelectionListener listener = new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				if (button.getSelection())
					notifySelected(driver);
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
		};
		button.addSelectionListener(listener);
	}
	
	public void addListener(IDriverSelectionListener listener) {
		listeners.add(listener);
	}
	
	private void notifySelected(TwistDriverFacade driver) {
		for (IDriverSelectionListener listener : listeners)
			listener.driverSelected(driver);
	}
}
