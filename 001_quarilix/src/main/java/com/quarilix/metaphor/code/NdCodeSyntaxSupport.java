package com.quarilix.metaphor.code;

/**
 * The syntax support of a code editor for one kind of text: colouring, errors, completions at a
 * caret offset and hints about the call around it.
 */
public interface NdCodeSyntaxSupport {

    /**
     * Returns the elements of the text, one per token, in text order.
     */
    NdCodeSyntaxElement[] getSyntaxElements(String text);

    /**
     * Returns the errors of the text, or null when it has none.
     */
    NdCodeSyntaxError[] getSyntaxErrors(String text);

    /**
     * Returns what may be inserted at the offset, or null when nothing applies.
     */
    NdCodeSyntaxCompletion[] getSyntaxCompletions(String text, int offset);

    /**
     * Returns the strings whose typing opens the completion list by itself.
     */
    String[] getAutomaticSyntaxCompletionTriggers();

    /**
     * Returns the hints for the offset (e.g. the signature of the call the caret is in).
     */
    NdCodeSyntaxHint[] getSyntaxHints(String text, int offset);

    /**
     * Returns the strings whose typing shows the hints by itself.
     */
    String[] getAutomaticSyntaxHintTriggers();
}
