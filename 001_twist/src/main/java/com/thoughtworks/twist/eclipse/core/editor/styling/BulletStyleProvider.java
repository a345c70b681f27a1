/*
 * Builds a fresh WorkflowStepBulletStyle on every call and applies it to a span on a visual line
 * of the scenario viewer. The kind of step decides the bullet. All four styles pick the background
 * from the scenario: "manualBackground" for manual scenarios and "automatedBackground" otherwise,
 * both looked up in the plugin's colour registry. Simple list items keep the default bullet.
 * Extracted concepts use CONCEPT_BULLET with 50, extracted list items use AUTO_BULLET with 80, and
 * nested extracted concepts use CONCEPT_BULLET with 83.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.BulletProvider;
import com.thoughtworks.twist.eclipse.core.editor.ColorPicker;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.WorkflowStepBulletStyle;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.graphics.Color;

public class BulletStyleProvider {

	private final ScenarioSourceViewer viewer;

	public BulletStyleProvider(ScenarioSourceViewer viewer) {
		this.viewer = viewer;
	}

	public void styleSimpleListItem(int offset, int length, int visualLine) {
		getSimpleListItemStyle().applyBulletStyle(offset, length, visualLine);
	}

	/**
	 * getBullet is not overridden here, so the bullet comes from WorkflowStepBulletStyle's own
	 * implementation.
	 */
	private WorkflowStepBulletStyle getSimpleListItemStyle() {
		return new WorkflowStepBulletStyle(viewer, new ColorPicker() {
			@Override
			public Color forScenario(Scenario s) {
				return color(s.isManual() ? "manualBackground" : "automatedBackground");
			}
		});

	}

	public void styleExtractedConcept(int offset, int extractedSteplength, int visualOffset) {
		getExtractedConceptStyle().applyBulletStyle(offset, extractedSteplength, visualOffset);
	}

	private WorkflowStepBulletStyle getExtractedConceptStyle() {
		return new WorkflowStepBulletStyle(viewer, new ColorPicker() {
			@Override
			public Color forScenario(Scenario s) {
				return color(s.isManual() ? "manualBackground" : "automatedBackground");
			}
		}) {
			@Override
			protected Bullet getBullet(int offsetAtLine, int length) {
				return BulletProvider.CONCEPT_BULLET.getBullet(offsetAtLine, length, 50);
			}
		};
	}

	/**
	 * Colours come from the plugin's shared registry and are never disposed in this class.
	 */
	private Color color(String color) {
		return TwistCorePlugin.getDefault().getColorRegistry().getColor(color);
	}

	public void styleExtractedListItem(int offsetAtLine, int length, int visualLine) {
		getExtractedListItemStyle().applyBulletStyle(offsetAtLine, length, visualLine);
	}

	private WorkflowStepBulletStyle getExtractedListItemStyle() {
		return new WorkflowStepBulletStyle(viewer, new ColorPicker() {
			@Override
			public Color forScenario(Scenario s) {
				return color(s.isManual() ? "manualBackground" : "automatedBackground");
			}
		}) {
			@Override
			protected Bullet getBullet(int offsetAtLine, int length) {
				return BulletProvider.AUTO_BULLET.getBullet(offsetAtLine, length, 80);
			}
		};
	}

	/**
	 * Builds the same style as an extracted concept but passes 83 as the last bullet argument. It
	 * is built inline rather than through a getter.
	 */
	public void styleNestedExtractedConcept(int offsetAtLine, int length, int visualLineAtVisualOffset) {
		new WorkflowStepBulletStyle(viewer, new ColorPicker() {
			@Override
			public Color forScenario(Scenario s) {
				return color(s.isManual() ? "manualBackground" : "automatedBackground");
			}
		}) {
			@Override
			protected Bullet getBullet(int offsetAtLine, int length) {
				return BulletProvider.CONCEPT_BULLET.getBullet(offsetAtLine, length, 83);
			}
		}.applyBulletStyle(offsetAtLine, length, visualLineAtVisualOffset);
	}
}
