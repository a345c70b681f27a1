package com.thoughtworks.twist.rcp;

import static org.junit.Assert.assertEquals;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class TwistWorkbenchStartTest {

	// W1: the stand-alone workbench
	@Test
	public void theWindowOpensInTheTwistPerspective() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		assertEquals("com.thoughtworks.twist.eclipse.ui.perspectives.TwistPerspective",
				window.getActivePage().getPerspective().getId());
	}
}
