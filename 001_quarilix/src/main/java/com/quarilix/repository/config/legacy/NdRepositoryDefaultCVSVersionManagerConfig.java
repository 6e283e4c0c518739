/*
 * Holds, as one Java string constant, an XML-style configuration for managing versions through the
 * CVS command line. The markup names a version manager factory class and a result parser factory
 * class, then lists version commands. Each command pairs a command key with a cvs command line, a
 * description, its options and whether a file argument is needed. Each option gives a display
 * name, a switch, sometimes an option key, and flags for whether it is required and whether it
 * takes a value. Nothing in this file parses the text; it is only a value for other code to read.
 */
package com.quarilix.repository.config.legacy;

/**
 * Carries no state or behaviour beyond the static constant below, so it never has to be
 * instantiated to read the configuration.
 */
public class NdRepositoryDefaultCVSVersionManagerConfig 
{
  /**
   * The text is one concatenated literal, so an edit to any fragment must keep the markup well
   * formed; most fragments end in a space so adjacent tags stay apart. Example: the Log entry
   * pairs cvs log with -l and -N marked Required true and a -r option that is Required false,
   * takes a value and carries the key ending in option.branch. That same branch key appears under
   * Log, Admin, Update, outdated status, Commit and Create, with switch -r in some commands and -b
   * in others. Diff holds two -r options told apart only by keys ending in .version and .version2.
   */
  public static final String CONFIG_DATA =
      "\t<RepositoryCmVersionManagerConfig> " +
                "<Name>Version Control Configuration for CVS</Name> " +
        "<RepositoryVersionManagerFactory> "+
        "<JavaName>com.quarilix.repository.file.NdFileCVSRepositoryVersionManager</JavaName> " +
        "</RepositoryVersionManagerFactory> " +
        "<RepositoryVersionParserFactory> "+
        "<JavaName>com.quarilix.repository.file.NdDefaultCVSRepositoryVersionResultParser</JavaName> "+
        "</RepositoryVersionParserFactory> "+
        "<RepositoryVersionCommand> " +
          "<Name>Log</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.history</RepositoryVersionCommandKey> " +
          "<Command>cvs log</Command> " +
          "<Description>Print out history information for files</Description> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Local directory only, no recursion</Name> " +
            "<Switch>-l</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.branch</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Do not list tags</Name> " +
            "<Switch>-N</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Getting lock information</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.lslock</RepositoryVersionCommandKey> " +
          "<Command>cvs log</Command> " +
          "<Description>Print out the header of the history information for files</Description> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Local directory only, no recursion</Name> " +
            "<OptionKey>com.blaze.repository.version.option.locally</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Only print header</Name> " +
            "<Switch>-h</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Do not list tags</Name> " +
            "<Switch>-N</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Add</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.add</RepositoryVersionCommandKey> " +
          "<Command>cvs add</Command> " +
          "<Description>Add a new file\\directory to the repository</Description> " +
  	"<RepositoryVersionCommandOption> " +
            "<Name>Message</Name> " +
            "<OptionKey>com.blaze.repository.version.option.message</OptionKey> "+
            "<Switch>-m</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<ValueQuoteRequired>true</ValueQuoteRequired> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Edit</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.edit</RepositoryVersionCommandKey> " +
          "<Command>cvs edit</Command> " +
          "<Description>Get ready to edit a watched file</Description> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
                "<!-- specify the unedit command --> "+
        "<RepositoryVersionCommand> " +
          "<Name>Unedit</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.unedit</RepositoryVersionCommandKey> " +
          "<Command>cvs unedit</Command> " +
          "<Description>Get ready to edit a watched file</Description> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Diff</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.difference</RepositoryVersionCommandKey> " +
          "<Command>cvs diff</Command> " +
          "<Description>Find the differences</Description> " +
          "<FileRequired>true</FileRequired> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Diff version for the version against working file</Name> " +
            "<OptionKey>com.blaze.repository.version.option.version</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +            
          "</RepositoryVersionCommandOption> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Diff version for the version against working file</Name> " +
            "<OptionKey>com.blaze.repository.version.option.version2</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +            
          "</RepositoryVersionCommandOption> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Tag</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.label</RepositoryVersionCommandKey> " +
          "<Command>cvs tag</Command> " +
          "<Description>For the entry's tag information</Description> " +
          
