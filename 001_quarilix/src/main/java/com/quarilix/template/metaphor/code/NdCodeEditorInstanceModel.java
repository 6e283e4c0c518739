/*
 * Adapts a valued template instance to the code editor. Text is read and written through the
 * instance value. Syntax services are forwarded to a syntax support object built from the
 * template's code provider. Diff query results become highlight ranges. setMetaphorInstance must
 * run first: it pushes the instance and template on the provider context, sets the provider
 * arguments, creates the syntax support and, when diff target info is present, turns the first
 * text edits found into highlights. The context is popped again in finally.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxElement;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxHint;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.repository.provider.NdPromSrlCodeProvider;
import com.quarilix.template.repository.provider.NdPromSrlExpressionProvider;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryAddedText;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDeletedText;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryModifiedText;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryMultilineTextDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTextEdit;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;

/**
 * An instance model based MVC model for the code editor.
 *
 */
public class NdCodeEditorInstanceModel extends NdMetaphorInstanceModel implements NdCodeEditorModel {

    /**
     * Stays null until setMetaphorInstance gets past the call that creates it. While it is null,
     * every syntax method returns null.
     */
    private NdCodeSyntaxSupport syntaxSupport;
    /**
     * Set only when diff target info is present and text edits were found.
     * getVisualDiffRenderingInfo returns it as it is, null included.
     */
    private HighlightRenderingInfo visualDiffInfo;
    
    /**
     * Package-private, so instances come from NdCodeEditorModelFactory or from subclasses in this
     * package.
     */
    NdCodeEditorInstanceModel () {
    }
    
    // constructor used by static method in NdCodeEditorModelFactory,
    // called by the HMI servlet model of the CodeMetaphor

