/*
 * A one-page Eclipse wizard that lets the user back up a project and then migrate it to the
 * current Twist version. The static factory stores the source version in a static field before
 * building the wizard, because the page reads it in its constructor for the title and again later
 * for the success text. The page lays out a two-column grid: the caller's message with a Backup
 * button, a label with a Migrate button, a progress area spanning both columns and a hidden result
 * text area. Migrate runs the Migrator inside that progress area, refreshes editors and the
 * project, shows the outcome, disables both buttons and marks the page complete. Finish does no
 * work of its own and returns true.
 */
package com.thoughtworks.twist.eclipse.ui.migration;

import com.thoughtworks.twist.core.Loggers;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.Version;
import com.thoughtworks.twist.eclipse.migration.ui.ExportProject;
import com.thoughtworks.twist.eclipse.migration.utils.ConsoleDisplayMgr;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class ProjectMigrationWizard extends Wizard {
	/**
	 * Shared by every instance: each call to the factory overwrites it, so the title and the
	 * success text show whatever version was stored last.
	 */
	private static String currentVersion;

	/**
	 * The constructor is private, so this is the only way to build the wizard; it must store the
	 * version first because the page constructor reads it.
	 */
	public static IWizard createMigrationWizard(IProject project, String message, Version[] applicableVersions, String currentVersion) {
		ProjectMigrationWizard.currentVersion = currentVersion;
		return new ProjectMigrationWizard(project, message, applicableVersions);
	}

	private ProjectMigrationWizard(IProject project, String message, Version[] applicableVersions) {
		setWindowTitle("Twist Project Migration");
		addPage(new ProjectMigrationProgressPage(project, message, applicableVersions));
		// Logging stays as configured: Spring 5 dropped Log4jConfigurer, the bundle has no
		// log4j.properties and the migration logs through slf4j.
	}

	/**
	 * The migration has already run from the Migrate button, so Finish has nothing left to do;
	 * JFace enables Finish only once the page is marked complete.
	 */
	@Override
	public boolean performFinish() {
		return true;
	}

	static class ProjectMigrationProgressPage extends WizardPage {
		/**
		 * White background for the result area, created once for the class and shared by every
		 * page.
		 */
		private final static Color MIGRATION_STATUS_BG_COLOR = new Color(Display.getCurrent(), 255, 255, 255);
		private final static int PADDING = 4;
		/**
		 * Together with PADDING this sizes the result area: with a 9-point font the height hint is
		 * (9 + 4) * 7 = 91.
		 */
		private final static int LINES = 7;
		final IProject project;
		Version[] applicableVersions;
		private String message;

		protected ProjectMigrationProgressPage(IProject project, String message, Version[] applicableVersions) {
			// The page name is the project name, and the title names the project, the stored
			// source version and the running Twist version.
			super(project.getName(), "Migrate the project '" + project.getName() + "' from " + currentVersion + " to " + MigrationUtils.getCurrentTwistVersion(), TwistCorePlugin.getDefault()
					.getTwistImageRegistry().getDescriptor("twist_large"));
			this.project = project;
			this.message = message;
			this.applicableVersions = applicableVersions;
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);

			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			layoutData.minimumWidth = 300;
			layoutData.minimumHeight = 85;
			composite.setLayoutData(layoutData);

			GridLayout layout = new GridLayout(2, false);
			composite.setLayout(layout);

			final String migrateMessage = "and/or then: ";

			// The page starts incomplete, so Finish stays disabled until a migration succeeds.
			this.setPageComplete(false);

			final Label backupLabel = new Label(composite, SWT.H_SCROLL | SWT.V_SCROLL);
			backupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
			backupLabel.setText(message);
			final Button backupButton = new Button(composite, SWT.PUSH);

			backupButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
			backupButton.setText("Backup");

			backupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// After the export, the caller's message in this label is replaced with a
					// confirmation.
					new ExportProject().export(project);
					backupLabel.setText("Backup was successful.");
				}
			});

			final Label migrateLabel = new Label(composite, SWT.H_SCROLL | SWT.V_SCROLL);
			migrateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
			migrateLabel.setText(migrateMessage);
			
			final Button migrateButton = new Button(composite, SWT.PUSH);
			migrateButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
			migrateButton.setText("Migrate");

			
			// This spans both grid columns and also acts as the progress monitor that
			// performMigration runs the migration in.
			final MigrationMonitorDialog monitor = new MigrationMonitorDialog(composite, new GridLayout(1, false));
			GridData monitorGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			monitorGridData.horizontalSpan = 2;
			monitor.setLayoutData(monitorGridData);
			// Hidden and without layout data until updateTextAreaWithMessage first fills it.
			final Text resultTextArea = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER);
			resultTextArea.setVisible(false);

			migrateButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					performMigration(monitor, resultTextArea, migrateButton, backupButton, applicableVersions);
				}
			});

			setControl(composite);
			TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_twist_migration");
			composite.pack();
		}

		final void performMigration(MigrationMonitorDialog progressMonitor, Text resultTextArea, Button migrateButton, Button backupButton, final Version[] applicableVersions) {
			// The console named "Migration Console" is brought forward with the page's current
			// message.
			ConsoleDisplayMgr.getInstance("Migration Console").bringToFront(getMessage());

			progressMonitor.subTask("Migrating the project to the current version ...");
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				// Every exception from Migrator is wrapped in InvocationTargetException, so the
				// catch below receives the original cause through getTargetException.
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						new Migrator().migrate(project, monitor, applicableVersions);
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					}
				}
			};
			try {
				progressMonitor.run(true, true, runnable);
			} catch (InvocationTargetException e) {
				String causeReason = StringUtils.nullSafeMessage(e.getTargetException());
				String message = "There was an error migrating the project '" + project.getName() + "': " + causeReason;
				updateTextAreaWithMessage(resultTextArea, message);
				throw new RuntimeException();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Refresh failures are only logged; the migration is still reported as successful.
			try {
				Resources.refreshScenarioEditors();
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (Exception e) {
				Loggers.MIGRATION.error("Unable to refresh project/open editors " + project.getName(), e);
			}
			updateTextAreaWithMessage(resultTextArea, migrationSuccessMessage(applicableVersions));
			// Disabling both buttons keeps the user from running the migration or backup again;
			// completing the page enables Finish, and the dialog then disables Cancel.
			migrateButton.setEnabled(false);
			backupButton.setEnabled(false);
			this.setPageComplete(true);
		}

		/**
		 * The text is built from the project name, the stored source version and the running Twist
		 * version.
		 */
		private String migrationSuccessMessage(Version[] applicableVersions) {
			return "Migration finished successfully...\n\nThe project '" + project.getName() + "' was migrated successfully from " + currentVersion + " to "
					+ MigrationUtils.getCurrentTwistVersion();
		}

		private void updateTextAreaWithMessage(Text resultTextArea, String message) {
			// Layout data is attached here rather than when the text area is created, so the area
			// takes space in the grid only once there is text to show; it spans both columns.
			GridData resultGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Only the first FontData entry of the font is used for the height.
			FontData fontData = resultTextArea.getFont().getFontData()[0];
			resultGridData.heightHint = (fontData.getHeight() + PADDING) * LINES;
			resultGridData.horizontalSpan = 2;
			resultTextArea.setLayoutData(resultGridData);
			resultTextArea.setText(message);
			resultTextArea.setBackground(MIGRATION_STATUS_BG_COLOR);
			resultTextArea.setVisible(true);
			resultTextArea.setEditable(false);
			resultTextArea.setEnabled(true);
			// Re-laying out the parent is needed for the newly sized and now visible area to take
			// its space.
			resultTextArea.getParent().layout();
		}
	}

}
