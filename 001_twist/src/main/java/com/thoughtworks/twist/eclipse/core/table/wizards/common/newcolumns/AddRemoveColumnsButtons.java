/*
 * Builds a vertical stack of three push buttons: add column, remove column, and a toggle that
 * makes or removes an assertion. Each button's selection is routed to NewColumnsMediator. The
 * object registers itself with the mediator on construction. The mediator then drives the buttons'
 * enabled state through enableRemove, enableAddAssertion, enableRemoveAssertion and
 * disableAssertion. Those calls reach Button fields that exist only after createPartControl has
 * run. The toggle's behaviour is held in an AssertionState, which sets both its label and what a
 * click does.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AddRemoveColumnsButtons {

	private static final String REMOVE_ASSERTION = "Remo&ve Assertion";
	private static final String ADD_ASSERTION = "&Make Assertion";

	/**
	 * Each state sets the toggle's label and enabled flag in apply and decides what a click does
	 * in run. ADD and DISABLE share the same label, but DISABLE greys the button out and its run
	 * does nothing.
	 */
	enum AssertionState {
		ADD(ADD_ASSERTION) {
			@Override
			void apply(Button button) {
				super.apply(button);
				button.setEnabled(true);
			}
			@Override
			void run(Button button, NewColumnsMediator newColumnsMediator) {
				newColumnsMediator.addAssertion(button);
			}
		},
		REMOVE(REMOVE_ASSERTION) {
			@Override
			void apply(Button button) {
				super.apply(button);
				button.setEnabled(true);
			}
			@Override
			void run(Button button, NewColumnsMediator newColumnsMediator) {
				newColumnsMediator.removeAssertion(button);
			}
		},
		DISABLE(ADD_ASSERTION) {
			@Override
			void apply(Button button) {
				super.apply(button);
				button.setEnabled(false);
			}
			@Override
			void run(Button button, NewColumnsMediator newColumnsMediator) {}
		};

		protected final String name;

		private AssertionState(String name) {
			this.name = name;
		}
		
		void apply(Button button) {
			button.setText(name);
		}
		
		abstract void run(Button button, NewColumnsMediator newColumnsMediator);
	}
	
	private Button addColumn;
	private Button removeColumn;
	private final NewColumnsMediator newColumnsMediator;
	private Button toggleAssertionButton;		
	private AssertionAction toggleAction;

	public AddRemoveColumnsButtons(NewColumnsMediator newColumnsMediator) {
		this.newColumnsMediator = newColumnsMediator;
		newColumnsMediator.register(this);
	}
	
	public void createPartControl(Composite parent) {
		Composite buttonContainer = new Composite(parent, SWT.NONE);
		GridData dataForButtons = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		buttonContainer.setLayoutData(dataForButtons);
		buttonContainer.setLayout(new GridLayout(1, false));
		addColumn = new Button(buttonContainer, SWT.PUSH);
		addColumn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		addColumn.setText("&Add Column");
		addAction(addColumn, new Runnable() {
			@Override
			public void run() {
				newColumnsMediator.addColumn();
			}
		});
		
		removeColumn = new Button(buttonContainer, SWT.PUSH);
		removeColumn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeColumn.setText("&Remove Column");
		// Remove starts disabled until the mediator calls enableRemove.
		removeColumn.setEnabled(false);
		addAction(removeColumn, new Runnable() {
			@Override
			public void run() {
				newColumnsMediator.removeColumn();
			}
		});
		
    	toggleAssertionButton = new Button(buttonContainer, SWT.PUSH);
		GridData assertionButtonData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Gives the toggle a preferred width of 140 pixels, while its label switches between the
		// two assertion texts.
		assertionButtonData.widthHint = 140;
    	toggleAssertionButton.setLayoutData(assertionButtonData);
    	toggleAction = new AssertionAction();
		// The toggle is armed before its listener is attached, so it starts greyed out with the
		// make-assertion label.
		toggleAction.armAction(AssertionState.DISABLE);
		addAction(toggleAssertionButton, toggleAction);
	}

	/**
	 * Wraps the runnable in a selection listener, so the button runs its action through
	 * handleSelection whenever it is selected.
	 */
	private void addAction(Button button, final Runnable runnable) {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			protected void handleSelection(SelectionEvent e) {
				runnable.run();
			}
		});
	}
	
	/**
	 * Holds the toggle's current state, and run delegates to that state. Arming a new state
	 * therefore changes the label and the click behaviour together.
	 */
	final class AssertionAction extends MouseAdapter implements Runnable {
		AssertionState state = AssertionState.DISABLE;
		
		public void armAction(AssertionState state) {
			this.state = state;
			this.state.apply(toggleAssertionButton);
		}
		
		@Override
		public void mouseUp(MouseEvent e) {
			run();
		}

		public void run() {
			state.run(toggleAssertionButton, newColumnsMediator);
		}
	}
	
	public void enableRemove(boolean canRemove) {
		removeColumn.setEnabled(canRemove);		
	}

	private void setAssertionState(AssertionState state) {
		toggleAction.armAction(state);
	}
	 
	public void enableRemoveAssertion() {
		setAssertionState(AssertionState.REMOVE);
	}
	
	public void enableAddAssertion() {
		setAssertionState(AssertionState.ADD);
	}

	public void disableAssertion() {
		setAssertionState(AssertionState.DISABLE);
	}

}
