package com.quarilix.repository.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.netbeans.lib.cvsclient.command.PipedFileInformation;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;

/**
 * Collects the contents an "update -p" pipes to its output: the client hands them over in a
 * temporary file, which is read into lines that keep their line ends.
 */
class OutputCollector extends CVSAdapter {

    private Vector lines = new Vector();

    public void fileInfoGenerated(FileInfoEvent event) {
        if (!(event.getInfoContainer() instanceof PipedFileInformation)) {
            return;
        }
        File file = ((PipedFileInformation) event.getInfoContainer()).getTempFile();
        try (InputStream in = new FileInputStream(file)) {
            String text = new String(in.readAllBytes());
            int start = 0;
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                lines.addElement(text.substring(start, end + 1));
                start = end + 1;
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start));
            }
        } catch (IOException e) {
            // the temporary file is gone; nothing was piped
        } finally {
            file.delete();
        }
    }

    String[] getOutputLines() {
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
