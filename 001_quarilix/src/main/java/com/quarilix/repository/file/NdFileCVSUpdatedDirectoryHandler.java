package com.quarilix.repository.file;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.AdminHandler;
import org.netbeans.lib.cvsclient.admin.Entry;
import org.netbeans.lib.cvsclient.command.DefaultFileInfoContainer;
import org.netbeans.lib.cvsclient.command.FileInfoContainer;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileAddedEvent;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.FileUpdatedEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Handler of Update responses for CVS updates
 * of problematic folders.
 */
class NdFileCVSUpdatedDirectoryHandler extends CVSAdapter
{
  // members
  private Vector attbsFiles;    // The path to the .innovator_attbs files
                                // to be recreated as folders.  These are in
                                // the form given in the FileUpdated event.
  private Vector conflictFiles; // Files marked with a conflict by CVS

  public NdFileCVSUpdatedDirectoryHandler()
  {
    attbsFiles = new Vector();
    conflictFiles = new Vector();
  }

  /**
   * Adapter routine for FileInfoEvent responses during Update
   *
   * @param e      event
   */
  public void fileInfoGenerated(FileInfoEvent e)
  {
    // Only a DefaultFileInfoContainer of type "C" is recorded as a conflict; any other info is
    // ignored.
    FileInfoContainer infoContainer = e.getInfoContainer();
    File file = infoContainer.getFile();

    // Attribute files are never recorded as conflicts
    if (file.getName().endsWith(".innovator_attbs"))
      return;

    // If a conflict is reported, record that filename
    if (    (infoContainer instanceof DefaultFileInfoContainer)
         && "C".equalsIgnoreCase(
              ((DefaultFileInfoContainer)infoContainer).getType()
            )
       )
    {
      // a conflict has been reported
      this.conflictFiles.addElement(e.getInfoContainer().getFile());
      return;
    }
  }

  /**
   * Adapter routine for FileAddedEvent responses during Update
   *
   * @param e  event
   */
  public void fileAdded(FileAddedEvent e)
  {
    // Added and updated files feed the same list. A path reported twice is recorded twice, and the
    // second pass skips it if the first pass created the folder.
    recordAttbsPath(e.getFilePath());
  }

  /**
   * Handles FileUpdated events.
   * @param e  event
   */
  public void fileUpdated(FileUpdatedEvent e)
  {
    recordAttbsPath(e.getFilePath());
  }

  /**
   * If the given path string ends with '.innovator_attbs', then record
   * the path in the detected missing directory files list.
   * @param pathString  Path string of the file.
   */
  private void recordAttbsPath(String pathString)
  {
    // Check for suspect items
    if (pathString.endsWith(".innovator_attbs"))
    {
      // Kept exactly as the event gave it; it is resolved to a folder only in
      // restoreMissingDirectories.
      this.attbsFiles.addElement(pathString);
    }
  }

  /**
   * Retrieve the list of files that had conflicts during the
   * Update operation.  This will not contain .innovator_attbs files.
   */
  File[] getConflictFiles()
  {
    // Returns a copy, so later events do not change an array already handed out.
    File[] retval = new File[conflictFiles.size()];
    conflictFiles.copyInto(retval);
    return retval;
  }

