package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdSystemProperties;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Resource reader for an instantiated metaphor
 */
public class NdMetaphorResourceReader extends NdDefResourceReader implements NdInnovatorConstants
{
    /**
     * Returns the contents of the resource associated with this resource reader
     * as a String.
     *
     * @param resource the resource whose contents are to be returned
     * @param qualifier an extra parameter that can be used by specific resources
     *        during loading. Currently ignored.
     * @return the the contents of the resource associated with this resource reader
     *         as a String.
     * @throws NdResourceException if an error occurs trying to load the resource file
     */
    public String readString(NdResource resource, String qualifier)
        throws NdResourceException
    {
        // The manager lock covers both the element lookup and the source generation. The finally
        // block always releases it, even when generation throws.
        try {
            NdMetaphorResource mRes = (NdMetaphorResource)resource;
            NdTemplateManager manager = mRes.getManager();
            manager.acquireLock();
            try {
                NdInstantiationElement metaphorElement = mRes.getMetaphorElement();
                // With no metaphor element referenced, the whole instantiation is used as the
                // element to generate from.
                if (metaphorElement == null) {
                    metaphorElement = mRes.getInstantiation();
                }
                String text;
                // With neither an element nor an instantiation, the contents are an empty string,
                // never null.
                if (metaphorElement == null) {
                    text = "";
                }
                else {
                    text = metaphorElement.generateSection("srl");
                    if (NdSystemProperties.isMetaphorDumpSourceEnabled()) {
                        // When dumping is enabled, the generated source is also written beside the
                        // resource, e.g. location "rules/a" gives "rules/a.rb".
                        String sourceFilePath = resource.getLocation() + ".rb";
                        System.out.println(NdStrings.formatWithTwoArgs
                            ("GeneratingSRLForMetaphor", metaphorElement.getDisplayName(), sourceFilePath));
                        PrintWriter writer = new PrintWriter(new FileWriter(sourceFilePath));
                        writer.print(text);
                        writer.close();
                    }
                }
                return text;
            } finally {
                manager.releaseLock();
            }
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        } catch (NdResourceException e) {
            throw e;
        } catch (Exception e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Returns the contents of the resource associated with this resource reader
     * as a String array with each line a different element of the array.
     *
     * @param resource the resource whose contents are to be returned
     * @param qualifier an extra parameter that can be used by specific resources
     *        during loading. Currently ignored.
     * @return the the contents of the resource associated with this resource reader
     *         as a String array with each line a different element of the array.
     * @throws NdResourceException if an error occurs trying to load the resource file
     */
    public String[] readLines(NdResource resource, String qualifier)
        throws NdResourceException
    {
        String text = readString(resource, qualifier);
        Vector temp = new Vector();
        // Splits on '\n' only. A trailing newline adds no empty last line: "a\nb\n" gives
        // ["a","b"], "\n" gives [""] and "" gives an empty array.
        int i = 0, j = 0, end = text.length();
        while (i < end) {
            i = text.indexOf('\n', j);
            if (i == -1) {
                temp.addElement(text.substring(j));
                break;
            } else {
                temp.addElement(text.substring(j, i));
                i += 1;
                j = i;
            }
        }
        String[] elements = new String[temp.size()];
        temp.copyInto(elements);
        return elements;
    }
}
