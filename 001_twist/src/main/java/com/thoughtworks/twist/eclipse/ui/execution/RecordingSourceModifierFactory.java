/*
 * Supplies RecordingSourceModifier instances to code that records scenario steps. It also holds a
 * NULL factory whose modifiers accept every recording callback and do nothing with it.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.code.generation.RecordingSourceModifier;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

public interface RecordingSourceModifierFactory {
    /**
     * Each create call returns a new no-op modifier. Every callback is ignored, so using NULL
     * never changes any source.
     */
    RecordingSourceModifierFactory NULL = new RecordingSourceModifierFactory() {
        public RecordingSourceModifier create() {
            return new RecordingSourceModifier() {
                public void errorInRecording(ErrorInfo errorInfo) {
                }

                public void setFixture(Fixture fixtureClassName) {
                }

                public Language language() {
                    // Returns null rather than a Language, so callers that read the language from
                    // the NULL modifier must handle null.
                    return null;
                }

                public void abortRecording() {
                }

                public void record(RecordedItem toRecord) {
                }

                public void record(RecordedItemCollection toRecord) {
                }

                public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber) {
                }

                public void registerBean(Fixture newlyCreatedFixture) {
                }

                public void recordingCompleted() {
                }

                public void clearRecordedSteps() {
                }
            };
        }

    };

    /**
     * Returns the modifier that receives recording events such as started, recorded items, errors
     * and completion.
     */
    RecordingSourceModifier create();
}