    protected void setMetaphorInstance(NdInstantiationElement instance) 
        throws NdMetaphorModelException, NdMetaphorWarningException 
    {
        // The base class takes the instance first, and getMetaphorInstance is used further down to
        // match the diff to this element.
        super.setMetaphorInstance(instance);
        // Kept outside the try so that finally pops only when the context was actually obtained. A
        // failure before it is fetched leaves nothing to pop.
        NdProviderContext context = null;
        try {
            // The casts require a valued instance with a valued template. Otherwise a
            // ClassCastException escapes, because neither catch clause handles it.
            NdValuedInstance valuedInstance = (NdValuedInstance) instance;
            NdValuedTemplate vtemplate = (NdValuedTemplate) valuedInstance.getTemplate();
            NdPromSrlCodeProvider codeProvider = null;
            NdTemplateValueProvider prov = vtemplate.getUninitializedProvider();
            // An expression provider wraps a code provider. Any other provider is cast directly to
            // a code provider.
            if (prov instanceof NdPromSrlExpressionProvider) {
                codeProvider = ((NdPromSrlExpressionProvider)prov).getSrlCodeProvider();
            }
            else {
                codeProvider = (NdPromSrlCodeProvider) prov;
            }
            // The arguments are derived from this instance. The provider receives them while the
            // context holds the instance and its template.
            NdProviderStaticArg args [] = vtemplate.generateArgs(valuedInstance);
            context = vtemplate.getManager().getProviderContext();
            context.pushCurrentElement(valuedInstance);
            context.pushValuedTemplate(vtemplate);
            ProviderInvocations.safeSetArgs(prov, context, args);
            // Created while the context still has the pushed element and template, so the syntax
            // support is built for this instance.
            this.syntaxSupport = codeProvider.createCodeSyntaxSupport(context);
            if (getDiffQueryResultsTargetInfo() != null) {
                // Identify the differences and highlight them appropriately.
                NdPromDiffQueryResultsTargetInfo info = getDiffQueryResultsTargetInfo();
                // try to find the corresponding Difference object from a previous diff query run 
                // that is associated with this model element composition.
                NdPromDiffQueryDifference diff = 
                    NdPromDiffQueryUtil.findCorrespondingDifferenceObject(
                        info.getDifference(), getMetaphorInstance(), info.getTargetSide());
                // When no matching difference is found for this element, the highlights come from
                // the difference in the target info itself.
                if (diff == null) {
                    // just use the original diff
                    diff = info.getDifference();
                }
                // Find the text difference fragments in the compared text of the model element 
                // content text at the corresponding target side.
                NdPromDiffQueryTextEdit [] textEdits = findTextEdits(diff);
                // Null means that no multiline text difference exists anywhere in the difference
                // tree, and then no rendering info is created.
                if (textEdits != null) {
                    // The side decides whether offsets refer to the deleted text (TARGET1) or the
                    // added text (any other side).
                    String side = getDiffQueryResultsTargetInfo().getTargetSide();
                    visualDiffInfo = new HighlightRenderingInfo();
                    for (int i = 0; i < textEdits.length; i++) {
                        // The -1 sentinels mark an edit that matches no branch, such as added text
                        // on the TARGET1 side or deleted text on the TARGET2 side. The check
                        // further down skips such edits.
                        int startOffset = -1;
                        int endOffset = -1;
                        int highType = -1;
                        if (textEdits[i] instanceof NdPromDiffQueryModifiedText) {
                            // modification - compute range taking only the relevant part 
                            NdPromDiffQueryModifiedText mod = (NdPromDiffQueryModifiedText) textEdits[i];
                            // Example: deleted text at offset 10 with size 5 on TARGET1 gives the
                            // range 10 to 15. On the other side, the added offset and size are
                            // used in the same way.
                            if ("TARGET1".equals(side)) {
                                NdPromDiffQueryDeletedText del = mod.getDeletedText();
                                startOffset = del.getEditOffset();
                                endOffset = startOffset + del.getDeletedTextSize();
                            } else {
                                NdPromDiffQueryAddedText add = mod.getAddedText();
                                startOffset = add.getAddedTextOffset();
                                endOffset = startOffset + add.getAddedTextSize();
                            }
                            // highlight type of a modification
                            highType = 3;
                        } else if ("TARGET2".equals(side) && 
                                   (textEdits[i] instanceof NdPromDiffQueryAddedText)) {
                            // compare current and original - only added text here
                            NdPromDiffQueryAddedText add = (NdPromDiffQueryAddedText) textEdits[i];
                            startOffset = add.getAddedTextOffset();
                            endOffset = startOffset + add.getAddedTextSize();
                            // highlight type of an addition
                            highType = 0;
                        } else if ("TARGET1".equals(side) && 
                                   (textEdits[i] instanceof NdPromDiffQueryDeletedText)) {
                            // compare baseline and original - only deleted text here
                            NdPromDiffQueryDeletedText del = (NdPromDiffQueryDeletedText) textEdits[i];
                            startOffset = del.getEditOffset();
                            endOffset = startOffset + del.getDeletedTextSize();
                            // highlight type of a deletion
                            highType = 1;
                        }
                        // Only edits that set both offsets become highlights, in the order of the
                        // edits array.
                        if (startOffset != -1 && endOffset != -1) {
                            visualDiffInfo.addHighlight(highType, startOffset, endOffset);
                        }
                    }
                }
            }
        } catch (NdTemplateRuntimeException ex) {
            // Both template exception kinds become a model exception, and only the message is
            // kept.
            throw new NdMetaphorModelException(ex.getMessage());
        } catch (NdTemplateException ex) {
            throw new NdMetaphorModelException(ex.getMessage());
        } finally {
            // Undoes the two pushes on every path once the context was fetched, including when an
            // exception is thrown.
            if (context != null) {
                context.popCurrentElement();
                context.popValuedTemplate();
            }
        }
    }
    
    // --- model HMI support ---

    public NdCodeEditorVisualDiffRenderingInfo getVisualDiffRenderingInfo() {
        // Null when no highlights were built for the current instance.
        return visualDiffInfo;
    }

    // ---
    
    protected String getMetaphorTypeLabel() {
        // The display label is looked up as a localized string under the same key that
        // getMetaphorType returns.
        return NdStrings.getString ("CodeMetaphor");
    }

    protected String getMetaphorType() {
        return "CodeMetaphor"; // view content buffer type
    }

    protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
        // The code editor has no condition or action groups. Empty arrays are returned rather than
        // null, so callers can loop without a null check.
        return new NdDecisionMetaphorCellGroupDescriptor [0];
    }

    protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
        return new NdDecisionMetaphorCellGroupDescriptor [0];
    }

    
    // --- diff query ---
    
    /**
     * Recursively traverses the difference object and looks for text edits. The
     * first text edits found are returned.
     * @param diff the difference object to look for text edit information.
     * @return text differences if found, otherwise <code>null</code>.
     */
    private NdPromDiffQueryTextEdit [] findTextEdits (NdPromDiffQueryDifference diff) {
        // A multiline text difference ends the search and returns its edits directly.
        if (diff instanceof NdPromDiffQueryMultilineTextDifference) {
            NdPromDiffQueryMultilineTextDifference textDiff =
                (NdPromDiffQueryMultilineTextDifference) diff;
            return textDiff.getEdits();
        } else {
            // look inside children if any
            if (NdPromDiffQueryUtil.getChildDifferences(diff) != null) {
                // Depth-first search: the first child subtree that yields edits wins. Example:
                // with children [A, B], where only B contains text edits, A returns null and B's
                // edits are returned.
                NdPromDiffQueryDifference [] children = NdPromDiffQueryUtil.getChildDifferences(diff);
                for (int i = 0; i < children.length; i++) {
                    NdPromDiffQueryTextEdit [] child = findTextEdits (children[i]);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        
        // ok, the hope is gone
        return null;
    }
    
    // --- Code Editor interface methods ---  
    
    public String getText() {
        // Returns "" when there is no instance or its value is null, which keeps the interface
        // promise of never returning null.
        NdInstantiationElement instance = getMetaphorInstance ();
        if (instance == null)
            return "";
        String text = ((NdValuedInstance) instance).getValue();
        return text != null ? text : "";
    }
    
    /**
     * Ignored when no instance is loaded, so the text is not kept anywhere else.
     */
    public void setText (String text) {
        NdInstantiationElement instance = getMetaphorInstance ();
        if (instance == null)
            return;
        ((NdValuedInstance) instance).setValue(text);
    }
    
    public NdCodeSyntaxElement[] getSyntaxElements(String input) {
        if (this.syntaxSupport == null) {
            return null;
        }
        // A null input means the current instance text is analysed.
        if (input == null) {
            input = getText();
        }
        return syntaxSupport.getSyntaxElements(input);
    }

    public NdCodeSyntaxError[] getSyntaxErrors(String input) {
        if (this.syntaxSupport == null) {
            return null;
        }
        if (input == null) {
            input = getText();
        }
        return syntaxSupport.getSyntaxErrors(input);
    }

    public NdCodeSyntaxCompletion[] getSyntaxCompletions(
        String input, int position) 
    {
        if (this.syntaxSupport == null) {
            return null;
        }
        if (input == null) {
            input = getText();
        }
        // The position is passed unchanged; its meaning is defined by the syntax support.
        return syntaxSupport.getSyntaxCompletions(input, position);
    }

    /**
     * Trigger lists do not depend on the text, so no input is needed.
     */
    public String[] getAutomaticSyntaxCompletionTriggers() {
        if (this.syntaxSupport == null) {
            return null;
        }
        return syntaxSupport.getAutomaticSyntaxCompletionTriggers();
    }

    public NdCodeSyntaxHint[] getSyntaxHints(String input, int position) {
        if (this.syntaxSupport == null) {
            return null;
        }
        if (input == null) {
            input = getText();
        }
        return syntaxSupport.getSyntaxHints(input, position);
    }

    public String[] getAutomaticSyntaxHintTriggers() {
        if (this.syntaxSupport == null) {
            return null;
        }
        return syntaxSupport.getAutomaticSyntaxHintTriggers();
    }

    
    // rendering information container
    private static class HighlightRenderingInfo extends NdCodeEditorVisualDiffRenderingInfo {
        
        /**
         * Appends to the inherited textHighlight collection, so highlights keep the order in which
         * they were added.
         */
        public void addHighlight (int type, int startOffset, int endOffset) {
            textHighlight.addElement(new TextHighlight(type, startOffset, endOffset));
        }
        
    }

    // --- model query methods ---
    
    public boolean isContainerAPromEntity() {
        // True when the code provider resolves an entity for the loaded instance, and false when
        // the lookup returns null.
        NdInstantiationElement containerElement = getMetaphorInstance();
        Object entity = NdPromSrlCodeProvider.
            lookupResolvedEntityForElement(containerElement);
        return entity != null;
    }
    
    public NdMetaphorEntityPickerPropertyNodeDescriptor [] getCellGroupItems (
        String type, String internalType, String metaphorType) 
    {
        // Always null; callers must allow for it.
        return null; // no implementation
    }

}
