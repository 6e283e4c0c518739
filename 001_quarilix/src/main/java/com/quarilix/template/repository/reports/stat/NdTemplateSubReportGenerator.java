/*
 * Builds the report cell for a project entity that is a template item. When the adapter's entity
 * is an NdPromItem whose content is an NdPromTemplate, it writes a one-row HTML table with the
 * template's description and family; any other entity gives an empty string. A repository
 * exception raised while reading the item comes back as a report exception, and the link flag
 * changes nothing.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.reports.NdReportException;

/**
 * Template sub-report contribution
 *  
 * @see NdSubReportGenerator
 */
public class NdTemplateSubReportGenerator extends NdSubReportGenerator 
{
    /**
     * @param details
     */
    public NdTemplateSubReportGenerator(NdStaticReportDetails details) {
        super(details);
    }
    
    /**
     * Returns the report snippet for the entity.
     * @param displayLink is ignored here
     * @see NdSubReportGenerator#getSubReport(boolean, NdEntityAdapter)
     */
    public String getSubReport(boolean displayLink, NdEntityAdapter projectEntityAdapter) throws NdReportException 
    {
        StringBuffer result = new StringBuffer("");

        Object projectEntity = projectEntityAdapter.getEntity();
        try {
            // Both instanceof checks must pass before the casts below; a null entity fails the
            // first check and gives the empty result.
            if (projectEntity instanceof NdPromItem && 
                    ((NdPromItem)projectEntity).getItemContent() instanceof NdPromTemplate) 
            {        
                NdPromTemplate template = (NdPromTemplate)((NdPromItem)projectEntity).getItemContent(); 
                String name = template.getDescription();
                String familyName = template.getFamily();            
                result.append("<TABLE BORDER=\"1\" CELLPADDING=\"3\" CELLSPACING=\"0\" WIDTH=\"100%\">");
                result.append("\n<TR>");
                // Values are concatenated as returned, so a null description or family appears as
                // the text null.
                result.append("<TD>" + name + "</TD>");     
                result.append("<TD>" + familyName + "</TD>");     
                result.append("</TR>");
                result.append("</TABLE>");
            }
        } catch (NdRomException e) {
            // Callers see only NdReportException, built around the repository exception.
            throw new NdReportException(e);
        }
        return result.toString();
    }
}
