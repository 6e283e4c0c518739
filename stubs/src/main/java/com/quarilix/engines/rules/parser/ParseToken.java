// Stand-in for the rule-language parser's ParseToken: one token of a token chain, linked to its neighbours.
package com.quarilix.engines.rules.parser;

public class ParseToken
{
    private int type;
    private int begIndex;
    private int endIndex;
    private String text;
    private ParseToken previous;
    private ParseToken next;
    private ParseToken embeddedToken;

    public ParseToken(int type, int begIndex, int endIndex, String text)
    {
        this.type = type;
        this.begIndex = begIndex;
        this.endIndex = endIndex;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public int getBegIndex()
    {
        return begIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public ParseToken getPrevious()
    {
        return previous;
    }

    public ParseToken getNext()
    {
        return next;
    }

    /**
     * Returns the token's text; null for the end of the chain.
     */
    public String toString()
    {
        return text;
    }

    /**
     * Looks for a sub-expression embedded in the token. The stand-in finds none, so the embedded
     * range stays at -1.
     */
    public void prepare()
    {
    }

    public int getEmbeddedStart()
    {
        return -1;
    }

    public int getEmbeddedEnd()
    {
        return -1;
    }

    public void setEmbeddedToken(ParseToken embeddedToken)
    {
        this.embeddedToken = embeddedToken;
    }

    void linkAfter(ParseToken previous)
    {
        this.previous = previous;
        if (previous != null) {
            previous.next = this;
        }
    }
}
