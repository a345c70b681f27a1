/*
 * Editable header widget for one precondition, built on the generic Widget. initializeUI styles
 * parameters, installs a context menu with an add-parameter-to-data-table action, and adds a key
 * listener that blocks edits on dynamic parameters. Edited text is parsed into a new Precondition
 * with the original parameter lookup and pushed to the owning IHavePreconditions only when it
 * differs. Parameter styles are rebuilt after updates, problem marking, refreshes and parameter
 * clicks. Mouse listeners turn clicks on static parameters into ClickedParameter events. Highlight
 * colours are stored so that defocus styling keeps them.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.IHavePreconditions;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.ui.datatable.AddPreconditionParameterToDataTableAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.ActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.Widget;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class PreconditionWidget extends Widget<Precondition> {

	/**
	 * Name of the context-menu separator that groups the data-table actions.
	 */
	private static final String DATA_TABLE_GROUP = "DataTableGroup";
	private final IHavePreconditions iHavePreconditions;
	/**
	 * Taken from the first precondition and reused for every Precondition parsed from edited text,
	 * so parameters keep resolving through the same lookup.
	 */
	private ParameterLookup lookup;
	private MenuManager contextMenuManager;
	/**
	 * Mouse listeners added through addMouseListener, kept so removeMouseListeners can detach
	 * exactly those.
	 */
	private List<MouseListener> listeners;
	/**
	 * Null until the first defocus or highlight. It then holds the system widget background or the
	 * last highlight colour, which defocus styling reuses.
	 */
	private Color background;

	public PreconditionWidget(IHavePreconditions taggable, Precondition precondition, 
			ActionFactory<Precondition> factory, Image dropDownImage, TwistFontRegistry fontRegistry) {
		super(precondition, factory, dropDownImage, fontRegistry, WidgetContentValidator.ONLY_COMMAS_ALLOWED);
		iHavePreconditions = taggable;
		this.lookup = precondition.getLookup();
		this.listeners = new ArrayList<MouseListener>();
	}
	
	@Override
	protected void setDeFocusStyle(StyledText styledText) {
		// Same foreground as the focus style; only the background differs between focus states.
		Color foreground = new Color(styledText.getDisplay(), 0, 95, 93);
		styleWidget(styledText, defocusBackground(), foreground);
    }
	
	private Color defocusBackground() {
		// Filled lazily with the system background. After highlight(color) it holds that colour,
		// so losing focus keeps the highlight.
		if (background == null)
			background = defaultBackgroundColor();
		// Returns a new Color with the same device and RGB rather than the stored instance.
		return clone(background);
	}

	private Color defaultBackgroundColor() {
	    return getStyledText().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }

	@Override
	public void initializeUI(Composite composite, IContentAssistProcessor decoratee) {
		// Parameter styles, the context menu and the key listener are all installed on
		// getStyledText after the base initialisation.
		super.initializeUI(composite, decoratee);
		styleParameters();
		addContextMenuToStyledText();
		addVerifyListenersToStyledText();
	}
	
    private void addVerifyListenersToStyledText() {
	    StyledText text = getStyledText();
	    text.addVerifyKeyListener(new PreconditionKeyListener(this));
    }

	private void addContextMenuToStyledText() {
	    contextMenuManager = new MenuManager();
	    AddPreconditionParameterToDataTableAction addParameterAction = new AddPreconditionParameterToDataTableAction(this);
	    addToContextMenu(PreconditionWidget.DATA_TABLE_GROUP, addParameterAction);
	    Menu menu = contextMenuManager.createContextMenu(getStyledText());
	    // The menu listener re-checks the action's enablement each time the menu opens.
	    menu.addMenuListener(new PreconditionParameterMenuListener(addParameterAction));
	    getStyledText().setMenu(menu);
    }
	
	/**
	 * Each call adds a new Separator named after the group and then appends the actions to that
	 * group.
	 */
	private void addToContextMenu(String group, Action... actions) {
		contextMenuManager.add(new Separator(group));
		for (Action   action : actions)
			contextMenuManager.appendToGroup(group, action);
	}

	private void styleWidget(StyledText styledText, Color defocusBackground, Color foreground) {
		// A problem overrides the normal look: the given background is kept, but the foreground
		// argument is replaced by the problem colour and an italic font.
		if (hasProblem()) {
			setProblemStyle(styledText, defocusBackground);
			return;
		}
		setStyledTextColors(styledText, defocusBackground, foreground);
		setStyledTextFont(styledText, "VerdanaBold10");
    }
	
	private void clearStyleRanges(StyledText styledText) {
		// An empty array removes every style range currently on the text.
		styledText.setStyleRanges(new StyleRange[] {});
	}
	
	@Override
    protected void setFocusStyle(StyledText styledText) {
		// Focus uses a fixed background, not the stored highlight colour.
		Color focusBackground = new Color(styledText.getDisplay(), 205, 218, 221);
        Color foreground = new Color(styledText.getDisplay(), 0, 95, 93);
	    styleWidget(styledText, focusBackground, foreground);
    }

	@Override
	public void markAsProblem() {
		// The base class marks the problem first, so styleParameters sees hasProblem and leaves
		// the text with no parameter ranges.
		super.markAsProblem();
	    styleParameters();
	}
	
	private void styleParameters() {
	    final StyledText styledText = getStyledText();
		// Ranges are cleared before the problem check, so a widget with a problem shows none, and
		// a valid one never keeps stale ranges from its old text.
		clearStyleRanges(styledText);
	    if (hasProblem())
			return;
	    ElementProcessor processor = new ParameterStyleProcessor(new ParameterStyleProcessor.StyleRangeReceiver() {
			public void useRange(StyleRange styleRange) {
				styledText.setStyleRange(styleRange);
			}
		});
	    // Traverses the sentence from offset 0; each range the processor produces is applied
	    // immediately.
	    fragment.asSentence().traverse(0, processor);
    }
	
	@Override
	protected void updateFragment(String newText) {
		// Reuses the original lookup so parameters in the new text resolve the same way.
		Precondition newPrecondition = new Precondition(newText, lookup);
		// Uses equals, so edits that leave an equal precondition, such as typing and deleting the
		// same character, do not notify the owner or restyle.
		if (hasPreconditionChanged(newPrecondition)) {
			// The owner receives the old fragment as the one to replace, so the field is
			// reassigned only afterwards.
			iHavePreconditions.updatePrecondition(fragment, newPrecondition);
			fragment = newPrecondition;
			styleParameters();
		}
	}

	private boolean hasPreconditionChanged(Precondition newPrecondition) {
		return !fragment.equals(newPrecondition);
	}
		
	private void setProblemStyle(StyledText styledText, Color backgroundColor) {
		setStyledTextColors(styledText, backgroundColor, new Color(Display.getDefault(), 165, 97, 2));
		setStyledTextFont(styledText, "VerdanaBoldItalic10");
	}
	
	public void addMouseListener(final WidgetListener listener) {
		final PreconditionWidget widget = this;
		MouseListener mouseListener = new MouseListener() {
			public void mouseUp(MouseEvent arg0) {
			}
			
			public void mouseDown(MouseEvent e) {
				// Clicks on an empty precondition are ignored.
				if (asSentence().length() <= 0) 
					return;
				int offset;
				// getOffsetAtLocation throws IllegalArgumentException when the point is not over a
				// character; such clicks are ignored.
				try {
					offset = getStyledText().getOffsetAtLocation(new Point(e.x, e.y));
				} catch (IllegalArgumentException ex) {
					return;
				}
				// Only a static parameter yields a ClickedParameter; clicks elsewhere return null
				// and the listener is not called.
				ClickedParameter clickedParameter = widget.getClickedParameterAt(offset);
				if (clickedParameter != null)
					listener.mouseClickedAt(clickedParameter);
			}

			public void mouseDoubleClick(MouseEvent arg0) {
			}
		};

		// Kept so removeMouseListeners can detach it later.
		listeners.add(mouseListener);
		this.getStyledText().addMouseListener(mouseListener);
	}
	
	protected ClickedParameter getClickedParameterAt(int offset) {
	    Sentence sentence = fragment.asSentence();
	    Fragment fragmentAtOffset = sentence.fragmentAtOffset(offset);
	    if (fragmentAtOffset instanceof StaticParameter) {
	    	// The parameter's position comes from indexOfParameter and goes into the
	    	// ClickedParameter together with the fragment cast to Precondition.
	    	int parameterOffset = sentence.indexOfParameter(fragmentAtOffset);
	    	return new ClickedParameter(0, (Precondition) fragment, parameterOffset);
	    }
	    return null;
    }

	@Override
	public void refreshStyle() {
		super.refreshStyle();
	    styleParameters();
	}
	
	/**
	 * Rebuilds the normal parameter styles first, then adds clicked-parameter styles on top.
	 */
	public void parameterClicked(List<ClickedParameter> clickedParameters) {
	    styleParameters();
	    for(ClickedParameter clickedParameter: clickedParameters) {
	    	// Each entry whose line equals this precondition starts a traversal with a new
	    	// processor over the full list, so parameter counting restarts at 0 for each
	    	// traversal.
	    	if (clickedParameter.getLine().equals(fragment)) {
	    		ElementProcessor processor = new ClickedParameterStyleProcessor(clickedParameters, getStyledText());
	    		fragment.asSentence().traverse(0, processor);
	    	}
	    }
    }

	public Sentence asSentence() {
		return fragment.asSentence();
	}


	/**
	 * True only when the fragment at the offset is a StaticParameter; dynamic parameters and plain
	 * text return false.
	 */
	public boolean isStaticParameterAt(int actualOffset) {
		Fragment fragmentAtOffset = fragment.asSentence().fragmentAtOffset(actualOffset);
		return (fragmentAtOffset instanceof StaticParameter);
    }


	public boolean isDynamicParameterAt(int actualOffset) {
	    Sentence sentence = fragment.asSentence();
	    // The boundary counts, so a caret right at either edge of a dynamic parameter returns
	    // true.
	    return sentence.isWithinOrAtBoundaryOfDynamicParameter(actualOffset);
    }


	public void addDynamicParameter(String dynamicParameterName, int offset) {
		Sentence asSentence = asSentence();
		Fragment oldFragment = asSentence.fragmentAtOffset(offset);
		// The fragment at the offset is cast to Parameter, so callers must pass an offset on a
		// parameter; any other fragment raises ClassCastException.
		fragment.swapWithDynamicParamInternal(dynamicParameterName, (Parameter) oldFragment, asSentence);
    }


	public void removeMouseListeners() {
		for (MouseListener mouseListener : listeners) {
			this.getStyledText().removeMouseListener(mouseListener);			
		}
		// Clearing the list keeps later calls from removing the same listeners again.
		listeners.clear();
	}

	public boolean isFor(Precondition from) {
		// Compares identity, not equals; a separate but equal Precondition returns false.
		if (from == fragment)
			return true;
		return false;
	}

	public void updatePrecondition(Precondition to) {
		// Replaces the fragment without notifying the owner or restyling, unlike updateFragment.
		this.fragment = to;
	}

	public void highlight(Color color) {
		// Stored so later defocus styling reuses the highlight colour as its background.
		background = color;
		setBackground(color);
	}
	
	private void setBackground(Color color) {
		// The StyledText receives a copy of the colour, not the caller's instance.
		getStyledText().setBackground(clone(color));
	}
	
	private Color clone(Color color) {
		// A null colour is returned as null instead of being copied.
		if (color == null) return color;
	    return new Color(color.getDevice(), color.getRGB());
    }

	public void unHighlight() {
		// Stores the system background as the remembered colour, so later defocus styling returns
		// to the default.
		highlight(defaultBackgroundColor());
	}
	
}
