// Stand-in for the rule engine's NdRulebaseCompilationMessage: a compilation message tied to a place in a rule base.
package com.quarilix.engines.rules;

public class NdRulebaseCompilationMessage extends NdCompilationMessage
{
    private NdSourcePosition sourcePosition;
    private boolean ruleBaseInfoHidden;

    public NdRulebaseCompilationMessage(int type, String text, NdSourcePosition sourcePosition)
    {
        super(type, text);
        this.sourcePosition = sourcePosition;
    }

    public NdSourcePosition getSourcePosition()
    {
        return sourcePosition;
    }

    /**
     * Returns the message text, followed by the source text it concerns unless that is hidden.
     */
    public String getPrimaryDescription()
    {
        if (ruleBaseInfoHidden || sourcePosition == null || sourcePosition.getSourceText() == null) {
            return getText();
        }
        return getText() + " (" + sourcePosition.getSourceText() + ")";
    }

    /**
     * The stand-in has no further detail, so this is null.
     */
    public String getSecondaryDescription()
    {
        return null;
    }

    public void setRuleBaseInfoHidden(boolean ruleBaseInfoHidden)
    {
        this.ruleBaseInfoHidden = ruleBaseInfoHidden;
    }
}
