package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

/**
 * A project is itself an editable file, and it also owns directories, sub-projects, entry filters
 * and collected errors.
 */
public interface NdRmaProject extends NdRmaEditableFile
{
  /**
   * Method getRepository.
   * 
   * @return NdRmaRepository
   */
  public NdRmaRepository getRepository();

  /**
   * Method isMultiProject.
   * 
   * @return boolean
   */
  public boolean isMultiProject() throws NdRMAException;

  /**
   * Method addSubProject.
   * 
   * @param definitionProjectAbsoluteLocation
   *          The <code>NdLocation</code> object.
   * @return NdRmaSubProject
   */
  public NdRmaSubProject addSubProject(NdLocation definitionProjectAbsoluteLocation) throws NdRMAException;

  /**
   * Method getSubProjects.
   * 
   * @return NdRmaSubProject[]
   */
  public NdRmaSubProject[] getSubProjects() throws NdRMAException;

  /**
   * Method removeSubProject.
   * 
   * @param definitionProjectAbsoluteLocation
   *          The <code>NdLocation</code> object.
   */
  public void removeSubProject(NdLocation definitionProjectAbsoluteLocation) throws NdRMAException;
    
  /**
   * Method getEntryFilterManager.
   * 
   * @return NdRmaEntryFilterManager
   */
  public NdRmaEntryFilterManager getEntryFilterManager();
  
  /**
   * Method setEntryExclusionFilter.
   * 
   * @param newEntryExclusionFilter
   *          The <code>NdRmaEntryExclusionFilter</code> object.
   */
  public void setEntryExclusionFilter(NdRmaEntryExclusionFilter newEntryExclusionFilter);
  
  /**
   * Method getEntryExclusionFilter.
   * 
   * @return NdRmaEntryExclusionFilter
   */
  public NdRmaEntryExclusionFilter getEntryExclusionFilter();

  /**
   * Method getDirectories.
   * 
   * @param includeSystem
   *          The boolean with True value for including system directories.
   * @return NdRmaDirectory[]
   */
  public NdRmaDirectory[] getDirectories(boolean includeSystem) throws NdRMAException;
  
  /**
   * Methods refresh.
   */
  public void refresh() throws NdRMAException;
  
  /**
   * Methods resetDirectories.
   */
  public void resetDirectories() throws NdRMAException;

  /**
   * Method addDirectory.
   * 
   * @param categoryName
   *          The <code>String</code> object.
   * @return NdRmaDirectory
   */
  public NdRmaDirectory addDirectory(String categoryName) throws NdRMAException;

  /**
   * Method deleteDirectory.
   * 
   * @param directory
   *          The <code>NdRmaDirectory</code> object.
   */
  public void deleteDirectory(NdRmaDirectory directory) throws NdRMAException;

  /**
   * Method getAllDirectories.
   * 
   * @return NdRmaDirectory[]
   */
  public NdRmaDirectory[] getAllDirectories(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getAllTemplates.
   * 
   * @return NdRmaTemplate[]
   */
  public NdRmaTemplate[] getAllTemplates(boolean includeFilterTemplates) throws NdRMAException;

  /**
   * Method getFilterTemplates.
   * 
   * @return NdRmaTemplate[]
   */
  public NdRmaTemplate[] getFilterTemplates(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getAllQueryTemplates.
   * 
   * @return NdRmaQueryTemplate[]
   */
  public NdRmaQueryTemplate[] getAllQueryTemplates(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getSearchQueryTemplates.
   * 
   * @return NdRmaQueryTemplate[]
   */
  public NdRmaQueryTemplate[] getSearchQueryTemplates(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getComparisonQueryTemplates.
   * 
   * @return NdRmaQueryTemplate[]
   */
  public NdRmaQueryTemplate[] getComparisonQueryTemplates(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getVerificationQueryTemplates.
   * 
   * @return NdRmaQueryTemplate[]
   */
  public NdRmaQueryTemplate[] getVerificationQueryTemplates(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getAllInstances.
   * 
   * @return NdRmaInstance[]
   */
  public NdRmaInstance[] getAllInstances(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getFilterInstances.
   * 
   * @return NdRmaInstance[]
   */
  public NdRmaInstance[] getFilterInstances(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getAllQueryInstances.
   * 
   * @return NdRmaQueryInstance[]
   */
  public NdRmaQueryInstance[] getAllQueryInstances(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getSearchQueryInstances.
   * 
   * @return NdRmaQueryInstance[]
   */
  public NdRmaQueryInstance[] getSearchQueryInstances(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getComparisonQueryInstances.
   * 
   * @return NdRmaQueryInstance[]
   */
  public NdRmaQueryInstance[] getComparisonQueryInstances(boolean includeNestedDirs) throws NdRMAException;

  /**
   * Method getVerificationQueryInstances.
   * 
   * @return NdRmaQueryInstance[]
   */
  public NdRmaQueryInstance[] getVerificationQueryInstances(boolean includeNestedDirs) throws NdRMAException;
  
  /**
   * Method lookupEntryByLocation.
   * 
   * @param entryAbsoluteLocation The <code>NdLocation</code> object.
   * 
   * @return NdRmaEntry
   */
  public NdRmaEntry lookupEntryByLocation(NdLocation entryAbsoluteLocation) throws NdRMAException;
  
  /**
   * Method generateStaticReport.
   * 
   * @param reportConfig The <code>NdRmaReportStaticConfig</code> object.
   * 
   * @return NdRmaReportDetails
   */  
  public NdRmaReportDetails generateStaticReport(NdRmaReportStaticConfig reportConfig) throws NdRMAException;
  
  /**
   * Method hasErrors.
   * 
   * @return boolean
   */
  public boolean hasErrors();

  /**
   * Method getErrors.
   * 
   * @return NdRMAException[]
   */
  public NdRMAException[] getErrors();

  /**
   * Method clearErrors.
   */
  public void clearErrors();

  /**
   * Method dispose.
   */
  public void dispose() throws NdRMAException;
  
  /**
   * Method compile.
   * Compiles the project.
   */
  public void compile() throws NdRMAException;
  
  /**
   * Method getProjectBom.
   * 
   * @return NdRmaBom
   */
  public NdRmaBom getProjectBom() throws NdRMAException;
  
  /**
   * Method getBoms.
   * 
   * @return NdRmaBom[]
   */
  public NdRmaBom[] getBoms() throws NdRMAException;
  

  /**
   * Method setDescription.
   * 
   * @param description The <code>String</code> with description.
   */
  public void setDescription(String description) throws NdRMAException;

  /**
   * Method getDescription.
   * 
   * @return String with description.
   */
  public String getDescription() throws NdRMAException;
}
