/*
 * Builds template repository items: a new template for the factory's type and subtype, a wrapper
 * around supplied content, or a wrapper around an existing stored item. The template is fixed
 * exactly when the inherited firstLevel equals 1. Both creating overloads give the item default
 * entry management properties when it has none.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.impl.AbstractPromItemFactory;

/**
 * Item factory for template items.
 */
public class NdPromTemplateItemFactory extends AbstractPromItemFactory {

    @Override public NdPromItem newItem(NdPromProject aProject) throws NdRomException {
        // With firstLevel 1 the template is fixed, which makes NdPromTemplate skip the management
        // properties parameter; any other level gives a non-fixed template.
        boolean lFixed = firstLevel == 1;
        NdPromTemplate lBaseContent=new NdPromTemplate(type, subType, lFixed,aProject);
        TemplateStorageItem lItem=new TemplateStorageItem(lFixed,type, subType, lastLevel, aProject);
        lItem.setItemStorageContent(lBaseContent);
        if(lItem.getEntryManagementProperties() == null) {
            lItem.setEntryManagementProperties(aProject.getManagementPropertiesManager().createEntryManagementProperties(aProject));
        }
        return lItem;
    }

    @Override public NdPromItem newItem(NdPromItemContent aContent, NdPromProject aProject) throws NdRomException {
        boolean lFixed = firstLevel == 1;
        int lType = type;
        TemplateStorageItem lItem = new TemplateStorageItem(lFixed, lType, subType, lastLevel, aProject);
        
        // Storage content is used as is, and entity content is wrapped in a template. Anything
        // else is rejected with an NdRomException that names its class.
        if(aContent instanceof NdPromItemStorageContent){
            NdPromItemStorageContent lContent = (NdPromItemStorageContent)aContent;
            lItem.setItemStorageContent(lContent);
        }
        else if (aContent instanceof NdPromEntityContent){
            NdPromTemplate lTemplate=null;
            // Reuses the template that findTemplate returns for the entity; only when it returns
            // none is a new fixed template built around the content.
            if(aContent instanceof AbstractPromEntity){
                AbstractPromEntity lEntity =(AbstractPromEntity) aContent;
                lTemplate=lEntity.findTemplate();
            }
            if(lTemplate==null){
                lTemplate = NdPromTemplate.newTemplate((NdPromEntityContent)aContent,aProject);
            }
            lItem.setItemStorageContent(lTemplate);
        }
        else{
            throw new NdRomException(NdStrings.formatOne("CannotCreateItemForContent", aContent.getClass().getName()));
        }
         if(lItem.getEntryManagementProperties() == null) {
            lItem.setEntryManagementProperties(aProject.getManagementPropertiesManager().createEntryManagementProperties(aProject));
        }
        return lItem;
    }

     @Override public NdPromItem newItem(NdRomItem aRomItem, NdPromDirectory aDir, NdPromProject aProject) throws NdRomException {
        // Wraps an already stored item; no default management properties are added here.
        return new TemplateStorageItem(aRomItem, aDir, aProject);
    }

}