  /**
   * For each folder given by the .innovator_attbs files encountered by this
   * class, query CVS to see if the directory is known to the repository.
   * If so, recreate an empty folder with its CVS admin data.
   * @param cvsClient  The Client currently being used for update
   * @param wsRoot The workspace root directory
   * @param repositoryRootName  Complete path name in repository to the workspace
   *   folder.
   * @param globalOptions  the global options for the CVS commands
   * @param cvsRoot  the CVS root used when reconnecting
   * @param reconnect  whether to reconnect the client before each subcommand
   *   - Needed for servers that disconnect after each command.
   * @exception NdRepositoryException if anything goes wrong
   */
  void restoreMissingDirectories(Client cvsClient, File wsRoot,
    String repositoryRootName, GlobalOptions globalOptions,
    CVSRoot cvsRoot, boolean reconnect)
    throws NdRepositoryException
  {
    // Get the sticky tag of the workspace, so that we can apply it to the
    // recreated folders
    AdminHandler adminHandler = cvsClient.getAdminHandler();
    String rootTag = adminHandler.getStickyTagForDirectory(wsRoot);
    // The sticky tag will have a leading T or D
    if (rootTag != null)
    {
      // Drops the one-character marker, e.g. "Tbranch1" becomes "branch1".
      rootTag = rootTag.substring(1);
    }

    // For each directory listed on the '.innovator_attbs' files, recreate the
    // folder in the directory
    for (Enumeration pathNames = attbsFiles.elements();
      pathNames.hasMoreElements(); )
    {
      String pathName = (String)pathNames.nextElement();
      File attbsFile = new File(pathName);
      // Use canonical name for .NET support as necessary
      if (NdDotNETLib.isDotNETSupportEnabled())
      {
        // Canonicalizing is done only with .NET support on; a failure stops the whole restore as
        // an NdRepositoryException.
        try
        {
          // Try to strip ".."
          attbsFile = attbsFile.getCanonicalFile();
        }
        catch (IOException ioExcep)
        {
          throw new NdRepositoryException(ioExcep);
        }
      }
      // Strip the .innovator_attbs suffix from the file name
      File ndFolder = attbsFile.getParentFile();
      String attbsFolderName = attbsFile.getName();
      // Removes the 16-character suffix, e.g. "docs.innovator_attbs" (20 characters) gives "docs".
      String originalFolderName = attbsFolderName.substring(0,
        (attbsFolderName.length()
         - ".innovator_attbs".length()));
      // then instantiate the path to the folder actually within the workspace.
      File folderToRecreate = new File(ndFolder, originalFolderName);

      // If the folder is already there, skip it
      if (folderToRecreate.exists())
      {
        // A folder that already exists is never queried and its admin data is left untouched.
        continue;
      }

      // Then determine if CVS recognizes any versions of the folder as
      // being valid.  Solution:  Execute log command on the found folder
      LogCommand logCommand = new LogCommand();
      logCommand.setRecursive(false);           // Do not need full depth!!
      logCommand.setNoTags(true);               // No need to retrieve tags

      // Explicit folder to use
      logCommand.setFiles(new File[] {folderToRecreate});

      // Retain any messages sent back about nothing known of the
      // indicated folder
      NothingKnownListener nothingKnownListener = new NothingKnownListener(this);

      // Monitor the 'nothing known about' messages
      // Note that they come back in the form:  ": nothing known about xxx"
      if (reconnect)
        cvsClient = reconnectClient(cvsClient, cvsRoot);
      // Registered after any reconnect so it listens on the client that actually runs the log
      // command.
      cvsClient.getEventManager().addCVSListener(nothingKnownListener);

      // Execute the command
      try
      {
        // Any failure is wrapped. The finally block still removes the listener and, in reconnect
        // mode, closes the client before the exception leaves.
        cvsClient.executeCommand(logCommand, globalOptions);
      }
      catch (Exception ex)
      {
        NdRepositoryException repoExcep = new NdRepositoryException(ex);
        throw repoExcep;
      }
      finally
      {
        // Clean up tracking of messages
        cvsClient.getEventManager().removeCVSListener(nothingKnownListener);

        // In reconnect mode each queried folder's client is closed here, so the next
        // reconnectClient call opens a new one. The client passed in is closed at the first folder
        // that gets queried.
        if (reconnect)
          CvsSupport.closeClient(cvsClient);
      }

      // Now check to see if the listener picked up a
      // 'nothing known about' message.  If it did not, the folder
      // is known to the repository and will be recreated.
      try
      {
        // Without a "nothing known" message the folder counts as known, so a log that prints
        // nothing still leads to recreation.
        if (nothingKnownListener.isKnownToRepository())
        {
          // Create the folder
          folderToRecreate.mkdir();
          
          // Create the entry for the folder in the parent's admin data
          Entry folderEntry = new Entry();
          // Marked as a directory so the parent's entries list it as a subfolder rather than a
          // file.
          folderEntry.setName(originalFolderName);
          folderEntry.setDirectory(true);
          String relPath = relativeRepositoryPath(wsRoot, folderToRecreate,
            repositoryRootName);
          // The parent entry is written first, then the child folder's own admin data, both under
          // the same repository path.
          adminHandler.updateAdminData(   // create entry in parent folder
            ndFolder.getPath(),           // Folder
            relPath,                      // repositoryName
            folderEntry,                  // entry
            globalOptions);

          // And create the admin data in the child folder
          adminHandler.updateAdminData(
            folderToRecreate.getPath(),
            relPath,
            null,
            globalOptions);

          // Now add the root tag, if any, to the CVS information for the
          // recreated folder.
          if (rootTag != null)
            CvsSupport.writeCvsTag(folderToRecreate, rootTag);
        }
      }
      catch (java.io.IOException ioe)
      {
        // The folder may already have been created when an admin write fails.
        throw new NdRepositoryException(ioe);
      }
    } // for
  } // restoreMissingDirectories(...)

