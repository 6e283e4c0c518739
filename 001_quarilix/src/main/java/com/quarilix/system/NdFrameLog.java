/*
 * Shows log lines in a read-only text area of 25 rows by 80 columns inside a scrolling window that
 * the constructor opens. Each write is queued onto the Swing event thread with invokeLater, the
 * thread on which Swing components are updated. close disposes the window.
 */
package com.quarilix.system;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A log shown in a window of its own; the window title is the description of the log. Without
 * a display, the log cannot be opened.
 */
public class NdFrameLog extends NdLog
{
    private final JFrame frame;
    private final JTextArea text;

    /**
     * @throws java.awt.HeadlessException if there is no display
     */
    public NdFrameLog(String description)
    {
        frame = new JFrame(description);
        text = new JTextArea(25, 80);
        text.setEditable(false);
        frame.getContentPane().add(new JScrollPane(text));
        frame.pack();
        frame.setVisible(true);
    }

    protected void write(final String line)
    {
        // invokeLater returns at once, so a line appears after writeln has returned, and queued
        // lines keep their order.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                text.append(line + "\n");
            }
        });
    }

    public void close()
    {
        // Releases the window and its native resources.
        frame.dispose();
    }
}
