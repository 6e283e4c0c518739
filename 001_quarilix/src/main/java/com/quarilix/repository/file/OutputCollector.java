/*
 * Gathers the text that an update piped to its output as lines that keep their line ends. It reads
 * the text from the client's temporary file and deletes that file afterwards. messageSent records
 * whether the last line came without a line end, so fileInfoGenerated can drop the separator the
 * client added. Lines from every piped file build up in order until getOutputLines copies them
 * out.
 */
package com.quarilix.repository.file;

import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.netbeans.lib.cvsclient.command.PipedFileInformation;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Collects the contents an "update -p" pipes to its output: the client hands them over in a
 * temporary file, which is read into lines that keep their line ends. The server sends a last
 * line without a line end as tagged text, which the client ends with a line separator all the
 * same; that separator is dropped.
 */
class OutputCollector extends CVSAdapter {

    private Vector lines = new Vector();

    private boolean lastLineOpen;

    public void messageSent(MessageEvent event) {
        if (!event.isError()) {
            // Only the last non-error message before the file info counts: a tagged message other
            // than "newline" leaves the line open.
            lastLineOpen = event.isTagged() && !event.getMessage().equals("newline");
        }
    }

    public void fileInfoGenerated(FileInfoEvent event) {
        if (!(event.getInfoContainer() instanceof PipedFileInformation)) {
            return;
        }
        File file = ((PipedFileInformation) event.getInfoContainer()).getTempFile();
        try (InputStream in = new FileInputStream(file)) {
            // Decoded with the platform default charset.
            String text = new String(in.readAllBytes());
            String separator = NdSystemProperties.getLineSeparator();
            if (lastLineOpen && text.endsWith(separator)) {
                text = text.substring(0, text.length() - separator.length());
            }
            int start = 0;
            // Splits after each '\n'; for example, "a\nb" gives "a\n" and "b".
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
            // The file is deleted whether or not reading succeeded.
            file.delete();
        }
    }

    String[] getOutputLines() {
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
