// Stand-in for the rule engine's NdCompilationException: holds the compilation messages it is given.
package com.quarilix.engines.rules;

import com.quarilix.util.NdWrappedException;

public class NdCompilationException extends NdWrappedException
{
    private NdCompilationMessage[] messages;

    public NdCompilationException(NdCompilationMessage[] messages)
    {
        super(messages.length > 0 ? messages[0].getText() : null);
        this.messages = messages;
    }

    public NdCompilationMessage[] getMessages()
    {
        return messages;
    }

    /**
     * Returns the text of every message, one a line.
     */
    public String fullMessage()
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(messages[i].getText());
        }
        return buffer.toString();
    }

    public int getErrorCount()
    {
        int count = 0;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i].isError()) {
                count++;
            }
        }
        return count;
    }
}
