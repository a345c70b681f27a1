/*
 * Builds the SWT bullets that indent lines in the editor. Each provider sets a StyleRange over
 * offset and length whose GlyphMetrics width is bulletIndent, which reserves that many pixels
 * before the text. BULLET_INDENT, 50, is the width shared by callers. CONCEPT_BULLET draws a
 * custom text glyph in a registry font, and AUTO_BULLET uses SWT's default bullet.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GlyphMetrics;

public interface BulletProvider {

	static final public BulletProvider CONCEPT_BULLET = new BulletProvider() {
		@Override
		public Bullet getBullet(int offset, int length, int bulletIndent) {
			StyleRange style = new StyleRange();
			style.start = offset;
			style.length = length;
			// Ascent and descent are 0 and the width is the indent, so the bullet takes horizontal
			// space only.
			style.metrics = new GlyphMetrics(0, 0, bulletIndent);
			// The font is looked up by key through PluginRegistry. Under a NullRegistrySource this
			// returns null.
			style.font = PluginRegistry.getFont("VerdanaNormal10");
			Bullet bullet = new Bullet(32, style);
			bullet.text = "\u06de";
			return bullet;
		}
	};

	static final public BulletProvider AUTO_BULLET = new BulletProvider() {
		@Override
		public Bullet getBullet(int offset, int length, int bulletIndent) {
			// The one-argument Bullet constructor uses SWT's default dot bullet with the given
			// style range.
			return new Bullet(glyphForBullet(offset, length, bulletIndent));
		}

		private StyleRange glyphForBullet(int offset, int length, int bulletIndent) {
			StyleRange currentRange = new StyleRange();
			currentRange.start = offset;
			currentRange.length = length;
			currentRange.metrics = new GlyphMetrics(0, 0, bulletIndent);
			return currentRange;
		}
	};

	public static final int BULLET_INDENT = 50;

	Bullet getBullet(int offset, int length, int bulletIndent);
}
