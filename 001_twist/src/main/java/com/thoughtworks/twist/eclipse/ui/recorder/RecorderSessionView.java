/*
 * Builds and drives a small always-on-top SWT window for a record session. It shows the current
 * step or context line, a status line, Record / Execute Manually / End Session buttons, a
 * manual-execution panel and a fixture panel for saving a recorded step. Callers register
 * ViewAction callbacks through the on* methods; these run synchronously on the UI thread, attach
 * listeners and usually store an undo action in unHookActions, which close runs before disposing
 * the shell. State methods such as playingBack, showStepOption, showRecordingOptions and
 * startManualExecution update the labels and then pass a ViewState to renderView, which shows,
 * hides, enables or disables panels and picks the default button. initializeUI has to run first,
 * because it creates every widget the other methods dereference.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;
import com.thoughtworks.twist.eclipse.core.utils.UIThreadRunnable;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RecorderSessionView implements RecorderView, RecorderViewActions {
	/**
	 * Callback that may add widgets to the branding composite; if it adds none, createBranding
	 * hides that composite.
	 */
	public interface RenderBrandingAction {
		void render(Composite parent);
	}

	/**
	 * Each constant maps a session phase to a fixed set of enable, visibility and default-button
	 * changes, applied through renderView.
	 */
	private enum ViewState {
		PLAYBACK {
			@Override
			void render(RecorderSessionView view) {
				view.disableActionButtons();
			}
		},
		/**
		 * Same effect as PLAYBACK: record options off, both option panels excluded, End Session as
		 * default button.
		 */
		INITIALIZE {
			@Override
			void render(RecorderSessionView view) {
				view.disableActionButtons();
			}
		},
		/**
		 * Hides the manual panel first and then applies the same disabled layout as PLAYBACK.
		 */
		MANUAL_EXEC_DONE {
			@Override
			void render(RecorderSessionView view) {
				view.resetAfterManualExecution();
			}
		},
		RECORDED {
			@Override
			void render(RecorderSessionView view) {
				view.disableActionButtons();
			}
		},
		/**
		 * Record and manual-init buttons enabled, fixture panel hidden, Record as default so Enter
		 * starts recording.
		 */
		RECORD_OPTION {
			@Override
			void render(RecorderSessionView view) {
				view.setRecordingOptions(true, false);
				view.setDefaultAndRelayout(view.recordButton);
			}
		},
		/**
		 * Record options are locked while the fixture panel appears, and Save is made default so
		 * Enter saves the step.
		 */
		RECORDING {
			@Override
			void render(RecorderSessionView view) {
				view.setRecordingOptions(false, true);
				view.setDefaultAndRelayout(view.saveStepButton);
			}
		},
		/**
		 * Ends with the fixture panel hidden, the record buttons disabled and the manual panel
		 * visible, with its button as default.
		 */
		MANUAL_EXEC {
			@Override
			void render(RecorderSessionView view) {
				view.setRecordingOptions(false, false);
				view.setManaulOptions(false);
				view.enablePanel(view.manualPanel, true);
				view.setDefaultAndRelayout(view.manualButton);
			}
		};
		abstract void render(RecorderSessionView view);
	}

	private static final String RECORDER_POWERED_BY_SAHI = "Powered by Sahi";

	private static final String LB_ENDING_SESSION = "Ending Session...";

	private static final String CONTEXT_LABEL_PREFIX = "Context : ";

	private static final String STEP_LABEL_PREFIX = "Step : ";

	private static final String MSG_RERECORD_STEP = "The Re-recorded step will be saved into it's existing fixture:";

	/**
	 * scaledWidth divides the monitor client width by this, e.g. a 1920-pixel-wide monitor gives a
	 * 384-pixel width hint for wrapped labels.
	 */
	private static final int WIDTH_FACTOR_RELATIVE_TO_MONITOR = 5;

	private static final String TXT_RECORDING = "Recording...";

	private static final String TXT_RECORDING_SAVED = "Recording Saved";

	private static final String MANUAL_EXEC_DONE = "Manual Execution done";

	private static final String MSG_WAIT_FOR_MANUAL_EXEC = "Waiting for manual execution";

	private static final String TXT_DO_MANUAL_EXEC = "Done with manual execution";

	private static final String TXT_STATUS = "Status: ";

	private static final String STATUS_READY_TO_RECORD = "Ready";

	private static final String STATUS_PLAYBACK = "Playing back...";

	private static final String STATUS_RECORDING_IN_PROGRESS = "Record session in progress...";

	private static final String TXT_FIXTURE = "Fixture:";
	private static final String LBL_DISCARD_ACTION = "&Discard";
	private static final String LBL_MANUAL_ACTION = "Execute &Manually";
	private static final String LBL_RECORD_ACTION = "&Record";
	private static final String LBL_END_SESSION_ACTION = "End Session";
	private static final String LBL_RECORDER_TITLE = "Twist Recorder";
	private static final String LBL_SAVE_STEPS_ACTION = "&Save Recorded Step";
	private static final String MSG_SAVE_STEP_INFO = "Save the step being recorded into a fixture or enter a new name.";

	private Shell shell;
	private StyledText statusLabel;
	private StyledText stepLabel;
	private Button endSessionButton;
	private Button recordButton;
	private Button manualInitButton;
	private Composite fixturesPanel;
	private Combo fixturesCombo;
	/**
	 * Undo actions collected by the on* registration methods; close runs them all and then empties
	 * the list.
	 */
	private List<ViewAction> unHookActions = new ArrayList<ViewAction>();
	private Label fixtureErrorLabel;
	private Button saveStepButton;
	private Button discardStepButton;
	private Composite manualPanel;
	private Button manualButton;
	private Label infoLabel;
	private final RenderBrandingAction brandingAction;

	public RecorderSessionView(RenderBrandingAction brandingAction) {
		this.brandingAction = brandingAction;
	}

	/**
	 * Order matters: the shell must exist before any create* call, since each adds children to it
	 * and scaledWidth reads its monitor. GridLayout stacks children in creation order, so this
	 * order is also the top-to-bottom order of the window. The end-session listener is added after
	 * createActionButtons because it needs endSessionButton.
	 */
	private void createUI() {
		createDialog();
		createClosePanel();
		createStepLabel();
		createStatusLabel();
		createActionButtons();
		createManualExecPanel();
		createFixturesPanel();
		createBranding();
		addEndSessionButtonListener();
	}

	/**
	 * Lets the branding callback fill its own composite; an empty result is hidden and the shell
	 * re-laid out.
	 */
	private void createBranding() {
		Composite brandPanel = createComposite(shell, 1);
		brandingAction.render(brandPanel);
		if (brandPanel.getChildren().length == 0) {
			brandPanel.setVisible(false);
			relayout();
		}
	}

	/**
	 * The manual panel starts hidden and excluded from layout until the MANUAL_EXEC state shows
	 * it.
	 */
	private void createManualExecPanel() {
		manualPanel = createComposite(shell, 1);
		createSeparator(manualPanel);
		manualButton = new Button(manualPanel, SWT.FLAT);
		manualButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		manualButton.setText(TXT_DO_MANUAL_EXEC);
		enablePanel(manualPanel, false);
	}

	private void setRecordingOptions(boolean allowRecord, boolean allowFixtureSelection) {
		allowRecordOptions(allowRecord);
		enablePanel(fixturesPanel, allowFixtureSelection);
	}

	private void setManaulOptions(boolean allowManualExec) {
		enablePanel(manualPanel, allowManualExec);
	}

	/**
	 * layout repositions children, then pack resizes the shell to its preferred size, so showing
	 * or hiding panels grows or shrinks the window.
	 */
	private void relayout() {
		shell.layout();
		shell.pack();
	}

	/**
	 * The default button fires on Enter; focus is moved too so keyboard users land on it.
	 */
	private void setDefaultButton(Button button) {
		shell.setDefaultButton(button);
		button.setFocus();
	}

	private void createDialog() {
		shell = new Shell(SWT.ON_TOP | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		shell.setLayoutData(layoutData);
		shell.setLayout(new GridLayout(1, true));
		shell.setText(LBL_RECORDER_TITLE);
	}

	/**
	 * Places the shell 10 pixels in from the right edge and centred vertically. Example: monitor
	 * 1920x1080, shell 400x300 gives x = 1920-400-10 = 1510 and y = (1080-300)/2 = 390.
	 */
	private void setDialogPosition() {
		Rectangle monitorClientArea = shell.getMonitor().getClientArea();
		final Rectangle shellClientArea = shell.getClientArea();
		shell.setLocation(monitorClientArea.width - shellClientArea.width - 10, (monitorClientArea.height - shellClientArea.height) / 2);
	}

	/**
	 * A fixed bold heading at the top; the StyledText is local and is never updated after
	 * creation.
	 */
	private void createClosePanel() {
		Composite closePanel = createComposite(shell, 1);
		GridLayout panelLayout = (GridLayout) closePanel.getLayout();
		panelLayout.marginWidth = 0;
		panelLayout.makeColumnsEqualWidth = true;
		GridData panelGrid = (GridData) closePanel.getLayoutData();
		panelGrid.grabExcessHorizontalSpace = true;
		StyledText recorderLabel = createStyledText(closePanel, false, SWT.FILL, true);
		stylifyText(recorderLabel, STATUS_RECORDING_IN_PROGRESS, "");
	}

	/**
	 * Only the prefix is bold: with "Status: " (8 chars), characters 0 to 7 are bold and the rest
	 * plain. With an empty textToStyle the whole text is bold.
	 */
	private void stylifyText(StyledText styledText, String prefix, String textToStyle) {
		styledText.setText(prefix + textToStyle);
		StyleRange styleRange = new StyleRange(0, prefix.length(), styledText.getForeground(), styledText.getBackground(), SWT.BOLD);
		styledText.setStyleRange(styleRange);
	}

	/**
	 * Read-only, disabled StyledText painted with the parent background, so it reads as a label
	 * but can wrap and mix styles. A width hint is set only on request, so that wrapping happens
	 * at the scaled width instead of widening the shell.
	 */
	private StyledText createStyledText(Composite parent, boolean shouldSetLayoutWidth, final int horizontalAlignment, final boolean grabExcess) {
		StyledText styledText = new StyledText(parent, SWT.WRAP);
		GridData layoutData = new GridData(horizontalAlignment, SWT.CENTER, grabExcess, false);
		if (shouldSetLayoutWidth)
			layoutData.widthHint = scaledWidth();
		styledText.setLayoutData(layoutData);
		styledText.setEditable(false);
		styledText.setEnabled(false);
		styledText.setBackground(parent.getBackground());
		return styledText;
	}

	private void createStepLabel() {
		stepLabel = createStyledText(shell, true, SWT.FILL, true);
	}

	/**
	 * Three columns, one per button. End Session starts disabled; playingBack enables it for step
	 * lines.
	 */
	private void createActionButtons() {
		Composite actionComposite = createComposite(shell, 3);
		recordButton = new Button(actionComposite, SWT.FLAT);
		recordButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		recordButton.setImage(PluginRegistry.getImage("RECORD_ENABLED_ICON"));
		recordButton.setText(LBL_RECORD_ACTION);
		manualInitButton = new Button(actionComposite, SWT.FLAT);
		manualInitButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		manualInitButton.setImage(PluginRegistry.getImage("EXECUTE_MANUAL_ENABLED_ICON"));
		manualInitButton.setText(LBL_MANUAL_ACTION);
		endSessionButton = new Button(actionComposite, SWT.FLAT);
		endSessionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		endSessionButton.setImage(PluginRegistry.getImage("CLOSE"));
		endSessionButton.setText(LBL_END_SESSION_ACTION);
		endSessionButton.setEnabled(false);
	}

	/**
	 * Only changes the button's look while ending; the real close callback is a second Selection
	 * listener added by onCloseDialog.
	 */
	private void addEndSessionButtonListener() {
		endSessionButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				endSessionButton.setEnabled(false);
				endSessionButton.setText(LB_ENDING_SESSION);
				endSessionButton.getParent().layout();
			}
		});
	}

	private void createSeparator(Composite parent) {
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		Label separator = formToolkit.createSeparator(parent, SWT.HORIZONTAL | SWT.SHADOW_IN);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * The combo is DROP_DOWN, so the user may pick an existing fixture or type a new name. The
	 * panel stays hidden until a state renders it.
	 */
	private void createFixturesPanel() {
		fixturesPanel = createComposite(shell, 1);
		createSeparator(fixturesPanel);
		infoLabel = createWrappableLabel(fixturesPanel);
		infoLabel.setText(MSG_SAVE_STEP_INFO);
		fixtureErrorLabel = createWrappableLabel(fixturesPanel);
		Composite comboComposite = new Composite(fixturesPanel, SWT.NONE);
		GridLayout ccLayout = new GridLayout(2, false);
		ccLayout.marginWidth = 0;
		comboComposite.setLayout(ccLayout);
		comboComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label fixtureLabel = new Label(comboComposite, SWT.NONE);
		fixtureLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fixtureLabel.setText(TXT_FIXTURE);
		fixturesCombo = new Combo(comboComposite, SWT.DROP_DOWN | SWT.V_SCROLL);
		fixturesCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createFixtureActions(fixturesPanel);
		fixturesPanel.setVisible(false);
	}

	private void createFixtureActions(Composite parent) {
		Composite fixtureButtonsComposite = createComposite(parent, 2);
		saveStepButton = new Button(fixtureButtonsComposite, SWT.FLAT);
		saveStepButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		saveStepButton.setText(LBL_SAVE_STEPS_ACTION);
		discardStepButton = new Button(fixtureButtonsComposite, SWT.FLAT);
		discardStepButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		discardStepButton.setText(LBL_DISCARD_ACTION);
	}

	/**
	 * The width hint makes SWT.WRAP break long text at the scaled width instead of stretching the
	 * shell.
	 */
	private Label createWrappableLabel(Composite parent) {
		Label errorLabel = new Label(parent, SWT.WRAP);
		final GridData errorlayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		errorlayoutData.widthHint = scaledWidth();
		errorLabel.setLayoutData(errorlayoutData);
		return errorLabel;
	}

	private int scaledWidth() {
		return shell.getMonitor().getClientArea().width / WIDTH_FACTOR_RELATIVE_TO_MONITOR;
	}

	/**
	 * Gives the composite a GridData, which enablePanel casts to, and a non-equal-width GridLayout
	 * with the given column count.
	 */
	private Composite createComposite(Composite parent, int columns) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		buttonComposite.setLayout(new GridLayout(columns, false));
		return buttonComposite;
	}

	private void createStatusLabel() {
		statusLabel = createStyledText(shell, true, SWT.FILL, true);
	}

	private void renderView(ViewState viewstate) {
		viewstate.render(this);
	}

	private void setStatusMessage(String statusMessage) {
		stylifyText(statusLabel, TXT_STATUS, statusMessage);
	}

	/**
	 * The listener instance is returned so the matching unhook action can remove exactly this
	 * object later.
	 */
	private SelectionListener createButtonActionListener(final ViewAction action) {
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			protected void handleSelection(SelectionEvent e) {
				action.execute();
			}
		};
		return selectionListener;
	}

	/**
	 * Removal works only with the same listener instance that was added, which is why both are
	 * captured here.
	 */
	private ViewAction createUnhookActionFromButton(final Button button, final SelectionListener buttonListener) {
		return new ViewAction() {
			public void execute() {
				button.removeSelectionListener(buttonListener);
			}
		};
	}

	private void setStep(String text, String prefix) {
		stylifyText(stepLabel, prefix, text);
	}

	/**
	 * Selects the first entry. SWT ignores an out-of-range index, so an empty list selects
	 * nothing. For a re-record the combo is disabled, so the step stays in the supplied fixture.
	 */
	private void setFixtures(String[] fixtureList, boolean disableFixtureSelection) {
		fixturesCombo.setItems(fixtureList);
		fixturesCombo.select(0);
		fixturesCombo.setEnabled(!disableFixtureSelection);
	}

	/**
	 * exclude makes GridLayout skip the panel entirely, so a hidden panel leaves no gap. The
	 * change takes effect only on the next layout, which is why callers go on to relayout.
	 */
	private void enablePanel(Composite panel, boolean value) {
		panel.setVisible(value);
		((GridData) panel.getLayoutData()).exclude = !value;
	}

	private void setDefaultAndRelayout(Button button) {
		setDefaultButton(button);
		relayout();
	}

	private void allowRecordOptions(boolean option) {
		recordButton.setEnabled(option);
		manualInitButton.setEnabled(option);
	}

	private void setInfoLabel(boolean reRecord) {
		infoLabel.setText(reRecord ? MSG_RERECORD_STEP : MSG_SAVE_STEP_INFO);
	}

	/**
	 * Runs asynchronously, so it may return before the window appears; the position is computed
	 * from the shell's current size.
	 */
	public void openDialog() {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				setDialogPosition();
				EclipseUtil.packAndShow(shell);
			}
		});
	}

	/**
	 * Save stays disabled until clearSelectionError runs. Relayout is needed because the error
	 * text may wrap and change the window height.
	 */
	public void fixtureSelectionError(String errorMsg) {
		saveStepButton.setEnabled(false);
		fixtureErrorLabel.setText(errorMsg);
		relayout();
	}

	public void clearSelectionError() {
		saveStepButton.setEnabled(true);
		fixtureErrorLabel.setText("");
	}

	/**
	 * Shows the line being replayed and marks it as a context or a step by its prefix.
	 */
	public void playingBack(final LineContent lineContent) {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				setStatusMessage(STATUS_PLAYBACK);
				setStep(lineContent.text(), getLabelPrefix(lineContent));
				renderView(ViewState.PLAYBACK);
				setEndSessionButton(lineContent);
			}
		});
	}

	/**
	 * End Session is enabled only while a step line plays back, and disabled for a context line.
	 */
	private void setEndSessionButton(final LineContent lineContent) {
		if (lineContent.isContext())
			endSessionButton.setEnabled(false);
		else
			endSessionButton.setEnabled(true);
	}

	protected String getLabelPrefix(final LineContent lineContent) {
		return lineContent.isContext() ? CONTEXT_LABEL_PREFIX : STEP_LABEL_PREFIX;
	}

	/**
	 * Returns the combo text, which may be a typed name that is not in the list.
	 */
	public String getSelectedFixtureName() {
		return fixturesCombo.getText();
	}

	/**
	 * One listener serves both the window close box and the End Session button, so either runs the
	 * action. The undo action removes it from both. syncExec ensures it is attached before this
	 * returns.
	 */
	public void onCloseDialog(final ViewAction action) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				final Listener closeListener = new Listener() {
					public void handleEvent(Event event) {
						action.execute();
					}
				};
				shell.addListener(SWT.Close, closeListener);
				endSessionButton.addListener(SWT.Selection, closeListener);
				unHookActions.add(new ViewAction() {
					public void execute() {
						shell.removeListener(SWT.Close, closeListener);
						endSessionButton.removeListener(SWT.Selection, closeListener);
					}
				});
				return RecorderSessionView.this;
			}
		});
	}

	public void onStartRecord(final ViewAction action) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				SelectionListener recordButtonListener = createButtonActionListener(action);
				recordButton.addSelectionListener(recordButtonListener);
				unHookActions.add(createUnhookActionFromButton(recordButton, recordButtonListener));
				return RecorderSessionView.this;
			}
		});
	}

	public void onManualExecutionDone(final ViewAction action) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				SelectionListener manualExecListener = createButtonActionListener(action);
				manualButton.addSelectionListener(manualExecListener);
				unHookActions.add(createUnhookActionFromButton(manualButton, manualExecListener));
				return RecorderSessionView.this;
			}
		});
	}

	public void onDiscardStep(final ViewAction action) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				SelectionListener discardListener = createButtonActionListener(action);
				discardStepButton.addSelectionListener(discardListener);
				unHookActions.add(createUnhookActionFromButton(discardStepButton, discardListener));
				return RecorderSessionView.this;
			}
		});
	}

	public void onSaveSteps(final ViewAction action) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				SelectionListener saveStepListener = createButtonActionListener(action);
				saveStepButton.addSelectionListener(saveStepListener);
				unHookActions.add(createUnhookActionFromButton(saveStepButton, saveStepListener));
				return RecorderSessionView.this;
			}
		});
	}

	/**
	 * Each text change clears the previous error, re-enabling Save, before running the validation
	 * action, which may set a new error. Each verify event is judged as a whole: a single "_"
	 * passes, and an empty string (a deletion) passes the alphanumeric-space check. A pasted "a_b"
	 * or "a-b" is dropped entirely. Only the modify listener gets an undo action.
	 */
	public void onValidateFixtureName(final ViewAction viewAction) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				final ModifyListener modifyListener = new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						clearSelectionError();
						viewAction.execute();
					}
				};
				fixturesCombo.addModifyListener(modifyListener);
				// Only underscores, letters, digits and spaces may be typed into the fixture name
				fixturesCombo.addVerifyListener(new VerifyListener() {
					public void verifyText(VerifyEvent e) {
						if (!"_".equals(e.text)) {
							if (!StringUtils.isAlphanumericSpace(e.text)) {
								e.text = "";
							}
						}
					}
				});
				unHookActions.add(new ViewAction() {
					public void execute() {
						fixturesCombo.removeModifyListener(modifyListener);
					}
				});
				return RecorderSessionView.this;
			}
		});
	}

	/**
	 * A re-record passes true, which disables the combo and switches the info text to the
	 * re-record message.
	 */
	public void showStepOption(final String stepText, final String[] fixtureList, final boolean isRerecord) {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				setStep(stepText, STEP_LABEL_PREFIX);
				setFixtures(fixtureList, isRerecord);
				setInfoLabel(isRerecord);
				setStatusMessage(STATUS_READY_TO_RECORD);
				renderView(ViewState.RECORD_OPTION);
			}
		});
	}

	/**
	 * If the shell is already disposed, for example by the close box, the listeners are gone with
	 * their widgets, so the list is only cleared. Otherwise each listener is removed before
	 * disposal.
	 */
	public void close() {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				if (shell.isDisposed()) {
					unHookActions.clear();
					return;
				}
				for (ViewAction unhookAction : unHookActions)
					unhookAction.execute();
				unHookActions.clear();
				shell.dispose();
			}
		});
	}

	public void showRecordingOptions() {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				setStatusMessage(TXT_RECORDING);
				renderView(ViewState.RECORDING);
			}
		});
	}

	/**
	 * Unlike most state methods this does not hop to the UI thread, so it must be called from it,
	 * as the button handlers in main do.
	 */
	public void recordingSaved() {
		setStatusMessage(TXT_RECORDING_SAVED);
		renderView(ViewState.RECORDED);
	}

	/**
	 * Returns to the option choice after a discard, with the Record button as default again.
	 */
	public void recordingDiscarded() {
		setStatusMessage(STATUS_READY_TO_RECORD);
		renderView(ViewState.RECORD_OPTION);
	}

	public void manualExecDone() {
		setStatusMessage(MANUAL_EXEC_DONE);
		renderView(ViewState.MANUAL_EXEC_DONE);
	}

	/**
	 * Display.syncExec blocks the caller until all widgets exist and the initial disabled state is
	 * rendered.
	 */
	public void initializeUI() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				createUI();
				renderView(ViewState.INITIALIZE);
			}
		});
	}

	/**
	 * Turns off record options and hides the fixture panel, leaving End Session as the default and
	 * only active choice.
	 */
	public void disableActionButtons() {
		setRecordingOptions(false, false);
		setDefaultAndRelayout(endSessionButton);
	}

	public void resetAfterManualExecution() {
		setManaulOptions(false);
		disableActionButtons();
	}

	/**
	 * The step text is shown with the step prefix while the window waits for the user to press the
	 * manual-done button.
	 */
	public void startManualExecution(final String step) {
		UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
			public void run() {
				setStep(step, STEP_LABEL_PREFIX);
				setStatusMessage(MSG_WAIT_FOR_MANUAL_EXEC);
				renderView(ViewState.MANUAL_EXEC);
			}
		});
	}

	/**
	 * Unlike the other on* methods this stores no undo action; the listener remains until the
	 * button is disposed.
	 */
	public void onStartManualExecution(final ViewAction viewAction) {
		UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				manualInitButton.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						viewAction.execute();
					}
				});
				return RecorderSessionView.this;
			}
		});
	}

	/**
	 * Standalone harness: it marks the registry as test mode, builds the UI directly and wires
	 * each callback to the view's own state changes. Fixture names containing "-" are reported as
	 * invalid.
	 */
	public static void main(String[] args) {
		PluginRegistry.markTest();
		final RecorderSessionView recorderSessionView = new RecorderSessionView(new RenderBrandingAction() {
			public void render(Composite parent) {
				System.out.println("Powered by Java Foo!");
			}
		});
		recorderSessionView.createUI();
		recorderSessionView.onCloseDialog(new ViewAction() {
			public void execute() {
				recorderSessionView.close();
			}
		});
		recorderSessionView.onStartRecord(new ViewAction() {
			public void execute() {
				recorderSessionView.showRecordingOptions();
			}
		});
		recorderSessionView.onSaveSteps(new ViewAction() {
			public void execute() {
				recorderSessionView.recordingSaved();
			}
		});
		recorderSessionView.onDiscardStep(new ViewAction() {
			public void execute() {
				recorderSessionView.recordingDiscarded();
			}
		});
		recorderSessionView.onManualExecutionDone(new ViewAction() {
			public void execute() {
				recorderSessionView.manualExecDone();
			}
		});
		recorderSessionView.onValidateFixtureName(new ViewAction() {
			public void execute() {
				String selectedFixtureName = recorderSessionView.getSelectedFixtureName();
				recorderSessionView.clearSelectionError();
				if (selectedFixtureName.contains("-"))
					recorderSessionView.fixtureSelectionError("Error: " + selectedFixtureName + " contains invalid character");
			}
		});
		recorderSessionView.onStartManualExecution(new ViewAction() {
			public void execute() {
				recorderSessionView.startManualExecution(recorderSessionView.stepLabel.getText());
			}
		});
		// isRerecord is false here, so the combo stays editable, the default info text shows and
		// the RECORD_OPTION state is rendered.
		recorderSessionView.showStepOption("record step 2 that is long enough to cause wrapping", new String[] { "Fixture-A", "FixtureB" }, false);
		recorderSessionView.openDialog();
	}

	/**
	 * Exposes the shell, which is null until initializeUI or createUI has run.
	 */
	public Shell getShell() {
		return shell;
	}

}
