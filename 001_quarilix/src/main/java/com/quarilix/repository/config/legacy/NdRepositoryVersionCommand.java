/*
 * Describes one configured version command. It extends the generic SCM command, adds a command
 * key, and exposes its options as NdRepositoryVersionCommandOption objects. When no typed options
 * are held, the array getter builds them by copying each inherited option from getOption() field
 * by field, then caches the result. readResource and writeResource move the command to and from an
 * NdDynObjObject through the base repository config loader and writer, rethrowing reflective
 * failures as NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.scm.config.NdScmCmdOption;
import com.quarilix.scm.config.NdScmCommand;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryVersionCommand
  extends NdScmCommand
  implements
    NdDynObjConfigItem
{
  private String repositoryVersionCommandKey;
  /**
   * Cache of typed options; when it is null or empty, the no-argument getter rebuilds it from the
   * inherited options.
   */
  private NdRepositoryVersionCommandOption[] repositoryVersionCommandOptions;

  public String getRepositoryVersionCommandKey()
  {
    return repositoryVersionCommandKey;
  }
  public void setRepositoryVersionCommandKey(String arg)
  {
    repositoryVersionCommandKey = arg;
  }

  /**
   * Reads the array directly without the lazy build, so it throws NullPointerException if the
   * array was never built or set, and ArrayIndexOutOfBoundsException for an index outside it.
   */
  public NdRepositoryVersionCommandOption getRepositoryVersionCommandOption(
    int index)
  {
    return repositoryVersionCommandOptions[index];
  }

  /**
   * Same preconditions as the indexed getter; it replaces one slot of the cached array in place,
   * so later array reads see the change.
   */
  public void setRepositoryVersionCommandOption(
    int index,
    NdRepositoryVersionCommandOption arg)
  {
    repositoryVersionCommandOptions[index] = arg;
  }

  public NdRepositoryVersionCommandOption[] getRepositoryVersionCommandOption()
  {
    NdScmCmdOption[] option;
    int size;
    // Rebuilds only when nothing is cached. Example: with three inherited options, the first call
    // makes a three-element array and later calls return that same array, ignoring later changes
    // to getOption(). With no inherited options, an empty array is stored and this check fires
    // again on the next call.
    if(repositoryVersionCommandOptions == null
      || repositoryVersionCommandOptions.length == 0)
    {
      option = getOption();
      // A null option list counts as zero options, so the method returns an empty array rather
      // than null.
      size = (option != null ? getOption().length : 0);
      repositoryVersionCommandOptions =
        new NdRepositoryVersionCommandOption[size];
      for(int i = 0; i < size; i++)
      {
        repositoryVersionCommandOptions[i] = new NdRepositoryVersionCommandOption();
        // Copies every attribute one at a time; an attribute added to the option classes has to be
        // copied here too, or the typed copy loses it.
        repositoryVersionCommandOptions[i].setAllowSpaceFollowSwitch(option[i].getAllowSpaceFollowSwitch());
        repositoryVersionCommandOptions[i].setIsSoloOption(option[i].getIsSoloOption());
        repositoryVersionCommandOptions[i].setMandatory(option[i].getMandatory());
        repositoryVersionCommandOptions[i].setName(option[i].getName());
        repositoryVersionCommandOptions[i].setOptionKey(option[i].getOptionKey());
        repositoryVersionCommandOptions[i].setRequired(option[i].getRequired());
        repositoryVersionCommandOptions[i].setSwitch(option[i].getSwitch());
        repositoryVersionCommandOptions[i].setSwitchValueSeparator(option[i].getSwitchValueSeparator());
        repositoryVersionCommandOptions[i].setValue(option[i].getValue());
        repositoryVersionCommandOptions[i].setValueOptional(option[i].getValueOptional());
        repositoryVersionCommandOptions[i].setValueQuoteRequired(option[i].getValueQuoteRequired());
        repositoryVersionCommandOptions[i].setValueRequired(option[i].getValueRequired());
      }
    }

    return repositoryVersionCommandOptions;
  }

  public void setRepositoryVersionCommandOption(
    NdRepositoryVersionCommandOption[] arg)
  {
    // Replaces the cache with the array as given; passing null or an empty array makes the next
    // no-argument get rebuild from getOption().
    repositoryVersionCommandOptions = arg;
  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#readResource(com.quarilix.dynobj.NdDynObjObject)
   */
  public void readResource(NdDynObjObject sourceObject)
  {
    try
    {
      // Fills this command's properties from sourceObject through the default base repository
      // config loader; each reflective or class-loading failure is rethrown below, unchecked.
      NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(
        this,
        sourceObject);
    }
    catch(InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#writeResource()
   */
  public NdDynObjObject writeResource()
  {
    NdDynObjObject rtn = null;
    try
    {
      // Writes this command out through the default base repository config writer; failures
      // rethrow, so reaching the return means the writer completed.
      rtn =
        NdBaseRepositoryConfigWriter
          .getDefaultRepositoryConfigWriter()
          .writeResource(this);
    }
    catch(InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }

    return rtn;
  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#useInConfig(java.lang.String)
   */
  public boolean useInConfig(String arg0)
  {
    // Every config name is accepted, so this command is included in any configuration.
    return true;
  }
}
