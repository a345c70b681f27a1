package com.thoughtworks.twist.eclipse.ui.wizards;

import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.click;
import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.junit.Test;

public class NewProjectDriverTest {

	// DR0: the New Project wizard's advanced settings offer the registered drivers, or none
	@Test
	public void theWizardOffersTheRegisteredDrivers() throws Exception {
		INewWizard wizard = Workbench.newProjectWizard();
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		try {
			TwistProjectCreatePage page = null;
			for (IWizardPage each : wizard.getPages())
				if (each instanceof TwistProjectCreatePage)
					page = (TwistProjectCreatePage) each;
			// past the licence page, as a licensed user reaches it
			dialog.showPage(page);
			Composite control = (Composite) page.getControl();
			// The driver choices sit in the advanced section that this button opens.
			click(Workbench.find(control, Button.class), "Advanced Settings>>");
			List<String> drivers = new ArrayList<String>();
			Button none = null;
			// "&" in "N&one" marks the mnemonic, so the text is matched with it included. If no
			// such button exists, none stays null and the next line throws.
			for (Button button : Workbench.find(control, Button.class))
				if (button.getText().equals("N&one"))
					none = button;
			// Every button sharing a parent with "N&one" counts as a driver choice, in widget
			// order. That is why the expected list is exactly "[N&one, SWTBot]".
			for (Button button : Workbench.find(none.getParent(), Button.class))
				drivers.add(button.getText());
			// the deprecated Swing driver is not offered
			assertEquals("[N&one, SWTBot]", drivers.toString());
		} finally {
			dialog.close();
		}
	}
}
