/*
 * Answers the project setup's driver questions: it reports recording as supported for any
 * properties, and gives an empty string as its re-record message.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.eclipse.core.projectsetup.ITwistDriverQuery;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

public class FrankensteinDriverQuery implements ITwistDriverQuery {

  public boolean supportsRecording(TwistProjectProperties properties) {
    return true;
  }

  public String reRecordMessage(TwistProjectProperties properties) {
    return "";
  }


}
