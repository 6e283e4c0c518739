/*
 * Offers the entries of a configured directory as allowed instantiation values, optionally
 * narrowed to names ending in given extensions. setArgs fills the directory, the validate flag and
 * a lower-cased extension list from the static arguments, skipping empty values, and reset clears
 * them. getAllowedInstantiationValues lists the directory, or returns just the file name when the
 * path is a file. validateInstantiationValue checks that a value exists under the directory only
 * when both the context and the validate argument request it. The design descriptors present the
 * three arguments to the editor.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
* Lists the files of a given directory.
*/
public class NdFileProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider, NdProviderArgInfo {

  /**
   * Name of the directory argument.
   */
  public static final String ARG_DIRECTORY = "directory";
  
  /**
   * Name of the validate argument.
   */
  public static final String ARG_VALIDATE = "validate";
  
  /**
   * Name of the single value argument for file extensions to read
   * (can be used multiple times).
   */
  public static final String ARG_FILE_EXTENSIONS = "file-extensions";
  
  /**
   * Default value of the directory argument.
   */
  public static final String DEFAULT_ROOT = "/";
  
  /**
   * Only these three names are accepted; getDescriptor throws NdUnsupportedProviderArgException
   * for any other name instead of deferring to a superclass.
   */
  private static Hashtable argDescriptors = new Hashtable(11,1);

