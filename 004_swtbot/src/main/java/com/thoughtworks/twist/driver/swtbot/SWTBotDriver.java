/*
 * Exposes an SWTWorkbenchBot as a Twist driver that does not support recording: the listener and
 * recording methods throw UnsupportedOperationException, and the script modification strategy is
 * NONE. Calling quit does nothing, so the bot can still be used after it.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.ITwistRecorder;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;

/**
 * SWTBotDriver is the Twist driver for SWTBot.
 *
 * It is an SWTWorkbenchBot; recording is not supported.
 *
 */
public class SWTBotDriver extends SWTWorkbenchBot implements ITwistRecorder {

    @Override public void addRecordCommandListener(RecordingListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override public void beginRecording() {
        throw new UnsupportedOperationException();
    }

    @Override public void endRecording() {
        throw new UnsupportedOperationException();
    }

    @Override public ScriptLineModificationStrategy getScriptModificationStrategy() {
        return ScriptLineModificationStrategy.NONE;
    }

    /**
     * Left empty, so quit releases nothing and leaves the bot and the workbench it drives as they
     * were.
     */
    @Override public void quit() {
    }

    @Override public void removeRecordCommandListener(RecordingListener listener) {
        throw new UnsupportedOperationException();
    }

}
