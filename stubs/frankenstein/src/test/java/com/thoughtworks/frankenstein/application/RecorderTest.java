package com.thoughtworks.frankenstein.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.junit.Test;

import com.thoughtworks.frankenstein.events.JavaScriptStrategy;

public class RecorderTest {

	@Test
	public void recordsAButtonPressAsAJavaLineOnlyWhileStarted() {
		PlaybackFrankensteinIntegration integration = new PlaybackFrankensteinIntegration(Object.class);
		JButton button = new JButton("Say \"hi\"");
		integration.recorder.eventDispatched(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(integration.recordedEvents().isEmpty());

		integration.record();
		integration.recorder.eventDispatched(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("clickButton(\"Say \\\"hi\\\"\");", integration.recordedEvents().get(0).scriptLine(new JavaScriptStrategy()));
	}
}
