/*
 * Static entry point for fonts, colours, images, the Twist workspace and the display. Every call
 * goes to one swappable RegistrySource held in a static field shared by all callers. DEFAULT reads
 * the plugin's registries and the workbench display. markTest switches to a source that returns
 * null for everything except a fixed black colour. markTestUsingWorkspace returns only the given
 * workspace. using installs any source the caller supplies. The field is swapped without
 * synchronization, so a swap takes effect for every later call on every thread.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PluginRegistry {
    /**
     * Created once when the class loads, on the Display current for the loading thread. RGB 0, 0,
     * 0 is black.
     */
    private static final Color TEST_COLOR = new Color(Display.getCurrent(), 0, 0, 0);

    private static final RegistrySource TEST = new NullRegistrySource() {
        @Override
        public Color getColor(String color) {
            return TEST_COLOR;
        }
    };

    private static final RegistrySource DEFAULT = new RegistrySource() {
        // Each DEFAULT method calls TwistCorePlugin.getDefault at call time, so it needs a running
        // plugin when invoked, not when the class loads.
        public Font getFont(String font) {
            return TwistCorePlugin.getDefault().getFontRegistry().get(font);
        }

        public Color getColor(String color) {
            return TwistCorePlugin.getDefault().getColorRegistry().getColor(color);
        }

        public TwistWorkspace getWorkspace() {
            return TwistCorePlugin.getDefault().getTwistWorkspace();
        }

        public Image getImage(String imageName) {
            return TwistCorePlugin.getDefault().getImageRegistry().get(imageName);
        }

        public Display getDisplay() {
            return PlatformUI.getWorkbench().getDisplay();
        }
    };

    /**
     * Starts as DEFAULT and stays so until markTest, markTestUsingWorkspace or using replaces it.
     */
    private static RegistrySource registrySource = DEFAULT;

    public static void markTest() {
        registrySource = TEST;
    }

    /**
     * The workspace is captured by the anonymous source. Every other lookup returns null, so
     * getColor gives null here, unlike in markTest.
     */
    public static void markTestUsingWorkspace(final TwistWorkspace workspace) {
        registrySource = new NullRegistrySource() {
            @Override
            public TwistWorkspace getWorkspace() {
                return workspace;
            }
        };
    }

    public static Font getFont(String font) {
        return registrySource.getFont(font);
    }

    public static Color getColor(String color) {
        return registrySource.getColor(color);
    }

    public static TwistWorkspace getWorkspace() {
        return registrySource.getWorkspace();
    }

    public static Image getImage(String imageName) {
        return registrySource.getImage(imageName);
    }

    public static Display getDisplay() {
        return registrySource.getDisplay();
    }

    public static void using(RegistrySource customRegistrySource) {
        registrySource = customRegistrySource;
    }

    public static interface RegistrySource {

        Font getFont(String font);

        Color getColor(String color);

        TwistWorkspace getWorkspace();

        Image getImage(String imageName);

        Display getDisplay();

    }

    /**
     * Returns null from every lookup. The test sources extend it and override only the lookup they
     * need.
     */
    public static class NullRegistrySource implements RegistrySource {
        public TwistWorkspace getWorkspace() {
            return null;
        }

        public Image getImage(String imageName) {
            return null;
        }

        public Font getFont(String font) {
            return null;
        }

        public Display getDisplay() {
            return null;
        }

        public Color getColor(String color) {
            return null;
        }
    }
}
