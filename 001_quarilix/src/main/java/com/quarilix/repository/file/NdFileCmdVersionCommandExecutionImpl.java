/*
 * Runs an external command line tool for a repository command and returns its combined text
 * output. setCommand stores the command and builds the argument arrays through setupArgvGroups, so
 * it must be called before execute; setEnvVariables supplies the environment given to every
 * process. The command's files are grouped by folder, and execute starts one process per folder,
 * using that folder as the working directory, then joins the outputs in folder order. Each run
 * sets the command's success flag from the process exit code, so after several folders the flag
 * reflects only the last run.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.config.legacy.NdRepositoryVersionCommand;
import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.scm.config.NdScmCommand;
import com.quarilix.scm.config.NdScmException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.ProcessResult;
import com.quarilix.util.ProcessRunner;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Executor for command line based repository version commands.
 */
public class NdFileCmdVersionCommandExecutionImpl implements NdScmCommandExecution
{
  protected NdScmCommand scmCommand;
  /**
   * Working folders in first-seen order; entry i is the directory in which argvGroup entry i runs.
   */
  protected String[] commandDirs;
  /**
   * Holds String[] argument arrays whose first element is the program; with no input files it has
   * a single entry, the bare command content.
   */
  protected Vector argvGroup;
  protected String[] env;

  public void setEnvVariables(String[] env) throws NdScmException
  {
    this.env = env;
  }

  public void setCommand(NdScmCommand command) throws NdScmException
  {
    this.scmCommand = command;

    // Set the command option for repository version commands
    if (command instanceof NdRepositoryVersionCommand)
    {
      scmCommand.setOption(
        ((NdRepositoryVersionCommand)command).getRepositoryVersionCommandOption()
      );
    }
    
    setupArgvGroups();
  }

  public String execute() throws NdScmException
  {
    StringBuffer sb = new StringBuffer( );
    String fileName = null;
    // With no files there are no folders, so the single argument array runs with a null working
    // directory.
    if (this.commandDirs != null && this.commandDirs.length > 0)
    {
      for (int i = 0; i < this.commandDirs.length; i++)
      {
        String[] argv = (String[])argvGroup.elementAt(i);
        fileName = null;
        sb.append(this.executeCommand(commandDirs[i], argv));
      }
      return sb.toString();
    }
    return this.executeCommand((String[])argvGroup.elementAt(0));
  }

  protected String executeCommand(String[] argv) throws NdScmException
  {
    return executeCommand(null, argv);
  }

  /**
   * Only an exit code of 0 counts as success. Standard output lines come first and error lines
   * after, each ending in a newline.
   */
  protected String extractCommandResult(ProcessResult result, File tmpFile)
          throws NdScmException
  {
    // record whether the external process succeeded
    if (result.getExitCode() == 0)
    {
      scmCommand.setCommandSuccessful(true);
    }
    else
    {
      scmCommand.setCommandSuccessful(false);
    }

    StringBuffer sb = new StringBuffer();

    String[] lines = result.getOutputLines();
    for (int i = 0; i < lines.length; i++)
    {
      sb.append(lines[i] + "\n");
    }

    lines = result.getErrorLines();
    for (int i = 0; i < lines.length; i++)
    {
      sb.append(lines[i] + "\n");
    }

    String s = sb.toString();

    // When a temporary file is given, it is deleted and up to two leading lines of output are
    // dropped; executeCommand here always passes null.
    if (tmpFile != null)
    {
      tmpFile.delete();

      // Drop the first two lines of the output
      if (s != null)
      {
        for (int i = 0; i < 2; i++)
        {
          int index = s.trim().indexOf('\n');
          if (index >= 0)
            s = s.substring(index).trim();
        }
      }
    }

    return s;
  }

