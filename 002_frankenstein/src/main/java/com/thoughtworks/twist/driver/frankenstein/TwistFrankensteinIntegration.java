/*
 * Runs the application with recording and playback both active. start switches the recorder into
 * the combined mode before launching, and record starts capturing. stop shuts down the playback
 * side, the context, the mode, the recorder and the frame, in that order.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.frankenstein.application.PlaybackFrankensteinIntegration;
import com.thoughtworks.frankenstein.application.RecorderMode;

public class TwistFrankensteinIntegration extends PlaybackFrankensteinIntegration {
    
    public TwistFrankensteinIntegration(Class<?> mainClass) {
        super(mainClass);
    }

    public void start(String[] args) {
        RecorderMode.RECORD_AND_PLAY_MODE.start(recorder);
        super.start(args);
    }

    public void record() {
        recorder.start();
    }

    public void stop() {
        super.stop();
        context.close();
        RecorderMode.RECORD_AND_PLAY_MODE.stop(recorder);
        recorder.stop();
        frame.dispose();
    }
}
