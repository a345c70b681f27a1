/*
 * Builds a vertical pair of Up and Down push buttons that forward clicks to one UpDownListener.
 * Both buttons start disabled, and the owner turns them on through upEnabled and downEnabled.
 * createPartControl must run first, and a listener must be set before an enabled button is
 * clicked.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UpDownButtonsComposite {

	private Button upButtom;
	private UpDownListener listener;
	private Button downButton;

	public void createPartControl(Composite group) {
		Composite buttonsComposite = new Composite(group, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, true));
		// Equal-width column, so the Down button matches the Up button's width.
		buttonsComposite.setLayout(new GridLayout(1, true));

		upButtom = new Button(buttonsComposite, SWT.PUSH);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		// Only the Up button gets the width hint; the Down button fills the same column.
		layoutData.widthHint = 140;
		upButtom.setLayoutData(layoutData);
		// The ampersand makes U a keyboard mnemonic.
		upButtom.setText("&Up");
		upButtom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void handleSelection(SelectionEvent e) {
				listener.moveUp();
			}
		});
		upButtom.setEnabled(false);

		downButton = new Button(buttonsComposite, SWT.PUSH);
		downButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		downButton.setText("&Down");

		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void handleSelection(SelectionEvent e) {
				listener.moveDown();
			}
		});
		downButton.setEnabled(false);
	}

	public void addUpDownListener(UpDownListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires createPartControl to have run, since the buttons exist only after that.
	 */
	public void upEnabled(boolean enabled) {
		upButtom.setEnabled(enabled);
	}

	public void downEnabled(boolean enabled) {
		downButton.setEnabled(enabled);
	}

	public interface UpDownListener {
		void moveUp();

		void moveDown();
	}
}
