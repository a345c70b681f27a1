/*
 * Wraps another ExecutionLaunch and, before passing control on, may add an HTML report listener to
 * the run. A report is set up when the run is manual or the project's Twist properties ask for
 * local reports. Setup builds a timestamped output folder under the configured HTML report folder.
 * It copies templates from the project's report-templates folder, reads project details from
 * twist-conf, and sizes the results by the workspace's scenario count. The private constructor
 * leaves forManualExecution as the only way to create an instance.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.core.ProjectDetails;
import com.thoughtworks.twist.core.ProjectDetailsUtil;
import com.thoughtworks.twist.core.TwistProperties;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.report.ReportOutputListener;
import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.execution.report.TestResults;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.ui.execution.DecoratedLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.EclipseConsole;
import com.thoughtworks.twist.eclipse.ui.execution.ExecutionLaunch;
import com.thoughtworks.twist.eclipse.utils.TwistPropertiesFacade;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class HtmlOutputExecution extends DecoratedLaunch {

	/**
	 * When true, the report is produced whatever the project properties say.
	 */
	private final boolean isManualExecution;

	private HtmlOutputExecution(final ExecutionLaunch launch,
			final boolean isManualExecution) {
		super(launch);
		this.isManualExecution = isManualExecution;
	}

	public static HtmlOutputExecution forManualExecution(
			final ExecutionLaunch launch) {
		return new HtmlOutputExecution(launch, true);
	}

	@Override
	public void execute(final IProject project,
			final List<TestListener> testListeners) {
		// The listener is appended to the caller's list before super.execute, so the wrapped
		// launch gets it along with any listeners already there; the list must therefore accept
		// additions.
		if (isManualExecution || shouldGenerateReports(project)) {
			final TwistWorkspace workspace = TwistCorePlugin.getDefault()
					.getTwistWorkspace();
			// Each run gets a new folder named by the time it started.
			final File outputDir = reportLocation(project);

			final File reportTemplatesDir = getReportsDirectory(project);
			// Templates are copied into the output folder before any test event can reach the
			// listener.
			new ReportUtils().copyReportTemplates(reportTemplatesDir, outputDir);

			final ProjectDetails projectDetails = getDetails(project);
			// Counts every scenario in the project, not only the files being run.
			final TestResults testResults = new TestResults(workspace
					.scenarioCount(project));
			final ReportOutputListener htmlOutputListener = new ReportOutputListener(
					outputDir, new EclipseConsole(), testResults,
					projectDetails);

			testListeners.add(htmlOutputListener);
		}
		super.execute(project, testListeners);
	}

	private ProjectDetails getDetails(final IProject project) {
		// getRawLocation resolves the twist-conf folder to a file-system path for
		// ProjectDetailsUtil.
		final IPath twistConfPath = project.getFolder("twist-conf")
				.getRawLocation();
		final ProjectDetails details = ProjectDetailsUtil.getProjectDetails(
				project.getName(), twistConfPath.toFile());
		return details;
	}

	private File getReportsDirectory(final IProject project) {
		final IFolder projectReportTemplatesDir = project
				.getFolder("report-templates");
		// Joins the project's file-system location with the folder's project-relative path.
		// Example: a project at /work/proj gives /work/proj/report-templates.
		final IPath fullPath = project.getLocation().append(
				projectReportTemplatesDir.getProjectRelativePath());
		return fullPath.toFile();
	}

	private File reportLocation(final IProject project) {
		final File reportFolder = new TwistPropertiesFacade(project)
				.htmlReportFolder();
		final File report = new File(reportFolder, reportName());
		return report;
	}

	/**
	 * The pattern is year-month-day, then hour-minute-second, followed by "-M". Two runs started
	 * in the same second get the same name.
	 */
	private String reportName() {
		final String reportName = new SimpleDateFormat("yyyy-MM-dd,HH-mm-ss")
				.format(new Date())
				+ "-M";
		return reportName;
	}

	private boolean shouldGenerateReports(final IProject project) {
		TwistProperties properties = new TwistPropertiesFacade(project).getProperties();
		// A project without properties gets no local report.
		return properties != null && properties.shouldGenerateLocalReport();
	}
}
