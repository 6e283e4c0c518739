/*
 * Reads a template resource's content by generating one named content section of its template
 * while holding the template manager's lock, and splits that text into lines on request. The
 * section name is fixed for each reader when it is constructed.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdTemplateManager;

import java.util.Vector;

public class NdTemplateResourceReader extends NdDefResourceReader {

    /**
     * Content section generated by this reader; set once in the constructor.
     */
    private String sectionName;

    public NdTemplateResourceReader(String sectionName) {
        super();
        this.sectionName = sectionName;
    }

    public String readString(NdResource target, String location) throws NdResourceException {
        NdTemplateResource templateResource;
        NdTemplateManager manager;
        try {
            templateResource = (NdTemplateResource) target;
            manager = templateResource.getManager();
        } catch (ClassCastException e) {
            // A target that is not a template resource fails here, before any lock is taken.
            throw new NdResourceException(e);
        }
        // The lock covers both lookup and generation, and the finally block releases it on every
        // exit, including exceptions.
        manager.acquireLock();
        try {
            NdContentSection cs = templateResource.getTemplate().lookupContentSection(sectionName);
            // A template without this section reads as an empty string, not as an error.
            if (cs != null)
                return cs.generate();
            else
                return "";
        } catch (ClassCastException cce) {
            // A ClassCastException during lookup or generation is reported as the template not
            // specifying a global template, with the location as the message argument.
            throw new NdResourceException(NdStrings.formatWithOneArg("TemplateResourceDoesNotSpecifyGlobalTemplate", location));
        } catch (NdResourceException e) {
            // Resource exceptions pass through unchanged; any other exception is wrapped.
            throw e;
        } catch (Exception e) {
            throw new NdResourceException(e);
        } finally {
            manager.releaseLock();
        }
    }

    public String[] readLines(NdResource target, String location) throws NdResourceException {
        String all = readString(target, location);
        // "all" is a large string containing all the lines
        // We need to turn this into an array of strings
        Vector v = new Vector();
        // Splits on '\n' only, so a '\r' stays on its line; "a\n\nb" gives ["a", "", "b"], "a\n"
        // gives ["a"] with no empty last line, and "" gives an empty array.
        int oldC = 0;
        int c = 0;
        int alen = all.length();
        while (c < alen) {
            c = all.indexOf('\n', oldC);
            if (c == -1) {
                v.addElement(all.substring(oldC));
                break;
            }
            v.addElement(all.substring(oldC, c));
            // Steps past the newline so the next search and the next line start after it.
            c++;
            oldC = c;
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }
}
