// Stand-in for the page model of the smart-forms add-on (the forms generator, not part of this
// code): a page keeps its model document, ids and strings section; it has no event rules and
// generates nothing.
package com.quarilix.smartform.model;

import com.quarilix.smartforms.NdDevSmartFormsPageModel;
import com.quarilix.smartforms.NdI18NStringsSection;
import com.quarilix.smartforms.NdSmartFormsGenerationReport;

import java.util.ArrayList;
import java.util.Vector;

public class NdDevSmartFormsPageModelImpl extends NdDevSmartFormsPageModelBaseImpl implements NdDevSmartFormsPageModel
{
    private String pageUniqueId;
    private String resourceGUID;
    private NdI18NStringsSection i18nStringsSection;

    /**
     * No schema is read, so the report stays empty.
     */
    public NdSmartFormsGenerationReport augmentPropertiesWithSchemaConstraints()
    {
        return new Report();
    }

    public ArrayList getAllEventRules()
    {
        return new ArrayList();
    }

    public boolean containsBoundComponents()
    {
        return false;
    }

    public void removeEventRule(String ruleName)
    {
    }

    public Vector getAllComponentsLinkedToEventRule(String ruleName)
    {
        return new Vector();
    }

    public Vector getAllComponentsLinkedToAssertion(String assertName)
    {
        return new Vector();
    }

    public void setPageUniqueId(String pageUniqueId)
    {
        this.pageUniqueId = pageUniqueId;
    }

    public void setResourceGUID(String resourceGUID)
    {
        this.resourceGUID = resourceGUID;
    }

    public String getPageUniqueId()
    {
        return pageUniqueId;
    }

    public void setI18NStringsSection(NdI18NStringsSection i18nStringsSection)
    {
        this.i18nStringsSection = i18nStringsSection;
    }

    public NdI18NStringsSection getI18NStringsSection()
    {
        return i18nStringsSection;
    }

    /**
     * Messages with their levels, in the order added.
     */
    private static class Report implements NdSmartFormsGenerationReport
    {
        private final ArrayList messages = new ArrayList();
        private final ArrayList codes = new ArrayList();

        public void addMessage(Integer level, String message)
        {
            codes.add(level);
            messages.add(message);
        }

        public void mergeReport(NdSmartFormsGenerationReport report)
        {
            codes.addAll(report.getMessageCodes());
            messages.addAll(report.getMessages());
        }

        public ArrayList getMessages()
        {
            return messages;
        }

        public ArrayList getMessageCodes()
        {
            return codes;
        }
    }
}
