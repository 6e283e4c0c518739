/*
 * Models a source control command as a serializable bean: its command text, options, files, a
 * success flag and its parent configuration. getCommandContent turns the command text and the
 * required options into an argument array. executeCommand hands this command to the attached
 * NdScmCommandExecution and splits the returned text into lines. The execution is transient, so
 * after deserializing it is null and must be set again with setCommandExecution before
 * executeCommand.
 */
package com.quarilix.scm.config;

import com.quarilix.scm.NdScmCommandExecution;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A source control command line: the command ("cvs log"), its options and the files it works
 * on. An execution set on it runs it; the command records whether that run succeeded.
 */
public class NdScmCommand implements Serializable
{
  private String name;
  private String command;
  private String description;
  private boolean fileRequired;
  private NdScmCmdOption[] option;
  private String[] files;
  private boolean goSelectedDirectory;
  private boolean commandSuccessful;
  private NdScmConfig parentConfig;
  private transient NdScmCommandExecution commandExecution;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getCommand() { return command; }
  public void setCommand(String command) { this.command = command; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public boolean getFileRequired() { return fileRequired; }
  public void setFileRequired(boolean fileRequired) { this.fileRequired = fileRequired; }

  public NdScmCmdOption[] getOption() { return option; }
  public void setOption(NdScmCmdOption[] option) { this.option = option; }

  public String[] getFiles() { return files; }
  public void setFile(String[] files) { this.files = files; }

  /**
   * When set, a selected directory is the working directory of the command rather than a file
   * argument.
   */
  public boolean getGoSelectedDirectory() { return goSelectedDirectory; }
  public void setGoSelectedDirectory(boolean goSelectedDirectory) { this.goSelectedDirectory = goSelectedDirectory; }

  public boolean isCommandSuccessful() { return commandSuccessful; }
  public void setCommandSuccessful(boolean commandSuccessful) { this.commandSuccessful = commandSuccessful; }

  public NdScmConfig getParentConfig() { return parentConfig; }
  public void setParentConfig(NdScmConfig parentConfig) { this.parentConfig = parentConfig; }

  public void setCommandExecution(NdScmCommandExecution commandExecution) { this.commandExecution = commandExecution; }

  /**
   * The command line without the files: the words of the command, then each required option, its
   * switch followed by its value. A value to be quoted is written in double quotes.
   */
  public String[] getCommandContent()
  {
    Vector argv = new Vector();
    if (command != null)
    {
      // The command is split on whitespace only, so "cvs  log" gives the two arguments cvs and
      // log, and a quoted phrase in it is not kept together.
      StringTokenizer words = new StringTokenizer(command.trim());
      while (words.hasMoreTokens())
        argv.addElement(words.nextToken());
    }
    // Options are written in array order; a null array adds no option arguments.
    for (int i = 0; option != null && i < option.length; i++)
    {
      NdScmCmdOption o = option[i];
      if (!o.getRequired())
        continue;
      String value = o.getValue();
      // Each array element is already one argument, so the quotes are kept as characters of that
      // argument rather than grouping words.
      if (value != null && o.getValueQuoteRequired())
        value = "\"" + value + "\"";
      String switchText = o.getSwitch();
      // No switch: the value alone, or nothing when there is no value either.
      if (switchText == null || switchText.length() == 0)
      {
        if (value != null)
          argv.addElement(value);
      }
      else if (value == null)
      {
        argv.addElement(switchText);
      }
      else if (o.getAllowSpaceFollowSwitch())
      {
        argv.addElement(switchText);
        argv.addElement(value);
      }
      else
      {
        // Switch and value as one argument, e.g. switch -r, separator = and value 1.2 give -r=1.2,
        // and a null separator gives -r1.2.
        String separator = o.getSwitchValueSeparator();
        argv.addElement(switchText + (separator != null ? separator : "") + value);
      }
    }
    String[] result = new String[argv.size()];
    argv.copyInto(result);
    return result;
  }

  /**
   * Runs this command through its execution and returns the output lines.
   */
  public String[] executeCommand() throws NdScmException
  {
    // The execution reads this command when execute runs, so it is set first; with no execution
    // set this throws NullPointerException.
    commandExecution.setCommand(this);
    String output = commandExecution.execute();
    Vector lines = new Vector();
    // Splits on newline only, so empty lines are dropped and a carriage return before each newline
    // stays at the end of its line; null output gives an empty array.
    StringTokenizer tokens = new StringTokenizer(output != null ? output : "", "\n");
    while (tokens.hasMoreTokens())
      lines.addElement(tokens.nextToken());
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
