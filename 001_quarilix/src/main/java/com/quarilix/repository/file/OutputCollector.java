package com.quarilix.repository.file;

import java.util.Vector;

import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Collects what a command sends to its standard output, such as the contents piped by
 * "update -p". Each line keeps its line end; error messages are left out.
 */
class OutputCollector extends CVSAdapter {

    private Vector lines = new Vector();

    public void messageSent(MessageEvent event) {
        if (!event.isError() && !event.isTagged()) {
            lines.addElement(event.getMessage() + "\n");
        }
    }

    String[] getOutputLines() {
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