  /**
   * If the client has not yet run a command and is still connected, return
   * it.  Otherwise, close the old client and return a new one; the caller is
   * responsible for closing the returned client.
   * @return Client  the Client object to use
   * @exception NdRepositoryException if anything goes wrong.
   */
  private Client reconnectClient(Client originalClient, CVSRoot cvsRoot)
    throws NdRepositoryException
  {
    // A client is reused only if it has not run a command yet and its connection is still open.
    if (    (!originalClient.isFirstCommand())
         || (!originalClient.getConnection().isOpen())
       )
    {
      // Open a new client
      String localDirectory = originalClient.getLocalPath();
      // The local path is read before closing so the new client works on the same directory.
      CvsSupport.closeClient(originalClient);
      originalClient = CvsSupport.openClient(cvsRoot,
        localDirectory);
    }
    return originalClient;
  }
  
  /**
   * Calculates the repository path of fullFolder, given that homeFolder
   * corresponds to repositoryName.  For example if the homeFolder directory
   * is work\dir\homeFolder and the full folder is
   * work\dir\homeFolder\project\sub1\folderToRecreate, and repositoryName
   * is module1, the result is module1/project/sub1/folderToRecreate
   */
  private static String relativeRepositoryPath(File homeFolder, File fullFolder,
    String repositoryName)
  {
    // fullFolder must lie strictly below homeFolder. Equal folders leave the appender empty and
    // the substring call throws. A folder outside it walks up to a null parent and throws.
    String appender = "";
    // File.equals compares path strings, so homeFolder must be spelled the same way as
    // fullFolder's ancestors.
    while (!fullFolder.equals(homeFolder))
    {
      appender = (fullFolder.getName() + "/") + appender;
      fullFolder = fullFolder.getParentFile();
    }
    // Strip trailing slash and join to repository name
    return repositoryName + "/" + appender.substring(0, appender.length() - 1);
  } // relativeRepositoryPath(...)

  /**
   * Listen for any ': nothing known about' messages to detect whether the
   * logged item is unknown to the repository.
   */
  private static class NothingKnownListener
    extends CVSAdapter
  {
    // Constant member(s)
    private static final String NOTHING_KNOWN_PREFIX = ": nothing known about ";

    // instance data
    private boolean knownToRepository;    // Whether the file seen by the
                                          // listener was known
    private final NdFileCVSUpdatedDirectoryHandler owner;
    /**
     * Only available constructor for this class.
     * @param owner  the class that owns this object
     */
    NothingKnownListener(NdFileCVSUpdatedDirectoryHandler owner)
    {
      this.owner = owner;
      // Starts as known; only a matching message turns it off.
      this.knownToRepository = true;
    }

    /**
     * Handler of a CVS message as the executing CVS operation routes CVS
     * messages that it receives to any monitoring handlers.
     * @param e  the MessageEvent object
     */
    public void messageSent(MessageEvent e)
    {
      // Note that a message occurred for the file or folder, if it is
      // a 'nothing known' message
      if (e.getMessage().indexOf(NOTHING_KNOWN_PREFIX) != -1)
      {
        // Matches anywhere in the message, and any such message seen during the command marks the
        // folder unknown.
        this.knownToRepository = false;
      }
    } // messageSent(...)

    /**
     * Whether the file listened for was known to the repository.
     * @return boolean
     */
    boolean isKnownToRepository()
    {
      return this.knownToRepository;
    }
  } // class NothingKnownListener
} // class NdFileCVSUpdatedDirectoryHandler
