/*
 * Captures a SAX parse or processing error as a resource name, a line and column, an optional
 * public or system id and a message. toString formats these into one report. Each constructor
 * takes its position from the exception or from a Locator, and -1 marks an unknown line and
 * column.
 */
package com.quarilix.template.engine;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ParseErrorInfo {
    private String resourceName;
    private int lineNumber;
    private int columnNumber;
    private String message;
    private String publicId;
    private String systemId;

    /**
     * If the exception wraps another, the message is that inner exception's message plus its stack
     * trace. Otherwise the message is the class name, followed by ": " and the message and a
     * newline when a message exists. For example, "bad tag" with no cause gives
     * "org.xml.sax.SAXParseException: bad tag\n".
     */
    ParseErrorInfo(String resourceName, SAXParseException ex) {
        Exception sub = ex.getException();

        if (sub == null) {
            sub = ex;
        }

        if (sub != ex) {
            message = describeException(sub);
        } else {
            message = sub.getClass()
                         .getName();

            String msg = sub.getMessage();

            if (msg != null) {
                message += ": " + msg + "\n";
            }
        }

        this.resourceName = resourceName;
        lineNumber = ex.getLineNumber();
        columnNumber = ex.getColumnNumber();
        publicId = ex.getPublicId();
        systemId = ex.getSystemId();
    }

    /**
     * Message rules match the first constructor, and the position comes from the Locator or is -1
     * without one. Public and system ids stay null here, so toString omits them.
     */
    ParseErrorInfo(String resourceName, Locator loc, SAXException ex) {
        Exception sub = ex.getException();

        if (sub == null) {
            sub = ex;
        }

        if (sub != ex) {
            message = describeException(sub);
        } else {
            message = sub.getClass()
                         .getName();

            String msg = sub.getMessage();

            if (msg != null) {
                message += ": " + msg + "\n";
            }
        }

        this.resourceName = resourceName;

        if (loc != null) {
            lineNumber = loc.getLineNumber();
            columnNumber = loc.getColumnNumber();
        } else {
            lineNumber = -1;
            columnNumber = -1;
        }
    }

    /**
     * The message is used as given; ids as well as position come from the Locator when one is
     * supplied.
     */
    ParseErrorInfo(String resourceName, Locator loc, String message) {
        this.resourceName = resourceName;
        this.message = message;

        if (loc != null) {
            lineNumber = loc.getLineNumber();
            columnNumber = loc.getColumnNumber();
            publicId = loc.getPublicId();
            systemId = loc.getSystemId();
        } else {
            lineNumber = -1;
            columnNumber = -1;
        }
    }

    /**
     * Returns the message and a newline followed by the full stack trace, or just the trace when
     * the message is null; the trace is collected in memory.
     */
    private String describeException(Exception ex) {
        String result = ex.getMessage();

        if (result != null) {
            result += "\n";
        }

        CharArrayWriter buf = new CharArrayWriter();
        PrintWriter wr = new PrintWriter(buf);

        ex.printStackTrace(wr);
        wr.flush();

        if (result == null) {
            result = buf.toString();
        } else {
            result += buf.toString();
        }

        wr.close();

        return result;
    }

    /**
     * Builds resource name, a space, the localized line/column text when the line is known, the
     * public id or else the system id after the localized "Of" text, then a colon, a newline and
     * the message.
     */
    public String toString() {
        String result = resourceName + " ";

        if (lineNumber != -1) {
            result += NdStrings.formatTwo("AtLineColumn", String.valueOf(lineNumber),
                                          String.valueOf(columnNumber));
        }

        if (publicId != null) {
            result += NdStrings.getString("Of") + publicId;
        } else if (systemId != null) {
            result += NdStrings.getString("Of") + systemId;
        }

        result += ":\n" + message;

        return result;
    }
}