                "<RepositoryVersionCommandOption> " +
            "<Name>Process directories recursively</Name> " +
            "<OptionKey>com.blaze.repository.version.option.recursive</OptionKey> "+
            "<Switch>-R</Switch> " +
            "<ValueRequired>false</ValueRequired> " +            
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>run only in current working directory</Name> " +
            "<OptionKey>com.blaze.repository.version.option.locally</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption>\t "+  
                "<RepositoryVersionCommandOption> " +
            "<Name>Move tag if it is already exists</Name> " +
            "<Switch>-F</Switch> " +
            "<ValueRequired>false</ValueRequired> " +            
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Delete Label</Name> " +
            "<OptionKey>com.blaze.repository.version.option.deleteLabel</OptionKey> "+
            "<Switch>-d</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
                        "<Required>false</Required> " +            
          "</RepositoryVersionCommandOption> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.version</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
                        "<Required>false</Required> "+            
          "</RepositoryVersionCommandOption> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Label</Name> " +
            "<OptionKey>com.blaze.repository.version.option.setLabel</OptionKey> "+
            "<ValueRequired>true</ValueRequired> " +            
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +  
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Status</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.status</RepositoryVersionCommandKey> " +
          "<Command>cvs status</Command> " +
          "<Description>Display status information in a working directory</Description> " +
          "<FileRequired>true</FileRequired> " +
           "<RepositoryVersionCommandOption> " +
            "<Name>run only in current working directory</Name> " +
            "<OptionKey>com.blaze.repository.version.option.locally</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> "+  
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Admin</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.admin</RepositoryVersionCommandKey> " +
          "<Command>cvs admin</Command> " +
          "<Description>For the entry's administration</Description> " +
          "<RepositoryVersionCommandOption>  "+
          "<Name>branch</Name>"+
          "<OptionKey>com.blaze.repository.version.option.branch</OptionKey>"+
          "<Switch>-b</Switch>"+
          "<ValueOptional>true</ValueOptional>"+            
          "<Required>false</Required>" +
          "</RepositoryVersionCommandOption>" +
          "<RepositoryVersionCommandOption> " +
            "<Name>Lock Entry</Name> " +
            "<OptionKey>com.blaze.repository.version.option.lock</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<ValueOptional>true</ValueOptional> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Unlock Entry</Name> " +
            "<OptionKey>com.blaze.repository.version.option.unlock</OptionKey> "+
            "<Switch>-u</Switch> " +
            "<ValueOptional>true</ValueOptional> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<FileRequired>true</FileRequired> " +
        "</RepositoryVersionCommand> " +
        "<RepositoryVersionCommand> " +
          "<Name>Update</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.refresh</RepositoryVersionCommandKey> " +
          "<Command>cvs -r update</Command> " +
          "<Description>Bring work tree in sync with repository</Description> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Build Directories</Name> " +
            "<Switch>-d</Switch> " +
            "<ValueRequired>false</ValueRequired> " +            
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Prune empty directories.</Name> " +
            "<Switch>-P</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Process directories locally</Name> " +
            "<OptionKey>com.blaze.repository.version.option.locally</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +  
                    "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.branch</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<Required>false</Required> "+
          "</RepositoryVersionCommandOption> " +
        "</RepositoryVersionCommand> " +
        
          "<RepositoryVersionCommand> " +
          "<Name>Get outdated file or directory</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.getOutdatedStatus</RepositoryVersionCommandKey> " +
          "<Command>cvs -n update</Command> " +
          "<Description>Get the outdated files</Description> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Build Directories</Name> " +
            "<Switch>-d</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Process directories locally</Name> " +
            "<OptionKey>com.blaze.repository.version.option.locally</OptionKey> "+
            "<Switch>-l</Switch> " +
            "<Required>false</Required> " +
          "</RepositoryVersionCommandOption> " +    
                  "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.branch</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
                        "<Required>false</Required> "+
          "</RepositoryVersionCommandOption> " +
        "</RepositoryVersionCommand> " +
        
