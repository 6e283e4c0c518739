// Stand-in for the rule-language parser's EmbeddedToken: a sub-expression embedded in another token.
package com.quarilix.engines.rules.parser;

public class EmbeddedToken extends ParseToken
{
    private ParseToken outerToken;

    public EmbeddedToken(ExpressionParser parser, int begIndex, int endIndex, String text)
    {
        super(TokenTypes.EMBEDDED, begIndex, endIndex, text);
    }

    public void setOuterToken(ParseToken outerToken)
    {
        this.outerToken = outerToken;
    }
}
