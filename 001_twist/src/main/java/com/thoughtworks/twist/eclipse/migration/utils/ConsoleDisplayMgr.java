/*
 * Writes colored messages to an Eclipse message console. getInstance keeps one manager per title
 * in a shared map. The constructor reuses a registered console whose type equals the title, or
 * else creates and registers one named by it, and then opens three streams, one per message kind,
 * each colored from the core plugin's color registry. println first shows the console view and
 * then queues the write on the UI thread, so text appears after the call returns. clear empties
 * the console document in the same asynchronous way.
 */
package com.thoughtworks.twist.eclipse.migration.utils;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.UIThreadRunnable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ConsoleDisplayMgr {

    private MessageConsole messageConsole = null;
    private MessageConsoleStream infoStream;
    private MessageConsoleStream errorStream;
    private MessageConsoleStream warningStream;
    /**
     * Message kinds accepted by println; getMessageStreamFor maps each one to its own stream.
     */
    public static final int MSG_INFORMATION = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_WARNING = 3;
    /**
     * Shared by all instances and keyed by title; getInstance is also synchronized, so its
     * check-then-put runs as one step.
     */
    private static Map<String, ConsoleDisplayMgr> map = Collections
            .synchronizedMap(new HashMap<String, ConsoleDisplayMgr>());

    /**
     * Order matters here: the console must exist before createMessageStreams asks it for new
     * streams.
     */
    public ConsoleDisplayMgr(String messageTitle) {
        messageConsole = initializeWithTitle(messageTitle);
        createMessageStreams();
    }

    private void createMessageStreams() {
        infoStream = getNewMessageConsoleStream(MSG_INFORMATION);
        errorStream = getNewMessageConsoleStream(MSG_ERROR);
        warningStream = getNewMessageConsoleStream(MSG_WARNING);
    }

    /**
     * A null message is dropped, and so is any message when the console view fails to open.
     * Otherwise the write is queued on the UI thread and happens after this returns.
     */
    public void println(final String msg, final int kind) {
        if (msg == null) {
            return;
        }
        if (!displayConsoleView()) {
            return;
        }
        UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
            @Override
            public void run() {
                getMessageStreamFor(kind).println(msg);
            }
        });
    }

    /**
     * Returns null for any kind other than the three constants.
     */
    private MessageConsoleStream getMessageStreamFor(int stream) {
        switch (stream) {
        case MSG_INFORMATION:
            return infoStream;
        case MSG_ERROR:
            return errorStream;
        case MSG_WARNING:
            return warningStream;
        }
        return null;
    }

    /**
     * A console without a document is left alone; otherwise the document is emptied later on the
     * UI thread.
     */
    public void clear() {
        final IDocument document = messageConsole.getDocument();
        if (document == null) {
            return;
        }
        UIThreadRunnable.asyncExec(new UIThreadRunnable.VoidResult() {
            @Override
            public void run() {
                document.set("");
            }
        });
    }

    /**
     * Returns false only when showing the view throws PartInitException. With no active window or
     * page nothing is shown, yet true is still returned, so println still writes.
     */
    private boolean displayConsoleView() {
        try {
            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (activeWorkbenchWindow != null) {
                IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
                if (activePage != null) {
                    activePage.showView(IConsoleConstants.ID_CONSOLE_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
                }
            }
        } catch (PartInitException e) {
            return false;
        }
        return true;
    }

    /**
     * Looks up colors by key in the core plugin's registry: "ERROR" for errors, "WARN" for
     * warnings, and "INFO" for information and any other kind.
     */
    private MessageConsoleStream getNewMessageConsoleStream(int type) {
        String color = "INFO";
        switch (type) {
        case MSG_ERROR:
            color = "ERROR";
            break;
        case MSG_WARNING:
            color = "WARN";
            break;
        }
        MessageConsoleStream msgConsoleStream = messageConsole.newMessageStream();
        msgConsoleStream.setColor(TwistCorePlugin.getDefault().getColorRegistry().getColor(color));
        return msgConsoleStream;
    }

    private MessageConsole initializeWithTitle(String consoleType) {
        MessageConsole messageConsole = findConsole(consoleType);
        if (messageConsole == null) {
            messageConsole = new MessageConsole(consoleType, null);
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { messageConsole });
        }
        return messageConsole;
    }

    /**
     * Matches on the console type, not its name, and accepts only MessageConsole instances.
     */
    private MessageConsole findConsole(String consoleType) {
        IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
        for (IConsole console : consoles) {
            if (consoleType.equals(console.getType()) && console instanceof MessageConsole) {
                return (MessageConsole) console;
            }
        }
        return null;
    }

    /**
     * Creates a manager the first time a title is seen; later calls with the same title return
     * that same instance.
     */
    public static synchronized ConsoleDisplayMgr getInstance(String title) {
        ConsoleDisplayMgr instance = map.get(title);
        if (instance == null) {
            instance = new ConsoleDisplayMgr(title);
            map.put(title, instance);
        }
        return instance;
    }

    public void error(String msg) {
        println(msg, MSG_ERROR);
    }

    public void info(String msg) {
        println(msg, MSG_INFORMATION);
    }

    public void warning(String msg) {
        println(msg, MSG_WARNING);
    }

    /**
     * Shows this manager's own console in the console view.
     */
    public void bringToFront(String twistConsole) {
        ConsolePlugin.getDefault().getConsoleManager().showConsoleView(messageConsole);
    }

}
