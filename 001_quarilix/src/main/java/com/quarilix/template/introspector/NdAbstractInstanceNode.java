/*
 * Contract for an introspector node over one instantiation element: its name and paths, type
 * codes, value-kind tests, list and selection traits, source and attribute access, and the
 * instance section it belongs to. The PATH_IN constants build section path prefixes from the
 * section codes.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaQueryResultItem;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdSourceInfo;

import java.text.DateFormat;

public interface NdAbstractInstanceNode extends NdInstanceElementNode, NdRmaQueryResultItem {
   
   // Data Methods   
   public boolean isReadOnly();
   public String getName();
   public String getPath();
   public String getUidPath();
   public String getPathIn();
   public void setPathIn(String pathIn);
   public static final String INSTANCE_SECTION_INSTANTIATION = "0";
   /**
    * Holds "0", the same value as INSTANCE_SECTION_INSTANTIATION, so the two section codes and
    * their PATH_IN strings compare equal.
    */
   public static final String INSTANCE_SECTION_ENTITY_MANAGEMENT_PROPERTIES = "0";
   public static final String INSTANCE_SECTION_INSTANCE_MANAGEMENT_PROPERTIES = "2";
   public static final String INSTANCE_SECTION_ENTRY_MANAGEMENT_PROPERTIES = "3";
   public String getInstanceSectionName();
   public int getType();
   public int getSubType();
   public int getContentType();
   public int getTarget();
   public boolean isInstantiation();
   public boolean isValued();
   public boolean isDateValue();
   public DateFormat getDateOutputFormat() throws NdRMAException;
   public boolean isNativeTypeName();
   public boolean isFolderValue();
   public boolean isRepositoryConnectionValue();
   public boolean isProjectPathValue();
   public boolean isProjectSubFolderPathValue();
   public boolean isProjectSubEntityPathValue();
   public boolean isFilterCriteriaSummaryValue();
   public boolean isSelectable();
   public boolean isList();
   public String[] getValueOptions();
   public boolean isListItem();
   public boolean isReferredTo();
   public boolean hasSourceDefined();
   public NdSourceInfo getSourceInfo();
   public boolean isMetaphorNodeContained();
   public boolean isShownInTableOfContents();
   public void setShownInTableOfContents(boolean newValue);
   public NdRmaEditableFile getInstanceStoredSeparatelyFile() throws NdRMAException;

   public String getAttribute(String attributeName);
   public String[] getAttributeNames();
   
   /**
    * Callers in this package cast the result to concrete element types such as
    * NdInstantiationList.
    */
   public NdIInstantiationElement getInstantantiationElement();
   
   // the following paths are for internal use
   public static final String PATH_IN_INSTANTIATION = "" + INSTANCE_SECTION_INSTANTIATION;
   public static final String PATH_IN_ENTITY_MANAGEMENT_PROPERTIES = "" + INSTANCE_SECTION_ENTITY_MANAGEMENT_PROPERTIES;
   public static final String PATH_IN_INSTANCE_MANAGEMENT_PROPERTIES = "" + INSTANCE_SECTION_INSTANCE_MANAGEMENT_PROPERTIES;
   public static final String PATH_IN_ENTRY_MANAGEMENT_PROPERTIES = "" + INSTANCE_SECTION_ENTRY_MANAGEMENT_PROPERTIES;
   
   public String[] getInstantiationPaths() throws NdRMAException;

   // Service Methods
   public String[][] getAttributeSet(String attributeID) throws NdRMAException;
   /**
    * Implementations decide what counts as the same content; the list node compares the underlying
    * elements by identity.
    */
   public boolean isContentEqual(Object target);
}
