/*
 * Builds TagContentAssistProcessor instances from proposal calculators. getContentAssistProcessor
 * combines a TagProposalCalculator for the given source with each calculator contributed to the
 * Eclipse extension registry under the proposalCalculator extension point.
 * getContentAssistProcessorFor uses only the tag calculator, together with the caller's ignore
 * text.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.eclipse.extensions.core.IProposalCalculator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class ContentAssistProcessorFactory {
    private static final String CONTENT_ASSIST_EXTN_POINT_ID = "com.thoughworks.twist.eclipse.ui.proposalCalculator";
    
    public static IContentAssistProcessor getContentAssistProcessor(TagSource tagSource) {
        // An empty ignore text means the document is used as it stands.
        return new TagContentAssistProcessor("", ContentAssistProcessorFactory.getAllProposalCalculators(tagSource));
    }
    
	/**
	 * The tag calculator is added first, so its proposals come before contributed ones. Elements
	 * whose "class" object does not implement IProposalCalculator are skipped. A CoreException
	 * prints its stack trace, and the calculators collected so far are still returned.
	 */
	private static List<IProposalCalculator> getAllProposalCalculators(TagSource tagSource) {
        List<IProposalCalculator> proposalCalculators = new ArrayList<IProposalCalculator>();
        proposalCalculators.add(new TagProposalCalculator(tagSource));
        try {
            IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(CONTENT_ASSIST_EXTN_POINT_ID);
            for(IConfigurationElement  e: config) {
                final Object proposalCalculator = e.createExecutableExtension("class");
                if(proposalCalculator instanceof IProposalCalculator) {
                    proposalCalculators.add((IProposalCalculator) proposalCalculator);
                }
            }
            return proposalCalculators;
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return proposalCalculators;
    }

    private static IContentAssistProcessor processorForSource(String defaultText, TagSource tagsSource) {
        List<IProposalCalculator> proposals = new ArrayList<IProposalCalculator>();
        proposals.add(new TagProposalCalculator(tagsSource));
        return new TagContentAssistProcessor(defaultText, proposals);
    }

    public static IContentAssistProcessor getContentAssistProcessorFor(String defaultText, TagSource tagsSource) {
        return processorForSource(defaultText, tagsSource);
    }
}
