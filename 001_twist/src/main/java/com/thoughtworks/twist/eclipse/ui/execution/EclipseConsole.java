/*
 * Writes text to every open console whose type is the debug process console type, and does nothing
 * if no such console exists. It opens a new output stream for each matching console and closes it
 * after the write.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.report.Console;

import java.io.IOException;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

public class EclipseConsole implements Console {

    public void print(String text) {
        IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
        for (IConsole console : consoles) {
            if ("org.eclipse.debug.ui.ProcessConsoleType".equals(console.getType())) {
                // Consoles of this type are written to as IOConsole instances.
                write((IOConsole) console, text);
            }
        }
    }

    private void write(IOConsole console, String text) {
        IOConsoleOutputStream newOutputStream = console.newOutputStream();
        try {
            newOutputStream.write(text);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so a failed write stops printing to the
            // remaining consoles.
            throw new RuntimeException(e);
        } finally {
            // The close runs in finally, so the stream is released even when the write fails. An
            // exception thrown by close replaces any exception from the write.
            try {
                newOutputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

}