  static {
    argDescriptors.put(ARG_DIRECTORY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put( ARG_VALIDATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_FILE_EXTENSIONS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
  }
  
  private String directory;
  private String [] fileExtensions;
  private boolean validate;
  
  public NdProviderArgDescriptor getDescriptor( String name) throws NdTemplateException
  {
    NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor)argDescriptors.get(name);
    if (argDescriptor == null){
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", name, this.getClass().getName()));
    }
    return argDescriptor;
  }
  
  public String getProviderType(NdProviderContext context ) 
  {
    return "File provider";
  }
  
  public void reset(NdProviderContext context) throws NdTemplateException{
    this.directory = null;
    this.validate = false;
    // An empty array rather than null, so getAllowedInstantiationValues can test its length
    // without a null check.
    this.fileExtensions = new String [0];
  }
  
  public void setArgs( NdProviderContext context, NdProviderStaticArg [] args)
  {
    Vector extensions = new Vector();
    for (int i=0; i<args.length; i++){

      String argName = args[i].getName();
      String argValue = args[i].getValue();
      // Null or empty values are skipped for every argument, so an empty directory value leaves
      // the directory unset.
      if ((argValue == null) || (argValue.length() == 0)) {
        continue;
      } else if (argName.equals(ARG_DIRECTORY)){
        this.directory = argValue;
      } else if (argName.equals(ARG_VALIDATE)){
        this.validate = Boolean.valueOf(argValue).booleanValue();
      } else if (argName.equals(ARG_FILE_EXTENSIONS)){
        // Extensions are stored in lower case and compared with lower-cased file names, so
        // matching ignores case; ".XML" matches "Data.xml". This is a plain suffix test, so "xml"
        // given without a dot also matches a name like "notxml".
        extensions.addElement(argValue.toLowerCase());
      }
      
    }
    // Each call replaces the whole extension list instead of adding to the previous one.
    this.fileExtensions = new String [ extensions.size() ];
    extensions.copyInto( this.fileExtensions );
      
  }
  
  public String [] getAllowedInstantiationValues( NdProviderContext context)
  throws NdTemplateException
  {
    // Remains the result when the path exists but is neither a directory nor a file, or when it is
    // missing and validate is off.
    String [] values = new String [0];
    
    if (this.directory == null) {
      missingArgument(ARG_DIRECTORY,context);
    }
    
    File file = new File(this.directory);
    if (file.exists()){

      if (file.isDirectory()){
          // handle extensions
          String [] fileNames = file.list();
          // File.list returns null when the directory cannot be read, which is treated here as an
          // empty listing.
          if (fileNames == null)
            fileNames = new String[0];
          // With no extensions configured, every entry File.list reports is returned,
          // subdirectories included.
          if (this.fileExtensions.length == 0){
            return fileNames;
          }else{
            
            Vector matchedFileNames = new Vector();
            for (int fileIndex=0; fileIndex<fileNames.length; fileIndex ++)
            {
              String lowerCaseFileName = fileNames[fileIndex].toLowerCase();
              for (int extensionIndex = 0; extensionIndex<this.fileExtensions.length; extensionIndex++)
              {
                if (lowerCaseFileName.endsWith(this.fileExtensions[extensionIndex])){
                  matchedFileNames.addElement(fileNames[fileIndex]);
                }
              }
            }
              
            String [] extensionFileNames = new String [ matchedFileNames.size() ];
            matchedFileNames.copyInto(extensionFileNames);
            return extensionFileNames;
          }
        
      }else{

        // For a regular file, only its bare name is offered, without the parent path.
        if (file.isFile()){
          values = new String[1];
          values[0] = file.getName();
        }
        
      }

    }else if (this.validate) {
      // A missing path is an error only when the validate argument is true; otherwise an empty
      // array is returned.
      throw new NdTemplateException(NdStrings.formatOne("InvalidPath",this.directory));
    }

    return values;

  }
  
  public boolean validateInstantiationValue(NdProviderContext context, String value)
  throws NdTemplateException
  {
    // A null value is never valid, even when the context does not validate.
    if (value == null){
      return false;
    }
    
    // When the context does not ask for validation, any non-null value is accepted without
    // checking arguments or the disk.
    if (!context.getValidate()){
      return true;
    }

    if (this.directory == null) {
      missingArgument(ARG_DIRECTORY,context);       
    }

    boolean valid = true;
    if (this.validate){
      // The value is resolved relative to the directory, so directory /data and value a.txt checks
      // /data/a.txt. If the validate argument is off, any value passes.
      File file = new File(this.directory, value);
      valid = file.exists();
    }
    
    return valid;

  }
  
  public String getDisplayName( NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString( "FileProviderDisplayName");
  }

  public String getDescription( NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString( "FileProviderDescription");
  }
  
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException{
    return "FileProvider";
  }
  
  /**
   * Describes three arguments: a mandatory directory defaulting to "/", a validate boolean
   * defaulting to false, and a repeatable extensions argument shown in its own group.
   */
  public NdDesignProviderArg [] getArgumentDescriptors( NdProviderContext context) throws NdTemplateException
  {
    NdDesignProviderDirectoryArg arg1 = new NdDesignProviderDirectoryArg(ARG_DIRECTORY);
    arg1.setDisplayName(NdStrings.getString("FileDirectoryArgDisplayName"));
    arg1.setDescription(NdStrings.getString("FileDirectoryArgDescription"));
    arg1.setDefaultValue(DEFAULT_ROOT);
    arg1.setMandatory(true);

    NdDesignProviderBooleanArg arg2 = new NdDesignProviderBooleanArg(ARG_VALIDATE, false);
    arg2.setDisplayName(NdStrings.getString("FileValidationArgDisplayName"));
    arg2.setDescription(NdStrings.getString("FileValidationArgDescription"));
    
    NdDesignProviderTypedArg arg3 = new NdDesignProviderTypedArg(ARG_FILE_EXTENSIONS);
    arg3.setDisplayName(NdStrings.getString("FileExtensionsArgDisplayName"));
    arg3.setNewCmdName(NdStrings.getString("NewFileExtensionsArgDisplayName"));
    arg3.setDescription(NdStrings.getString("FileExtensionsArgDescription"));
    arg3.setType(5);
    arg3.setGroup(NdStrings.getString("FileExtensions"));
    arg3.setMultiple(true);
    
    NdDesignProviderArg [] argDescriptors = {arg1, arg2, arg3};
    return argDescriptors;
  }
  
}
