// Stand-in for the form model of the smart-forms add-on (the forms generator, not part of this
// code): a form keeps its model document and the page and ruleset references added to it.
package com.quarilix.smartform.model;

import com.quarilix.smartforms.NdDevSmartFormsFormModel;
import com.quarilix.smartforms.NdDevSmartFormsPageReference;
import com.quarilix.smartforms.NdDevSmartFormsRulesetReference;

import java.util.Vector;

public class NdDevSmartFormsFormModelImpl extends NdDevSmartFormsPageModelBaseImpl implements NdDevSmartFormsFormModel
{
    private Vector pages = new Vector();
    private Vector rulesets = new Vector();

    public void addPage(String pageId)
    {
        addPage(new PageReference(pageId));
    }

    public void addPage(NdDevSmartFormsPageReference pageReference)
    {
        pages.addElement(pageReference);
    }

    public void removePages()
    {
        pages.removeAllElements();
    }

    public NdDevSmartFormsPageReference[] getPageReferences()
    {
        NdDevSmartFormsPageReference[] result = new NdDevSmartFormsPageReference[pages.size()];
        pages.copyInto(result);
        return result;
    }

    public String[] getPageIds()
    {
        String[] ids = new String[pages.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((NdDevSmartFormsPageReference) pages.elementAt(i)).getId();
        return ids;
    }

    public NdDevSmartFormsPageReference getPageReference(String pageId)
    {
        for (int i = 0; i < pages.size(); i++)
        {
            NdDevSmartFormsPageReference page = (NdDevSmartFormsPageReference) pages.elementAt(i);
            if (page.getId().equals(pageId))
                return page;
        }
        return null;
    }

    public void addRulesetReference(NdDevSmartFormsRulesetReference rulesetReference)
    {
        rulesets.addElement(rulesetReference);
    }

    public NdDevSmartFormsRulesetReference[] getRulesetReferences()
    {
        NdDevSmartFormsRulesetReference[] result = new NdDevSmartFormsRulesetReference[rulesets.size()];
        rulesets.copyInto(result);
        return result;
    }

    public NdDevSmartFormsRulesetReference getRulesetReference(String rulesetId)
    {
        for (int i = 0; i < rulesets.size(); i++)
        {
            NdDevSmartFormsRulesetReference ruleset = (NdDevSmartFormsRulesetReference) rulesets.elementAt(i);
            if (ruleset.getId().equals(rulesetId))
                return ruleset;
        }
        return null;
    }

    public void removeRulesets()
    {
        rulesets.removeAllElements();
    }

    public void addRulesetId(String rulesetId)
    {
        addRulesetReference(new RulesetReference(rulesetId));
    }

    public Object clone()
    {
        NdDevSmartFormsFormModelImpl copy = (NdDevSmartFormsFormModelImpl) super.clone();
        copy.pages = (Vector) pages.clone();
        copy.rulesets = (Vector) rulesets.clone();
        return copy;
    }

    private static class PageReference implements NdDevSmartFormsPageReference
    {
        private final String id;
        private String displayName;
        private String url;
        private String nameI18NCode;

        PageReference(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        public String getNameI18NCode()
        {
            return nameI18NCode;
        }

        public void setNameI18NCode(String nameI18NCode)
        {
            this.nameI18NCode = nameI18NCode;
        }
    }

    private static class RulesetReference implements NdDevSmartFormsRulesetReference
    {
        private final String id;
        private String displayName;

        RulesetReference(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }
    }
}
