package com.quarilix.template.engine;

/**
 * A string array key that exposes its first part as the first token.
 * @see StringArrayKey
 */
public class FirstToken extends StringArrayKey
{
    public FirstToken(String firstToken)
    {
        super(firstToken);
    }

    /**
     * The first token is part 0 of this key's parts.
     */
    public String getFirstToken()
    {
        return getParts()[0];
    }
}
