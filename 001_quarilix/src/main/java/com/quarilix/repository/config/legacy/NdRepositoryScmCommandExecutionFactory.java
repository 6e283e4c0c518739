/*
 * Creates the object that executes SCM commands by loading one fixed implementation class by name
 * and instantiating it reflectively, producing a new instance on each call.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdRepositoryScmCommandExecutionFactory
  extends NdRepositoryConfigFactoryBase
{
  private static final String fileCmdExecutionClassName =
    "com.quarilix.repository.file.NdFileCmdVersionCommandExecutionImpl";

  /**
   * Private and empty, so the factory is reached only through its static method.
   */
  private NdRepositoryScmCommandExecutionFactory()
  {

  }

  public static NdScmCommandExecution createScmCommandExecution()
  {
    String className = fileCmdExecutionClassName;
    NdScmCommandExecution rtn = null;
    try
    {
      // Class.newInstance needs an accessible no-argument constructor; a missing class, a failing
      // constructor or a ClassCastException because the class is not an NdScmCommandExecution all
      // land in the catch below.
      rtn = (NdScmCommandExecution)Class.forName(className).newInstance();
    }
    catch(Exception e)
    {
      // Wraps the failure in an unchecked exception whose message is formatted from the
      // UnableToCreateCmdExecution entry and the class name.
      throw new NdWrappedRuntimeException(NdStrings.format(
        "UnableToCreateCmdExecution",
        className), e);
    }
    return rtn;
  }

}
