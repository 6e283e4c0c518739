// Stand-in for the rule-language parser's SrlNameNormalizer: a name's words are joined by single spaces.
package com.quarilix.engines.rules.parser;

public final class SrlNameNormalizer
{
    private SrlNameNormalizer()
    {
    }

    public static String normalize(String name)
    {
        return name.trim().replaceAll("\\s+", " ");
    }
}
