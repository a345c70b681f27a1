/*
 * Decides which scenarios pass the type filter: NONE accepts every scenario, while MANUAL
 * overrides matchedBy to accept only manual ones.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;

public enum ScenarioType {
	NONE,
	MANUAL{
        public boolean matchedBy(Scenario scenario) {
            return scenario.isManual();
        }
	};


    /**
     * true gives MANUAL, false gives NONE.
     */
    public static ScenarioType manualTypeFor(boolean isManual) {
        return isManual ? MANUAL : NONE;
    }
    
    public boolean matchedBy(Scenario scenario) {
        return true;
    }
}
