/*
 * Tells project setup that the SWTBot driver cannot record: supportsRecording is always false, and
 * reRecordMessage returns a fixed explanation.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.eclipse.core.projectsetup.ITwistDriverQuery;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

public class SWTBotDriverQuery implements ITwistDriverQuery {
	public String reRecordMessage(TwistProjectProperties properties) {
		return "SWTBot does not support recording.";
	}

	public boolean supportsRecording(TwistProjectProperties properties) {
		return false;
	}

}
