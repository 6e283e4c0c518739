// Stand-in for the rule-language parser's TypedParseToken: a keyword token with a sub-type; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class TypedParseToken extends ParseToken
{
    protected TypedParseToken(int type, int begIndex, int endIndex, String text)
    {
        super(type, begIndex, endIndex, text);
    }

    public abstract int getSubType();
}
