/*
 * Offers the entries of a configured directory as the allowed values of a placeholder, optionally
 * narrowed to names ending with given extensions, and describes its three arguments for a design
 * tool. setArgs fills the directory, the validation flag and the extension list from static
 * arguments, and reset clears them. getAllowedInstantiationValues and validateInstantiationValue
 * read that state and query the file system on each call. Both first check that a directory was
 * given, passing a missing one to missingArgument.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class NdFileProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider, NdProviderArgInfo
{
  public static final String ARG_DIRECTORY = "directory";
  public static final String ARG_VALIDATE = "validate";
  public static final String ARG_FILE_EXTENSIONS = "file-extensions";
  public static final String DEFAULT_ROOT = "/";

  /**
   * Maps each accepted argument name to its descriptor; getDescriptor rejects any name the static
   * block did not put here.
   */
  private static Hashtable argDescriptors = new Hashtable(11,1.0f);
  static
  {
    argDescriptors.put(ARG_DIRECTORY,
                        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_VALIDATE,
                        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_FILE_EXTENSIONS,
                        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
  }

  private String directory;
  private boolean validate;
  private String fileExtensions[];

  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);
    if( desc == null)
      throw new NdTemplateException
        (
          NdStrings.formatWithTwo("InvalidArgumentName", argName, this.getClass().getName())
        );
    else
      return desc;
  }

  public String getProviderType(NdProviderContext context)
  {
    return "File provider";
  }

  /**
   * Returns the provider to no directory, validation off and an empty extension list, the state in
   * which every directory entry is allowed.
   */
  public void reset(NdProviderContext context) throws NdTemplateException
  {
    directory = null;
    validate = false;
    fileExtensions = new String[0];
  }

  /**
   * Arguments with a null or empty value are skipped, so they keep the current setting; a repeated
   * directory or validate argument overwrites the earlier one, while every file-extensions value
   * is added to the list.
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg args[])
  {
    String name;
    String value;
    Vector extVector = new Vector();

    for(int i = 0; i < args.length; i++)
    {
      name = args[i].getName();
      value = args[i].getValue();
      if((value != null) && (value.length() != 0))
      {
        if(name.equals(ARG_DIRECTORY))
        {
          directory = value;
        }
        else if(name.equals(ARG_VALIDATE))
        {
          // Boolean.valueOf yields true only for "true" in any letter case, so any other text,
          // such as "yes", turns validation off.
          validate = Boolean.valueOf(value).booleanValue();
        }
        else if (name.equals(ARG_FILE_EXTENSIONS))
        {
          // Extensions are stored lower-cased so the later suffix test can compare them with
          // lower-cased file names.
          extVector.addElement(value.toLowerCase());
        }
      }
    }
    // The extension list is rebuilt from this call's arguments alone and replaces whatever an
    // earlier call stored.
    fileExtensions = new String[extVector.size()];
    extVector.copyInto(fileExtensions);
  }

  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
  {
    File file;
    String names[] = new String[0];

    if (directory == null)
      missingArgument(ARG_DIRECTORY, context);
    file = new File(directory);
    if (file.exists())
    {
      if (file.isDirectory())
      {
        // File.list returns null when the directory can't be read, and the next step turns that
        // into an empty list.
        names = file.list();
        if (names == null)
          names = new String[0];
        // With no extensions configured every entry is returned, subdirectories included.
        if (fileExtensions.length == 0)
          return names;
        else
        {
          Vector extNames = new Vector();
          for (int i = 0; i < names.length; i++)
          {
            // Matching is a plain, case-insensitive suffix test: with extension ".txt",
            // "Notes.TXT" matches and is returned as "Notes.TXT", keeping its case.
            String name = names[i].toLowerCase();
            for (int j = 0; j < fileExtensions.length; j++)
            {
              if (name.endsWith(fileExtensions[j]))
                extNames.addElement(names[i]);
            }
          }
          names = new String[extNames.size()];
          extNames.copyInto(names);
          return names;
        }
      }
      else if (file.isFile())
      {
        // A path that names a single file yields just that file's name, and the extension filter
        // is not applied to it.
        names = new String[1];
        names[0] = file.getName();
      }
    }
    else if (validate)
    {
      throw new NdTemplateException
        (
          NdStrings.formatWithOne("InvalidPath", directory)
        );
    }
    return names;
  }

  /**
   * Only checks that the value exists as an entry of the directory, and only when validation is on;
   * with it off every value is accepted.
   */
  public boolean validateInstantiationValue(NdProviderContext context,
                                             String value)
    throws NdTemplateException
  {
    boolean valid = true;

    if (directory == null)
      missingArgument(ARG_DIRECTORY, context);
    if (validate)
      valid = (new File(directory, value)).exists();

    return valid;
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("FileProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("FileProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException
  {
    return "FileProvider";
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
  {
    // Directory argument.
    NdDesignProviderDirectoryArg directoryArg = new NdDesignProviderDirectoryArg(ARG_DIRECTORY);
    directoryArg.setDisplayName(NdStrings.getText("FileDirectoryArgDisplayName"));
    directoryArg.setDescription(NdStrings.getText("FileDirectoryArgDescription"));
    // The default root applies only to the design-time descriptor; at run time an unset directory
    // still reaches missingArgument.
    directoryArg.setDefaultValue(DEFAULT_ROOT);
    directoryArg.setMandatory(true);

    // Validate argument.
    NdDesignProviderSelectableArg validateArg = new NdDesignProviderSelectableArg(ARG_VALIDATE);
    validateArg.setDisplayName(NdStrings.getText("FileValidationArgDisplayName"));
    validateArg.setDescription(NdStrings.getText("FileValidationArgDescription"));
    // The choices are the boolean provider's true and false values, which setArgs reads through
    // Boolean.valueOf.
    validateArg.setChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE,
                                          NdBooleanProvider.DEFAULT_FALSE_VALUE});
    validateArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE,
                                                 NdBooleanProvider.DEFAULT_FALSE_VALUE});
    validateArg.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);

    // File extensions argument.
    NdDesignProviderTypedArg fileExtensionsArg = new NdDesignProviderTypedArg(ARG_FILE_EXTENSIONS);
    fileExtensionsArg.setDisplayName(NdStrings.getText("FileExtensionsArgDisplayName"));
    fileExtensionsArg.setNewCmdName(NdStrings.getText("NewFileExtensionsArgDisplayName"));
    fileExtensionsArg.setDescription(NdStrings.getText("FileExtensionsArgDescription"));
    fileExtensionsArg.setType(5);
    fileExtensionsArg.setGroup(NdStrings.getText("FileExtensions"));
    // Marked multiple because setArgs collects every file-extensions value into the filter list.
    fileExtensionsArg.setMultiple(true);

    return new NdDesignProviderArg[] {directoryArg, validateArg, fileExtensionsArg};
  }

}
