// Stand-in for the rule-language parser's ReservedWords: the words of the stand-in's message table are reserved.
package com.quarilix.engines.rules.parser;

import com.quarilix.engines.rules.MessageTable;

public final class ReservedWords
{
    private ReservedWords()
    {
    }

    /**
     * Returns the message number of the word, or null when the word is not reserved.
     */
    public static Integer lookup(String word)
    {
        return MessageTable.findMessage(word);
    }
}
