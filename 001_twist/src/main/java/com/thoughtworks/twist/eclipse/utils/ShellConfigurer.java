/*
 * Sizes a shell and centres it over its parent or, when it has none, over the display. When the
 * shell closes, its final size and position are stored in dialog settings. The settings come
 * either straight from the caller or from the Twist core plugin by section name.
 */
package com.thoughtworks.twist.eclipse.utils;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ShellConfigurer {

    private final Shell shell;
    private final IDialogSettings dialogSettings;

    public ShellConfigurer(Shell shell, String dialogSettingsSection) {
        this(shell, TwistCorePlugin.getDefault().getDialogSettings(dialogSettingsSection));
    }

    public ShellConfigurer(Shell shell, IDialogSettings dialogSettings) {
        this.shell = shell;
        this.dialogSettings = dialogSettings;
    }

    public void configureShell(final int width, final int height) {
        shell.setSize(width, height);
        final Composite parent = getParent(shell);
        if (parent == null) {
            configureShellUsingDisplay();
        } else {
            Point parentSize = moveToCenter(shell);
            // Example: a parent at (100, 50) sized 800x600 and a 400x300 shell give (100 + 200, 50
            // + 150) = (300, 200); a shell wider than its parent gets a negative offset.
            int locationX = parent.getBounds().x + (parentSize.x - width) / 2;
            int locationY = parent.getBounds().y + (parentSize.y - height) / 2;
            shell.setLocation(locationX, locationY);
        }
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                // The values are read at close time, so they reflect any resizing or moving done
                // by the user.
                final Point size = shell.getSize();
                final Point location = shell.getLocation();
                dialogSettings.put("height", size.y);
                dialogSettings.put("width", size.x);
                dialogSettings.put("locationX", location.x);
                dialogSettings.put("locationY", location.y);
            }
        });
    }

    private void configureShellUsingDisplay() {
        final Rectangle shellBounds = shell.getDisplay().getBounds();
        final Point shellSize = shell.getSize();
        // Uses the size just set in configureShell and centres it within the display bounds, with
        // integer division rounding odd gaps down.
        shell.setLocation(shellBounds.x + (shellBounds.width - shellSize.x) / 2, shellBounds.y + (shellBounds.height - shellSize.y)
                / 2);
    }

    private static Composite getParent(Shell shell) {
        return shell.getParent();
    }

    private static Point moveToCenter(Shell shell) {
        // Returns the parent's width and height, not a location; the caller adds the parent's
        // origin.
        return new Point(getParent(shell).getBounds().width, getParent(shell).getBounds().height);
    }

}
