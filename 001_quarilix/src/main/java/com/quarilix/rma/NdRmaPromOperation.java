package com.quarilix.rma;

import com.quarilix.template.repository.NdPromModifyOperation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdAssertionException;

/**
 * The target is a project or an instance file. Setting a project clears the instance file. Setting
 * an instance file also sets its project.
 */
public abstract class NdRmaPromOperation extends NdPromModifyOperation
{
  private EmbeddedRmaProjectImpl rmaProject;
  private InstanceFileEntry rmaInstanceFile;

  /**
   * Defines Rma project for which the operation is executed.
   * 
   * @param aRmaProject The <code>NdRmaProject</code> object for which operation is executed.
   */
  protected void setRmaProject(NdRmaProject aRmaProject)
  {
    // Requires the embedded implementation; any other NdRmaProject causes a ClassCastException.
    rmaProject = (EmbeddedRmaProjectImpl) aRmaProject;
    setPromEntry(rmaProject.getEntry());
    rmaInstanceFile = null;
  }

  /**
   * Method getRmaProject.
   * 
   * @return NdRmaProject
   *   
   */
  public NdRmaProject getRmaProject()
  {
    return rmaProject;
  }

  /**
   * Method getPromProject.
   * 
   * @return NdPromProject
   */
  public NdPromProject getPromProject()
  {
    // Throws NdAssertionException when neither target has been set.
    assertTargetSet(); 
    return rmaProject.getInternalPromProject();
  }

  /**
   * Defines instance for which the operation is executed.
   * 
   * @param aRmaInstanceFile The <code>NdRmaInstanceFile</code> object for instance.
   */
  protected void setRmaInstanceFile(NdRmaInstanceFile aRmaInstanceFile)
  {
    // Requires InstanceFileEntry. The project is taken from the file so the two targets stay
    // consistent.
    rmaInstanceFile = (InstanceFileEntry) aRmaInstanceFile;
    setPromEntry(rmaInstanceFile.getEntry());
    rmaProject = (EmbeddedRmaProjectImpl) rmaInstanceFile.getProject();
  }

  /**
   * Method getRmaInstanceFile.
   * 
   * @return NdRmaInstanceFile
   */
  public NdRmaInstanceFile getRmaInstanceFile()
  {
    return rmaInstanceFile;
  }

  /**
   * Method getPromInstance.
   * 
   * @return NdPromInstance
   * 
   * @throws NdRMAException
   */
  public NdPromInstance getPromInstance() throws NdRMAException
  {
    assertTargetSet();
    // A project-only target has no instance, so null is returned.
    if (rmaInstanceFile == null)
      return null;

    // Requires the instance to be an RmaInstanceImpl.
    return ((RmaInstanceImpl) rmaInstanceFile.getInstance()).getPromInstance();
  }

  private void assertTargetSet() throws NdAssertionException
  {
    if ((rmaInstanceFile == null) && (rmaProject == null))
      throw new NdAssertionException(NdStrings.getString("ARequiredFieldMustBeSet")); 
  }

}
