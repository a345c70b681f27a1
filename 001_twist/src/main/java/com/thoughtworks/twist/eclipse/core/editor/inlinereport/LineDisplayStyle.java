/*
 * Styles one inline-report line in the editor's StyledText with a background color plus a custom
 * bullet, and draws the status image when SWT asks to paint that bullet. ScenarioPaintListener
 * holds one instance per status. It calls applyStyle when results are applied and paintObject from
 * its own paint callback.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LineDisplayStyle {
	private Image image;
	private Color color;
	
	public LineDisplayStyle(Color color, Image image) {
		this.color = color;
		this.image = image;
	}
	
	
	void applyStyle(int visualLine, String lineContents, int bulletIndent, ScenarioSourceViewer sourceViewer) {
		// Must run on the SWT UI thread; otherwise it throws IllegalStateException before touching
		// the widget.
		if(Display.getCurrent() == null)
			throw new IllegalStateException("Current thread "+Thread.currentThread()+" is not a UI thread.");
		StyledText styledText = sourceViewer.getTextWidget();	
		styledText.setLineBackground(visualLine, 1, color);
		int length = lineContents.length() ;
		int offset = sourceViewer.getScenario().visualOffsetAtVisualLine(visualLine);
		Bullet lineBullet = styledText.getLineBullet(visualLine);
		// An existing bullet's width wins over the passed indent, e.g. a width of 50 already set
		// stays 50 even when 80 is passed.
		if(lineBullet != null) {
			bulletIndent = lineBullet.style.metrics.width;
		}
		Bullet bullet = new Bullet(ST.BULLET_CUSTOM, glyphForBullet(offset, length , bulletIndent));
		styledText.setLineBullet(visualLine, 1, null);
		styledText.setLineBullet(visualLine, 1, bullet);	
	}
	
	private StyleRange glyphForBullet(int offset, int length,int bulletIndent) {
		StyleRange currentRange = new StyleRange();
		currentRange.start = offset;
		currentRange.length = length;
		currentRange.metrics = new GlyphMetrics (0, 0, bulletIndent);// Set here the X offset of the custom draw
		currentRange.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);
		return currentRange;
	}
	
	public void paintObject(PaintObjectEvent event) {
		// Draws the image 20 pixels left of the bullet's right edge, as given by its glyph width.
		event.gc.drawImage(image, event.x + event.bullet.style.metrics.width - 20 , event.y);
	}
}
