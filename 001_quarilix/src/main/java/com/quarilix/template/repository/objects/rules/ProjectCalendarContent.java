/*
 * Text content that renders its value through generate(), rethrowing checked repository errors as
 * unchecked ones, with a helper that builds a calendar from the enclosing rules project.
 * createCalendar climbs the parent chain to the root node, requires that root to be an entity
 * attached to a project item and requires that project to be a rules project. Only then does it
 * read the time zone, locale and calendar type from the project attributes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

import java.util.Locale;
import java.util.TimeZone;

abstract class ProjectCalendarContent extends PromTextContent
{
    public ProjectCalendarContent(NdContentContainer aContainer, NdPromEntityNode node)
    {
        super(aContainer, node);
    }
    public String getValue()
    {
        try
        {
            return generate();
        }
        catch(NdRomException rome)
        {
            // Wrapped so getValue needs no throws clause; callers receive NdRomRuntimeException
            // carrying the original cause.
            throw new NdRomRuntimeException(rome);
        }
    }
    
    protected NdCalendar createCalendar()    
        throws NdRomException
    {
        NdPromEntityNode node = this;
        NdPromEntityNode objectModelNode = this;
        // Loops until getParent returns null, so node ends as the topmost ancestor, or this node
        // itself when it has no parent.
        while((objectModelNode = node.getParent()) != null)
            node = objectModelNode;
        NdPromItem item = null;
        if(node instanceof NdPromEntity)
            item = ((NdPromEntity) node).getItem();
        // Reached when the root is not an entity or its entity has no item, meaning the content
        // was never attached to a project.
        if(item == null)
            throw new NdRomException(NdStrings.get("NotAddedToProject"));
        NdPromProject promProject = item.getProject();
        // The instanceof test also rejects a null project.
        if(!(promProject instanceof NdPromRulesProject))
            throw new NdRomException(NdStrings.get("RulesProjectExpected"));
        
        NdProjectAttributes projectAttributes = 
            ((NdPromRulesProject) promProject).getProjectAttributes();
        TimeZone tz = NdDefProjectResource.getTimeZone(projectAttributes);
        Locale locale = NdDefProjectResource.getLocale(projectAttributes);
        
        return new NdCalendar(tz, locale, projectAttributes.getCalendarType());
    }
}