  /**
   * Example: files a/x.txt, b/y.txt and a/z.txt give commandDirs [a, b], with a mapped to [x.txt,
   * z.txt] and b to [y.txt]. The result is two argument arrays, each the command content followed
   * by that folder's names.
   */
  protected void setupArgvGroups()
  {
    int argvNum = 0;
    Object attachment = null;
    Hashtable fileListPerFolder = null;
    String[] commandArgv = scmCommand.getCommandContent();

    if (commandArgv != null && commandArgv.length > 0)
    {
      argvNum = commandArgv.length;
    }

    String[] files = scmCommand.getFiles();

    if (files != null && files.length > 0)
    {
      attachment = null;
      Vector dirList = new Vector();
      String filesString = null;

      fileListPerFolder = new Hashtable();
      for (int i = 0; i < files.length; i++)
      {
        File file = new File(files[i]);
        String fileName = file.getName();
        String folderName = null;
        // A selected directory becomes its own working folder; any other path runs in its parent.
        if (scmCommand.getGoSelectedDirectory() && file.isDirectory())
        {
          folderName = file.getAbsolutePath();
        }
        else
        {
          folderName = file.getParent();
        }

        // A bare file name has no parent, so it runs in the JVM's current directory.
        if (folderName == null)
        {
          folderName = NdSystemProperties.getSystemProperty("user.dir");
        }

        attachment = (Vector)fileListPerFolder.get(folderName);
        if (attachment == null)
        {
          attachment = new Vector();
          ((Vector)attachment).addElement(fileName);

          dirList.addElement(folderName);
          fileListPerFolder.put(folderName, attachment);
        }
        else
        {
          ((Vector)attachment).addElement(fileName);
        }
      }

      this.commandDirs = new String[dirList.size()];
      dirList.copyInto(this.commandDirs);
    }

    // it is possible that some commands do not depend on any input files
      this.argvGroup = new Vector();
      if (commandDirs != null && commandDirs.length > 0)
      {
        boolean isWindows = NdSystemProperties.isOSWindows();
        for (int i = 0; i < commandDirs.length; i++)
        {
          Vector v = (Vector)fileListPerFolder.get(commandDirs[i]);
          Vector fileNameList = new Vector();

          // Off Windows the arguments are not passed through a shell, so surrounding double quotes
          // are stripped in place from the array returned by getCommandContent.
          if (!isWindows)
          {
            for (int n = 0; n < commandArgv.length; n++)
            {
              if (commandArgv[n].startsWith("\"") &&
                      commandArgv[n].endsWith("\"")
                      )
              {
                commandArgv[n] = commandArgv[n].substring(1,
                        commandArgv[n].length() - 1);
              }
            }
          }

          // When the directory itself is selected, no file names are appended and the command acts
          // on the working folder alone.
          if (!scmCommand.getGoSelectedDirectory())
          {
            for (int n = 0; n < v.size(); n++)
            {
              String fileName = (String )v.elementAt(n);
              if (isWindows)
              {
                // On Windows a name containing a space after its first character is wrapped in
                // quotes, unless it already starts with one.
                if (!fileName.startsWith("\"") && fileName.indexOf(" ") > 0)
                {
                  fileName = "\"" + fileName + "\"";
                }
              }
              fileNameList.addElement(fileName);
            }
          }
          
          String[] argv =
                  new String[argvNum + fileNameList.size()];
          System.arraycopy(commandArgv, 0, argv, 0, argvNum);
          int num = fileNameList.size();
          for (int j = 0; j < num; j++)
          {
            argv[j + argvNum] = (String)fileNameList.elementAt(j);
          }
          this.argvGroup.addElement(argv);
        }
      }
      else
      {
        this.argvGroup.addElement(commandArgv);
      }
  }

  /**
   * Throws NdScmException when a non-null workDir does not exist.
   */
  protected String executeCommand(String workDir, String[] cmds)
          throws NdScmException
  {
    // A null working directory runs the command in the current directory
    File dir = (workDir == null) ? null : new File(workDir);

    if (dir != null && !dir.exists())
    {
      throw new NdScmException(
              NdStrings.get("RepositoryItemOrEntryDoesNotExist"));
    }

    String[] parameters = null;
    // cmds[0] is the program; a one-element array passes null parameters instead of an empty
    // array.
    if (cmds.length > 1)
    {
      parameters = new String[cmds.length - 1];
      System.arraycopy(cmds, 1, parameters, 0, cmds.length - 1);
    }

    ProcessResult result = null;
    try
    {
      result = ProcessRunner.run(cmds[0], parameters, env, workDir);
    }
    catch (IOException ioe)
    {
      // I/O failures and interruption while the process runs are both rethrown as NdScmException.
      throw new NdScmException(ioe);
    }
    catch (InterruptedException ie)
    {
      throw new NdScmException(ie);
    }

    return extractCommandResult(result, null);
  }
}
