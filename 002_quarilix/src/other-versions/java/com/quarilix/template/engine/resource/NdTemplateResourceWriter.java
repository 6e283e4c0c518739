/*
 * Turns "key: value" text into a new content section appended to a template resource's structured
 * template. writeString splits text at '\n' and passes the pieces to writeLines, which does all
 * the work under the resource's template manager lock. The section holds a "content" node whose
 * first child is a "prologue"; each "resource:" line opens a named "element", and every other line
 * becomes an "item" with "name" and "value" under the most recent element, or the prologue before
 * any.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdText;

import java.util.Vector;

public class NdTemplateResourceWriter extends NdDefResourceWriter
        implements NdInnovatorConstants {

    private static final String resourceKeyword = "resource";
    /**
     * Name given to each section this writer creates.
     */
    private String sectionName;

    public NdTemplateResourceWriter(String sectionName) {
        this.sectionName = sectionName;
    }

    public void writeLines(NdResource resource,
            String location,
            String[] resourceLines) throws NdResourceException {
        NdTemplateResource templateResource;
        NdTemplateManager mgr;
        try {
            // A resource that is not a template resource fails before the manager is fetched.
            templateResource = (NdTemplateResource) resource;
            mgr = templateResource.getManager();
        } catch (ClassCastException exc) {
            throw new NdResourceException(exc);
        }
        try {
            synchronized (mgr) {
                // Any cast failure inside this block reports the location as not a structured
                // template.
                NdStructuredTemplate template = (NdStructuredTemplate) templateResource.getTemplate();
                // remember the loaded template
                templateResource.setTemplate(template);

                // Create new section
                NdContentSection section = new NdContentSection(
                        sectionName, false);
                NdContentContainer content = new NdNamedContent(
                        "content");
                section.addElement(content);

                NdContentContainer prologue = new NdNamedContent(
                        "prologue");
                content.addElement(prologue);
                // Items attach to the prologue until the first "resource" line.
                NdContentContainer current = prologue;

                for (int i = 0; i < resourceLines.length; i++) {
                    String line = resourceLines[i].trim();
                    // Blank and whitespace-only lines are skipped.
                    if (line.length() == 0) {
                        continue;
                    }
                    // Splits at the first colon, so "k: x:y" gives key "k" and value "x:y"; a line
                    // with no colon fails and reports the untrimmed line.
                    int breakLoc = line.indexOf(':');
                    if (breakLoc == -1) {
                        throw new NdResourceException(NdStrings.formatMessageWithTwoArgs(
                                "InvalidResourceEntry",
                                location, resourceLines[i]));
                    }
                    String key = line.substring(0, breakLoc).trim();
                    String value = line.substring(breakLoc + 1).trim();

                    // For example "a: 1", "resource: r1", "b: 2" put item a=1 in the prologue,
                    // then element r1 holding item b=2.
                    if (key.equals(resourceKeyword)) {
                        NdContentContainer element = new NdNamedContent(
                                "element");
                        content.addElement(element);
                        NdContentContainer name = new NdNamedContent(
                                "name");
                        element.addElement(name);
                        name.addElement(new NdText(value));
                        current = element;
                    } else {
                        NdContentContainer element = new NdNamedContent(
                                "item");
                        current.addElement(element);
                        NdContentContainer name = new NdNamedContent(
                                "name");
                        element.addElement(name);
                        name.addElement(new NdText(key));
                        NdContentContainer v = new NdNamedContent(
                                "value");
                        element.addElement(v);
                        v.addElement(new NdText(value));
                    }
                }
                // add the new section to the template
                template.addContentSection(section);
            }
        } catch (ClassCastException exc) {
            throw new NdResourceException(NdStrings.formatMessage(
                    "LocationNotStructuredTemplate",
                    location));
        } catch (Exception exc) {
            throw new NdResourceException(exc);
        }
    }

    /**
     * Each '\n' ends a line, so "a: 1\nb: 2\n" yields two lines with no empty third one, and empty
     * content yields a section with only an empty prologue. A trailing '\r' stays in the line
     * until writeLines trims it.
     */
    public void writeString(NdResource resource,
            String location,
            String content) throws NdResourceException {
        Vector lines = new Vector();
        int newChar = 0;
        int oldChar = 0;
        int contentLength = content.length();

        while (oldChar < contentLength) {
            newChar = content.indexOf('\n', oldChar);
            if (newChar == -1) {
                lines.addElement(content.substring(oldChar));
                break;
            }
            lines.addElement(content.substring(oldChar, newChar));
            oldChar = newChar + 1;
        }
        String[] resourceLines = new String[lines.size()];
        lines.copyInto(resourceLines);
        writeLines(resource, location, resourceLines);
    }
}
