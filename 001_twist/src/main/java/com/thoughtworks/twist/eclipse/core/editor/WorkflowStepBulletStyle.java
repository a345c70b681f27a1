/*
 * Draws a bullet and a scenario-chosen background color on one line of the viewer's text widget,
 * skipping the work when the widget is already disposed.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.eclipse.core.editor.styling.BulletStyle;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyledText;

public class WorkflowStepBulletStyle implements BulletStyle {
	private final ScenarioSourceViewer viewer;
	private final ColorPicker colorStrategy;

	public WorkflowStepBulletStyle(ScenarioSourceViewer viewer, ColorPicker colorStrategy) {
		this.viewer = viewer;
		this.colorStrategy = colorStrategy;
	}

	/**
	 * Only startLine is styled (a count of 1 line); offset and length are used only to build the
	 * bullet, and the background comes from the color picker for the viewer's current scenario.
	 */
	public void applyBulletStyle(int offset, int length, int startLine) {
		StyledText textWidget = viewer.getTextWidget();
		if(!textWidget.isDisposed()) {
			Bullet bullet = getBullet(offset, length);
			textWidget.setLineBullet(startLine, 1, bullet);
			textWidget.setLineBackground(startLine, 1, colorStrategy.forScenario(viewer.getScenario()));
		}
	}

	/**
	 * Subclasses can override this to supply a different bullet for the same line.
	 */
	protected Bullet getBullet(int offset, int length) {
		return BulletProvider.AUTO_BULLET.getBullet(offset, length, 50);
	}
}
