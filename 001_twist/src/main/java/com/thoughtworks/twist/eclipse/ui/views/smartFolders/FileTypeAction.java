/*
 * Classifies a collection of scenarios as all manual, all automated or a mix, and calls the
 * matching callback once.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;

import java.util.Collection;

public class FileTypeAction {
    public void  filetype(ScenarioTypeCallback scenarioTypeCallback, Collection<Scenario> selectedScenarios){
        boolean manual = false;
        boolean automated = false;
        
        for (Scenario scenario : selectedScenarios){
            if(scenario.isManual())
                manual = true;
            else
                automated = true;
        }
        
        // For example, one manual and one automated scenario set both flags and call mixed(). An
        // empty collection sets neither flag and calls nothing.
        if(manual && automated)
            scenarioTypeCallback.mixed();
        else if (manual)
            scenarioTypeCallback.manual();
        else if(automated)
            scenarioTypeCallback.automated();
    }
}
