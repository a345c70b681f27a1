/*
 * Modal dialog in which the user picks an existing fixture from a combo or types a new name;
 * getFixture opens it and hands back the result. createUI builds the shell, the fixture row and
 * the button bar before the listeners, because the listeners refer to the combo, the OK button and
 * the error label. Text is filtered as it is typed and checked on every change by parsing it into
 * a Sentence and asking the Language whether it is a valid class name. OK stays disabled while the
 * text is empty or invalid. OK copies the combo text into fixtureName before closing, and Cancel
 * resets it to the empty string.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AllFixtureDialog extends Dialog {

    private Shell dialog;

    private Button okButton;
    private Button cancelButton;
    private Combo paramNameCombo;
    /**
     * Holds the empty string until OK is pressed, and Cancel resets it to that.
     */
    private String fixtureName = "";
    private final List<String> fixtures;
    private final Language language;

    protected Label errorLabel;

    public AllFixtureDialog(Shell parent, List<String> fixtureList, Language language) {
        super(parent);
        this.fixtures = fixtureList;
        this.language = language;
    }

    public void open() {
        createUI();
        EclipseUtil.packAndShowAtCenter(dialog);
    }

    private void createUI() {
        createDialog();
        createTextBox();
        createButtons();
        hookButtonEvents();
        hookParameterNameTextListener();
    }

    private void createDialog() {
        dialog = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        dialog.setLayout(new GridLayout(1,true));
        dialog.setText("Choose Fixture");
    }


    private void createTextBox() {
	Composite c = new Composite(dialog, SWT.NONE);
	c.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
	c.setLayout(new GridLayout(2, false));
	
	createLabel(c, "Fixture:", 0);    
	
	paramNameCombo = new Combo(c, SWT.DROP_DOWN | SWT.V_SCROLL);
	GridData paramBoxGridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
	// At least 300 pixels wide, with up to 10 items visible in the dropdown before it scrolls.
	paramBoxGridData.minimumWidth = 300;
	paramNameCombo.setLayoutData(paramBoxGridData);
	paramNameCombo.setVisibleItemCount(10);
	paramNameCombo.setItems(fixtures.toArray(new String[fixtures.size()]));
	// Spans both grid columns, like the note below, so messages can use the full row.
	errorLabel = createLabel(c, "", 2);
	
	createLabel(c, "Note : You may either use an existing fixture or enter a new name", 2);
    }

    private Label createLabel(Composite c, String labelName, int hspan) {
        Label label = new Label(c, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
        gridData.horizontalSpan = hspan;
        // FILL replaces the BEGINNING alignment given to the constructor, so each label stretches
        // across its cell.
        gridData.horizontalAlignment = SWT.FILL;
        label.setLayoutData(gridData);
        label.setText(labelName);
        return label;
    }

    private void createButtons() {
        Composite buttonBarComposite = createButtonBarComposite();
        addHelpToDialog(buttonBarComposite);
        Composite okCancelComposite = new Composite(buttonBarComposite,SWT.NONE);
        GridData buttonGridData = new GridData(SWT.RIGHT, SWT.CENTER,true,true);
        okCancelComposite.setLayoutData(buttonGridData);
        okCancelComposite.setLayout(new GridLayout(2,true));
        // Set after setLayoutData, yet still applied because the composite holds this same
        // GridData object.
        buttonGridData.widthHint = 170;
        // OK starts disabled and is enabled only once validation accepts some text; Cancel is
        // usable at once.
        okButton = createButton(okCancelComposite, "&OK", false);
        cancelButton = createButton(okCancelComposite, "&Cancel", true);
        dialog.setDefaultButton(okButton);
    }

    private void addHelpToDialog(Composite buttonBarComposite) {
	SWTUtils.configureHelp(buttonBarComposite, getParent());
    }

    private Composite createButtonBarComposite() {
	Composite buttonBarComposite = new Composite(dialog,SWT.NONE);
        buttonBarComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        buttonBarComposite.setLayout(new GridLayout(2,true));
	return buttonBarComposite;
    }

    private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
        Button button = new Button(okCancelComposite, SWT.PUSH);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        button.setLayoutData(layoutData);
        button.setText(buttonLabel);
        button.setEnabled(enable);
        return button;
    }

    private void hookButtonEvents() {
        okButton.addSelectionListener(new SelectionListener() {
            @SuppressWarnings("synthetic-access")
            public void widgetDefaultSelected(SelectionEvent e) {
                // The text must be read before close, because closing the shell disposes the
                // combo.
                fixtureName = paramNameCombo.getText();
                dialog.close();
            }

            public void widgetSelected(SelectionEvent e) {
                // A click is handled the same way as default selection.
                widgetDefaultSelected(e);
            }
        });
        cancelButton.addSelectionListener(new SelectionListener() {
            @SuppressWarnings("synthetic-access")
            public void widgetDefaultSelected(SelectionEvent e) {
                fixtureName = "";
                dialog.close();
            }

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }
        });
    }

    private void hookParameterNameTextListener() {
        paramNameCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                readAndValidateFixtureName();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        paramNameCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                // Empty text disables OK and clears any old error without running the language
                // check.
                if (paramNameCombo.getText().equals("")) {
                    okButton.setEnabled(false);
                    errorLabel.setText("");
                }
                else {
                    readAndValidateFixtureName();
                }
            }
        });
	
        paramNameCombo.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // e.text is the whole inserted string, checked as one unit: typing 'a' or '_'
                // passes, but pasting 'a_b' or 'x-y' is dropped whole, since only a lone
                // underscore is exempted. Deletions insert an empty string, which
                // isAlphanumericSpace accepts.
                if ((!"_".equals(e.text)) && (!StringUtils.isAlphanumericSpace(e.text))) {
                    e.text = "";
                }
            }
        });
    }

    private void readAndValidateFixtureName() {
        validateFixtureName(paramNameCombo.getText());
    }

    private void validateFixtureName(String fixture) {
        CommentParser commentParser = new CommentParser();
        Sentence className = commentParser.parse(fixture);
        // Error text and OK are reset first, so a name the language accepts leaves OK enabled; the
        // callback below reverses this for an invalid name.
        errorLabel.setText("");
        okButton.setEnabled(true);
        language.isValidClassName(className, new LanguageValidationCallback() {
            @SuppressWarnings("synthetic-access")
            public void invalidIdentifier(String aText, String aReason) {
                // Shows the offending text, then ': ' and the language's reason.
                errorLabel.setText(aText+": "+aReason);
                okButton.setEnabled(false);
            }
        });
    }

    public String getFixture() {
        // Returns fixtureName as it stands once open returns; an empty string means Cancel, or
        // that the shell was closed without OK.
        open();
        return fixtureName;
    }

}
