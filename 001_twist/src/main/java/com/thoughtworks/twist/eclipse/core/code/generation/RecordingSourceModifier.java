/*
 * A recording listener that also tracks the current fixture and its recorded steps, and reports
 * its language.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.recorder.RecordingListener;

public interface RecordingSourceModifier extends RecordingListener {

	void setFixture(Fixture lastFixture);

	Language language();

	void registerBean(Fixture currentFixture);

	void clearRecordedSteps();
}