         "<RepositoryVersionCommand> " +
          "<Name>Getting file by version</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.getEntryByVersion</RepositoryVersionCommandKey> " +
          "<Command>cvs update</Command> " +
          "<Description>Get a file by version</Description> " +
          "<FileRequired>true</FileRequired> " +
           
          "<RepositoryVersionCommandOption> " +
            "<Name>Build Directories</Name> " +
            "<Switch>-d</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> " +
          "</RepositoryVersionCommandOption> " + 
                    "<RepositoryVersionCommandOption> " +
            "<Name>Check out file to standard output</Name> " +
            "<Switch>-p</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Mandatory>true</Mandatory> " +
          "</RepositoryVersionCommandOption> " +
          
                    "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.version</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<SwitchValueSeparator>3</SwitchValueSeparator> " +
                        "<Required>true</Required> "+
          "</RepositoryVersionCommandOption> " +
        "</RepositoryVersionCommand> " +
        
        "<RepositoryVersionCommand> " +
          "<Name>Commit</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.commit</RepositoryVersionCommandKey> " +
          "<Command>cvs commit</Command> " +
          "<Description>Check files into the CM system</Description> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Force the file to be committed</Name> " +
            "<Switch>-f</Switch> " +
            "<ValueRequired>false</ValueRequired> " +
            "<Required>true</Required> "+
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Message</Name> " +
            "<OptionKey>com.blaze.repository.version.option.message</OptionKey> "+
            "<Switch>-m</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<ValueQuoteRequired>true</ValueQuoteRequired> " +
            "<SwitchValueSeparator>3</SwitchValueSeparator> " +
                                    "<Required>true</Required> "+
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Version</Name> " +
            "<OptionKey>com.blaze.repository.version.option.branch</OptionKey> "+
            "<Switch>-r</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<Required>false</Required> "+
          "</RepositoryVersionCommandOption> " +
        "</RepositoryVersionCommand> " +
         "<RepositoryVersionCommand> " +
          "<Name>Create</Name> " +
          "<RepositoryVersionCommandKey>com.blaze.repository.version.command.create</RepositoryVersionCommandKey> " +
          "<Command>cvs import</Command> " +
          "<Description>Create a new module</Description> " +
          "<FileRequired>false</FileRequired> " +
          "<GoSelectedDirectory>true</GoSelectedDirectory> " +
                "<RepositoryVersionCommandOption> " +
            "<Name>Message</Name> " +
            "<OptionKey>com.blaze.repository.version.option.message</OptionKey> "+
            "<Switch>-m</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<ValueQuoteRequired>true</ValueQuoteRequired> " +
            "<SwitchValueSeparator>3</SwitchValueSeparator> " +
                                    "<Required>true</Required> "+
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Branch</Name> " +
            "<OptionKey>com.blaze.repository.version.option.branch</OptionKey> "+
            "<Switch>-b</Switch> " +
            "<ValueRequired>true</ValueRequired> " +
            "<ValueQuoteRequired>true</ValueQuoteRequired> " +
                                                "<Required>false</Required> "+
          "</RepositoryVersionCommandOption> " +
          "<RepositoryVersionCommandOption> " +
            "<Name>Module name</Name> " +
            "<OptionKey>com.blaze.repository.version.option.module</OptionKey> "+
            "<Switch></Switch> " +
            "<ValueRequired>true</ValueRequired> " +
                        "<Required>true</Required> "+
          "</RepositoryVersionCommandOption> "+
          "<RepositoryVersionCommandOption> " +
            "<Name>Vendor tag</Name> " +
            "<OptionKey>com.blaze.repository.version.option.vendor</OptionKey> "+
            "<Switch></Switch> " + 
            "<ValueRequired>true</ValueRequired> " +
                        "<Required>false</Required> "+
          "</RepositoryVersionCommandOption>" +
          "<RepositoryVersionCommandOption> " +
            "<Name>Release tag</Name> " +
            "<OptionKey>com.blaze.repository.version.option.release</OptionKey> "+
            "<Switch></Switch> " +
            "<ValueRequired>true</ValueRequired> " +
                        "<Required>false</Required> "+
          "</RepositoryVersionCommandOption>"+
          
         "<ProcessAdvisorProject> false</ProcessAdvisorProject>\t"+
        "</RepositoryVersionCommand> " +
      "</RepositoryCmVersionManagerConfig>";
}
