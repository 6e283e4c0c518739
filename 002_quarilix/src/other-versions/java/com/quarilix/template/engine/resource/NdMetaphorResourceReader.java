/*
 * Reads a metaphor resource by generating its SRL section text. The text comes from the resource's
 * metaphor element, or from its instantiation when no element is set, and is an empty string when
 * neither exists. Generation runs while holding the resource manager's monitor. When a system
 * property enables it, the text is also written to a file beside the resource location. readLines
 * builds on readString and splits the result at newline characters.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.util.NdSystemProperties;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class NdMetaphorResourceReader extends NdDefResourceReader implements NdInnovatorConstants
{
    /**
     * @see NdDefResourceReader#readString
     */
    public String readString(NdResource rsrc, String extension)
        throws NdResourceException
    {
        try
        {
            NdMetaphorResource metaRsrc = (NdMetaphorResource) rsrc;

            // Locks on the manager so generation does not interleave with other code synchronized
            // on the same manager.
            synchronized (metaRsrc.getManager())
            {
                NdInstantiationElement elt = metaRsrc.getMetaphorElement();

                if (elt == null)
                {
                    elt = metaRsrc.getInstantiation();
                }

                String rtn;

                if (elt != null)
                {
                    rtn = elt.generateSection("srl");

                    if (NdSystemProperties.isMetaphorDumpSourceEnabled())
                    {
                        // The dump path is the resource location with '.rb' appended, overwriting
                        // any existing file.
                        String outFName = rsrc.getLocation() + ".rb";

                        System.out.println(NdStrings.formatMessage("GeneratingSRLForMetaphor",
                                                                   elt.getDisplayName(),
                                                                   outFName));

                        PrintWriter pw = new PrintWriter(new FileWriter(outFName));

                        pw.print(rtn);
                        pw.close();
                    }
                }
                else
                {
                    rtn = "";
                }

                return rtn;
            }
        }
        catch (ClassCastException e)
        {
            // A resource that is not a metaphor resource fails here and is reported as a resource
            // error.
            throw new NdResourceException(e);
        }
        catch (NdResourceException e)
        {
            // Rethrown as is, so the general handler below does not wrap it again.
            throw e;
        }
        catch (Exception e)
        {
            throw new NdResourceException(e);
        }
    }

    /**
     * @see NdDefResourceReader#readLines
     */
    public String[] readLines(NdResource rsrc, String extension)
        throws NdResourceException
    {
        String rtn = readString(rsrc, extension);
        Vector v = new Vector();
        int len = rtn.length();
        int start = 0;
        int end = 0;

        // Splitting examples: 'a\nb' gives 'a' and 'b'; 'a\n' gives only 'a'; '\n\n' gives two
        // empty strings; an empty input gives an empty array because the loop never runs.
        while (end < len)
        {
            end = rtn.indexOf('\n', start);

            if (end == -1)
            {
                v.addElement(rtn.substring(start));

                break;
            }

            v.addElement(rtn.substring(start, end));

            // Moves past the newline. Since end also drives the loop test, a newline at the last
            // position ends the loop without adding an empty line.
            start = ++end;
        }

        String[] strAry = new String[v.size()];

        v.copyInto(strAry);

        return strAry;
    }
}
