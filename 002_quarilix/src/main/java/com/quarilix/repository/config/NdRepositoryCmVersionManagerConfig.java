package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.scm.config.NdScmCommand;
import com.quarilix.scm.config.NdScmConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * The NdRepositoryCmVersionManagerConfig holds the configuration of a CM version
 * manager: its commands, its version parser factory and its version manager factory.
 */
public class NdRepositoryCmVersionManagerConfig
    extends NdScmConfig
    implements NdRepositoryVersionManagerConfig, NdDynObjConfigItem
{
  public static final String CONNECTION_TYPE_TAG = "cm.connection.type";
  public static final String CM_HOST_TAG = "cm.connection.host";
  public static final String CM_PORT_TAG = "cm.connection.port";
  public static final String CM_PATH_TAG = "cm.connection.path";
  public static final String CM_BRANCH_TAG = "cm.connection.branch";
  public static final String CM_PASSWORD_TAG = "cm.connection.password";
  public static final String CM_VENDOR_TAG = "cm.import.verdortag";
  public static final String CM_RELEASE_TAG = "cm.import.releasetag";
  public static final String CM_MODULE_CREATION_COMMENT = "cm.creation.comment";

  //
  // The name variable stores the name of this version manager configuration.
  private String name;

  //
  // The repositoryUser variable stores the name of the user for the connection.
  private String repositoryUser = "";

  //
  // The commandTable defines a mapping between a command key
  // and an NdRepositoryVersionCommand object. The command key
  // is obtained from the NdRepositoryVersionCommand object.
  private Hashtable commandTable;

  //
  // The repositoryVersionCommands variable contains the list of NdRepositoryVersionCommands
  // objects that comprise this configuration.
  private NdRepositoryVersionCommand[] repositoryVersionCommands;

  //
  // The repositoryVersionParserFactory object specifies a factory
  // that creates NdRepositoryVersionParser objects.
  private NdRepositoryVersionParserFactory repositoryVersionParserFactory;

  //
  // The optionQuoteRequired variable indicates whether options to the commands
  // need to be quoted.
  private boolean optionQuoteRequired;

  //
  // The versionInfoSerializerClassName specifies the classname used to
  // serialize version information.
  private String versionInfoSerializerClassName;

  //
  // The repositoryVersionManagerFactory object specifies a factory
  // that creates NdRepositoryVersionManager objects.
  private NdRepositoryVersionManagerFactory repositoryVersionManagerFactory;

  //
  // The getRepositoryVersionManagerFactory() method returns the
  // repositoryVersionManagerFactory object for this connection.
  public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory()
  {
    return repositoryVersionManagerFactory;
  }

  //
  // The setRepositoryVersionManagerFactory() method defines the
  // repositoryVersionManagerFactory object for this connection.
  public void setRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory versionManager)
  {
    repositoryVersionManagerFactory = versionManager;
  }

  //
  // The getRepositoryVersionCommand(int) method returns the NdRepositoryVersionCommand
  // at the element passed in.
  public NdRepositoryVersionCommand getRepositoryVersionCommand(int id)
  {
    // Throws ArrayIndexOutOfBoundsException for an id outside the command list, and
    // NullPointerException when no list has been set.
    return repositoryVersionCommands[id];
  }

  //
  // The name of this version repository configuration.
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  //
  // The getRepositoryUser() method returns the repository user for the connection.
  public String getRepositoryUser()
  {
    return repositoryUser;
  }

  //
  // The setRepositoryUser() method defines the repository user for the connection.
  public void setRepositoryUser(String user)
  {
    // repositoryUser starts as an empty string rather than null. Passing null here replaces it
    // with null.
    repositoryUser = user;
  }

  //
  // The getVersionInfoSerializerClassName() returns the classname that will be used to
  // serialize version information.
  public String getVersionInfoSerializerClassName()
  {
    return versionInfoSerializerClassName;
  }

  //
  // The setVersionInfoSerializerClassName() specifies the classname that will be used
  // to serialize version information.
  public void setVersionInfoSerializerClassName(String className)
  {
    versionInfoSerializerClassName = className;
  }

  //
  // The setRepositoryVersionCommand(int, NdRepositoryVersionCommand) method sets the command
  // at the given element of the command list.
  public void setRepositoryVersionCommand(int id,
                                          NdRepositoryVersionCommand command)
  {
    // Can only replace an existing element. The list size is fixed by the array given to
    // setRepositoryVersionCommand, and commandTable is not updated.
    repositoryVersionCommands[id] = command;
  }

  //
  // The getRepositoryVersionCommand() method returns the command list.
  public NdRepositoryVersionCommand[] getRepositoryVersionCommand()
  {
    // Returns the stored array itself, so changes made through it also change this configuration.
    return repositoryVersionCommands;
  }

  public void setRepositoryVersionCommand(NdRepositoryVersionCommand[] commandList)
  {
    // Replacing the list does not rebuild commandTable. Call setCommandTable() afterwards, or the
    // table keeps the old commands.
    repositoryVersionCommands = commandList;
  }

  //
  // The setCommandTable() method builds the command table from the command list,
  // mapping each non-empty command key to its command, and makes this object
  // the parent configuration of every command.
  public void setCommandTable()
  {
    // With a null or empty list, the earlier commandTable is left in place, not cleared.
    if (repositoryVersionCommands != null &&
        repositoryVersionCommands.length > 0)
    {
      // Each call builds a new table, replacing the previous one.
      commandTable = new Hashtable();
      for (int i = 0; i < repositoryVersionCommands.length; i++)
      {
        ((NdScmCommand) repositoryVersionCommands[i]).setParentConfig(this);
        String commandName = repositoryVersionCommands[i]
            .getRepositoryVersionCommandKey();
        // Commands with a null or empty key are left out of the table. When two commands share a
        // key, the later one replaces the earlier.
        if (commandName != null && commandName.length() > 0)
        {
          commandTable.put(commandName,
                           repositoryVersionCommands[i]);
        }
      }
    }
  }

  //
  // The getCommandTable() method returns the command table.
  public Hashtable getCommandTable()
  {
    // Null until setCommandTable() has run with a non-empty command list.
    return commandTable;
  }

  //
  // The getRepositoryVersionParserFactory() returns the repositoryVersionParserFactory
  // member.
  public NdRepositoryVersionParserFactory getRepositoryVersionParserFactory()
  {
    return repositoryVersionParserFactory;
  }

  //
  // The setRepositoryVersionParserFactory(NdRepositoryVersionParserFactory) method sets
  // the member variable that indicates the object type that will be used to parse
  // the command output from the commands in this configuration.
  public void setRepositoryVersionParserFactory(NdRepositoryVersionParserFactory repositoryVersionParserFactory)
  {
    this.repositoryVersionParserFactory = repositoryVersionParserFactory;
  }

  public boolean getOptionQuoteRequired()
  {
    // False unless set, since the field has no initializer.
    return optionQuoteRequired;
  }

  public void setOptionQuoteRequired(boolean optionQuoteRequired)
  {
    this.optionQuoteRequired = optionQuoteRequired;
  }


  //
  // The readResource(NdDynObjObject) method reads the state of this class from a dynamic
  // object.
  public void readResource(NdDynObjObject dynObjObj)
  {
    try
    {
      NdBaseRepositoryConfigLoader loader =
        NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
      // Uses the same shared loader as the base configuration, so its class search prefixes and
      // allow-unused setting apply here too.
      loader.readResource(this,
                          dynObjObj);
    }
    catch (InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  //
  // The writeResource() method returns a dynamic object that describes
  // this class.
  public NdDynObjObject writeResource()
  {
    NdDynObjObject dynObjObj = null;
    try
    {
      NdBaseRepositoryConfigWriter writer =
        NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
      dynObjObj = writer.writeResource(this);
    }
    catch (InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    return dynObjObj;
  }

  //
  // The useInConfig(String) method indicates whether the classes property
  // should be used during configuration loading.
  public boolean useInConfig(String propertyName)
  {
    return true;
  }
}
