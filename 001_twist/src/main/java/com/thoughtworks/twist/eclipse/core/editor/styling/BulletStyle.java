/*
 * Applies a bullet style to a text span on a visual line.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

public interface BulletStyle {

	void applyBulletStyle(int offsetAtLine, int length, int currentLine);

}
