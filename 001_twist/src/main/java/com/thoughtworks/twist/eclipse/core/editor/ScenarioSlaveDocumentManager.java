/*
 * Manages one slave document for one master. createSlaveDocument parses the master text into a
 * Scenario and a TableModel and returns a new Document holding the scenario's text. The mapping
 * between the two is built only for that current slave. A later createSlaveDocument call replaces
 * the stored master, scenario, table model and slave, and ScenarioDocumentAdapter reads the
 * scenario from here.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TableModel;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentInformationMapping;
import org.eclipse.jface.text.ISlaveDocumentManager;
import org.eclipse.jface.text.ISlaveDocumentManagerExtension;

public class ScenarioSlaveDocumentManager implements ISlaveDocumentManager, ISlaveDocumentManagerExtension {

	private Scenario scenario;

	private IDocument master;

	private Document slave;

	private TableModel tableModel;

	final IProject project;

	public ScenarioSlaveDocumentManager(IProject project) {
		this(project, new ExtractedConceptUIProvider(project));
	}

	public ScenarioSlaveDocumentManager(IProject project, ExtractedConceptsProvider provider) {
		this.project = project;
		this.provider = provider;
	}

	private ExtractedConceptsProvider provider;

	/**
	 * A new mapping, starting in NORMAL mode, is made on each call, but only for the current
	 * slave; any other document gets null.
	 */
	public IDocumentInformationMapping createMasterSlaveMapping(IDocument slave) {
		return isSlaveDocument(slave) ? new ScenarioDocumentInformationMapping(scenario) : null;
	}

	/**
	 * A null master returns null and leaves the earlier state untouched.
	 */
	public IDocument createSlaveDocument(IDocument master) {
		if (master == null) {
			return null;
		}

		this.master = master;
		scenario = new ScenarioParser().parse(master.get(), provider);
		tableModel = new TableModel(scenario);
		slave = new Document(scenario.text());
		return slave;
	}

	/**
	 * Clears the stored slave whatever the argument; master and scenario stay, and isSlaveDocument
	 * is false afterwards.
	 */
	public void freeSlaveDocument(IDocument slave) {
		this.slave = null;
	}

	/**
	 * Ignores the argument and returns the one stored master.
	 */
	public IDocument getMasterDocument(IDocument slave) {
		return master;
	}

	public boolean isSlaveDocument(IDocument document) {
		if (document == slave) {
			return true;
		}
		return false;
	}

	public void setAutoExpandMode(IDocument slave, boolean autoExpand) {
	}

	/**
	 * Always one element, which is null after freeSlaveDocument.
	 */
	public IDocument[] getSlaveDocuments(IDocument master) {
		return new IDocument[] { slave };
	}

	public Scenario scenario() {
		return scenario;
	}

	public TableModel tableModel() {
		return tableModel;
	}
}
