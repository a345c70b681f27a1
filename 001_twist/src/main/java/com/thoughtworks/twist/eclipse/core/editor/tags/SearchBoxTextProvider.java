/*
 * Supplies the text that SearchBox's Clear button restores. CLEAR_TEXT returns "", so the box is
 * cleared, while the two nested providers read the tag expression from a SavedFilterModel.
 */
package com.thoughtworks.twist.eclipse.core.editor.tags;

import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFilterModel;

public interface SearchBoxTextProvider {
    public static final SearchBoxTextProvider CLEAR_TEXT = new SearchBoxTextProvider(){
        public String getText() {
            return "";
        }
    };

    static class ResetSearchTextProvider implements SearchBoxTextProvider {
        private final SavedFilterModel model;

        public ResetSearchTextProvider(SavedFilterModel model){
            this.model = model;
        }

        @Override
        public String getText() {
            return model.tagExpression();
        }
    }
    
    static class ResetToAllSearchTextProvider implements SearchBoxTextProvider {
        private final SavedFilterModel model;

        public ResetToAllSearchTextProvider(SavedFilterModel model){
            this.model = model;
        }

        @Override
        public String getText() {
            // Each call first switches the model to the "ALL" smart folder, so reading the text
            // changes the model's selection.
            model.selectSmartFolder("ALL");
            return model.tagExpression();
        }
    }

    String getText();
}
