/*
 * Routes repository administration to helpers for each backend and offers generic copy, connect
 * and cleanup routines. JDBC and file work goes to a new NdJdbcRepositoryUtil or
 * NdFileRepositoryUtil on every call. LDAP work goes through one helper that is loaded by class
 * name, cached in ldapUtil and called by reflection, and it runs only while .NET support is
 * disabled. The copy methods walk a directory tree recursively and rewrite naming attributes on
 * each copy. The JDBC creation methods store the id they produce in repositoryId, and
 * getRepositoryId reads it back afterwards.
 */
package com.quarilix.repository.tools;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfig;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepository;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.ProcessResult;
import com.quarilix.util.DeterminatorKey;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * NdRepositoryUtil contains methods for managing repositories.
 */
public class NdRepositoryUtil {

	/**
	 * Holds the LDAP helper after its first use. It is typed Object and reached only by
	 * reflection, so this class never names the helper's type directly.
	 */
	private Object ldapUtil;
	/**
	 * Null until createJdbcTable or createJdbcRepositoryEntry runs; each of them overwrites it
	 * with the id returned by NdJdbcRepositoryUtil.
	 */
	private String repositoryId;

    /** Lazily creates the LDAP repository helper, loaded by class name. */
    private Object getLdapRepositoryUtil() throws NdRepositoryException {
        // Later calls reuse the instance built on the first call. If loading or construction
        // fails, the field stays null, so the next call tries again.
        if (ldapUtil == null) {
            try {
                Class ldapUtilCl = Class.forName("com.quarilix.repository.tools.NdJndiLdapRepositoryUtil");
                // Class.newInstance needs an accessible no-argument constructor; a missing class,
                // an abstract type or a lack of access each ends in a wrapped
                // NdRepositoryException.
                ldapUtil = ldapUtilCl.newInstance();
            } catch (ClassNotFoundException cnfe) {
                throw new NdRepositoryException(cnfe);
            } catch (InstantiationException ie) {
                throw new NdRepositoryException(ie);
            } catch (IllegalAccessException iae) {
                throw new NdRepositoryException(iae);
            }
        }
        return ldapUtil;
    }

	/** Copies the contents of one repository into another one. */
	public void convertRepository(
			NdRepository repositoryFrom,
			NdRepository repositoryTo)
			throws NdRepositoryException {

		// Both repositories must also be NdWorkspace instances; otherwise this cast throws
		// ClassCastException, which is not wrapped in NdRepositoryException.
		this.convertWorkspace(
			(NdWorkspace) repositoryFrom,
			(NdWorkspace) repositoryTo);
	}

	/** 
     * Copies the contents of one workspace into another one.
	 */
	public void convertWorkspace(
			NdWorkspace workspace1,
			NdWorkspace workspace2)
			throws NdRepositoryException {

		// A new converter is built for each conversion, and this class keeps none of its state.
		NdRepositoryConverterUtil converterUtil = new NdRepositoryConverterUtil();
		converterUtil.convertWorkspace(workspace1, workspace2);
	}

	/**
     * Creates and opens a connection to a repository.
     * @param parameters connection parameters.
	 */
	public NdRepository connectRepository(Hashtable parameters)
			throws NdRepositoryException {

		// The workspace from the factory must also implement NdRepository; otherwise this cast
		// throws ClassCastException.
		return (NdRepository) this.connectWorkspace(parameters);
	}

	/** 
     * Creates and opens a connection to a workspace. 
     * @param parameters connection parameters.
     */
	public NdWorkspace connectWorkspace(Hashtable parameters)
			throws NdRepositoryException {

		// The factory picks the implementation from the parameters. The connection is opened
		// before returning, with the argument 1 passed unchanged, so callers receive a workspace
		// that is already connected.
		NdWorkspace workspace =
			(NdWorkspace) NdRepositoryFactory.newRepository(parameters);
		workspace.openConnection(1);
		return workspace;
	}

	/**
	 * Copies a directory with all of its entries into a newly created
	 * subdirectory of the destination directory.
     * @param sourceDirectory directory that contains the copied directory.
     * @param targetDirectory directory to copy.
     * @param destisationDirectory directory in which the copy is created.
     * @param subdirectoryName name of the subdirectory created in the
     *        destination directory.
     * @param duplicateError passed on when creating the copied entries.
     * @return <i>NdWorkspaceDirectory</i> newly created subdirectory
     *         of the destination directory.
	 */
	public NdWorkspaceDirectory copyWorkspaceDirectory(
			NdWorkspaceDirectory sourceDirectory,
			NdWorkspaceDirectory targetDirectory,
			NdWorkspaceDirectory destisationDirectory,
			String subdirectoryName,
			boolean duplicateError)
			throws NdRepositoryException {

		  // All three directories are checked before any attribute is read or any entry is
		  // created, so a null argument stops the copy before it changes anything.
		  NdBaseObject.advAssertNonNull(sourceDirectory);
		  NdBaseObject.advAssertNonNull(targetDirectory);
		  NdBaseObject.advAssertNonNull(destisationDirectory);

		  // Attributes come from the parent's view of the directory being copied, which means
		  // sourceDirectory must be the parent of targetDirectory.
		  NdRepositoryEntryAttribute[] attributes =
					sourceDirectory.getRepositoryEntryAttributes(targetDirectory);
		  if ((attributes != null) && (attributes.length > 0)) {
				// The naming attributes are rewritten in place: innovatorName and
				// innovatorDisplayName take the new subdirectory name, and guid gets a newly
				// generated GUID. Copying "docs" as "docs_copy" therefore yields name and display
				// name "docs_copy" and a new guid. Every other attribute keeps its original
				// object.
				for (int i = 0; i<attributes.length; i++) {
					 if (attributes[i].getAttbId().equals("innovatorName")) {
						  attributes[i] = new NdRepositoryEntryAttribute(
								"innovatorName",
								subdirectoryName);
					 }
				else if (attributes[i].getAttbId().equals("innovatorDisplayName")) {
						  attributes[i] = new NdRepositoryEntryAttribute(
								"innovatorDisplayName",
								subdirectoryName);
					 }
					 else if (attributes[i].getAttbId().equals("guid")) {
						  attributes[i] = new NdRepositoryEntryAttribute(
								"guid",
								new DeterminatorKey(null)
			.generateKey(DeterminatorKey.GUID_TYPE));
					 }
				}
		  }
		  // The subdirectory must exist before it can be registered with the rewritten attributes
		  // in the destination.
		  NdWorkspaceDirectory targetSubDirectory = destisationDirectory
									 .createWorkspaceDirectory(subdirectoryName, duplicateError);
		  destisationDirectory.addRepositoryDirectory(targetSubDirectory,
				attributes);
		  // The cast requires getRepositoryEntries to return an array whose runtime type is
		  // NdWorkspaceEntry[] or a subtype; otherwise ClassCastException is thrown.
		  NdWorkspaceEntry[] entries =
										  (NdWorkspaceEntry[]) targetDirectory.getRepositoryEntries();
		  if ((entries != null) && (entries.length > 0)) {
				for (int i = 0; i<entries.length; i++) {
					 NdWorkspaceEntry entry = entries[i];
					 // A nested directory is copied by recursion, with the directory being copied
					 // as its parent and the new subdirectory as destination. Each level keeps its
					 // original name and receives its own new guid. Any entry that is not a
					 // directory is cast to NdWorkspaceItem.
					 if (entry instanceof NdWorkspaceDirectory) {
						  this.copyWorkspaceDirectory(targetDirectory,
													  (NdWorkspaceDirectory)entry,
													  targetSubDirectory,
													  entry.getName(),
													  duplicateError);
					 }
					 else {
					 // Items keep their original names inside the new subdirectory, and the same
					 // duplicateError flag applies at every depth.
					 this.copyWorkspaceItem(
													   targetDirectory,
													   (NdWorkspaceItem) entry,
													   targetSubDirectory,
													   entry.getName(),
													   duplicateError);
					 }
				}
		  }
		  // Only the top-level copy is returned; the nested copies can be reached through it.
		  return targetSubDirectory;
	 }

	/**
	 * Copies an item into the target directory under a new name.
     * @param sourceDirectory directory that contains the source item.
     * @param sourceItem item to copy.
     * @param targetDirectory directory in which the copy is created;
     *        if null, the source directory is used.
     * @param destionationItemName name of the item created in the target directory.
     * @param duplicateError passed on when creating the item.
     * @return <i>NdWorkspaceItem</i> newly created item in target directory.
	 */

    public NdWorkspaceItem copyWorkspaceItem(
			NdWorkspaceDirectory sourceDirectory,
			NdWorkspaceItem sourceItem,
            NdWorkspaceDirectory targetDirectory,
            String destionationItemName,
            boolean duplicateError)
			throws NdRepositoryException {

            // Unlike the directory copy, only innovatorName is rewritten here, so guid and all
            // other attributes are copied unchanged.
            NdRepositoryEntryAttribute[] attributes =
                sourceDirectory.getRepositoryEntryAttributes(sourceItem);

			// Source attributes and content are both read from sourceDirectory before the null
			// target falls back to it.
			NdRepositoryItemContent content = sourceItem.getContent();
            // A null target copies the item within its own directory, so the new name shares a
            // namespace with the original, and duplicateError is passed on to createWorkspaceItem.
            if (targetDirectory==null){
                targetDirectory = sourceDirectory;
            }
			if ((attributes != null) && (attributes.length > 0)) {
				for (int i = 0; i<attributes.length; i++) {
					if (attributes[i].getAttbId().equals("innovatorName")) {
						attributes[i] = new NdRepositoryEntryAttribute(
								"innovatorName",
								destionationItemName);
					}
				}
			}
			// The item is created first and then registered with its content and attributes, in
			// that order.
			NdWorkspaceItem targetItem = targetDirectory
									.createWorkspaceItem(destionationItemName, duplicateError);
            // The new content object is built around the source's data rather than reusing the
            // source content object.
            targetDirectory.addRepositoryItem(targetItem,
            new NdRepositoryItemContent(content.getData()), attributes);
			return targetItem;
    }

    /**
     * Copies within the source directory by passing null as the target.
     */
    public NdWorkspaceItem copyWorkspaceItem(
			NdWorkspaceDirectory sourceDirectory,
			NdWorkspaceItem sourceItem,
			String destionationItemName,
			boolean duplicateError)
			throws NdRepositoryException {
                return copyWorkspaceItem(sourceDirectory, sourceItem, null,
                    destionationItemName, duplicateError);
    }

    /**
     * Creates the JDBC repository entry and returns a repository bound to it, recording the new id
     * in repositoryId.
     */
    public NdJdbcRepository createJdbcRepository(String id,
        Hashtable config, boolean dumpCreationScript)
        throws NdRepositoryException {

        return createJdbcRepositoryEntry(id, config, dumpCreationScript);
    }

    /**
     * Same as the three-argument form with dumpCreationScript false.
     */
    public NdJdbcRepository createJdbcRepository(String id, Hashtable config)
        throws NdRepositoryException {

        return createJdbcRepositoryEntry(id, config, false);
    }

     /**
      * Calls the four-argument helper variant with true and keeps only the returned id. Unlike
      * createJdbcRepositoryEntry, it builds no connection or repository.
      */
     public void createJdbcTable(String id, Hashtable config, boolean dumpCreationScript)
        throws NdRepositoryException {

        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        repositoryId = jdbcUtil.createJdbcRepositoryEntry(id, config, dumpCreationScript, true);
    }

    /**
     * Registers the entry, stores its id, and then builds a connection from the legacy config
     * after conversion by NdRepositoryConfigSupport. No openConnection call is made here, unlike
     * connectWorkspace.
     */
    protected NdJdbcRepository createJdbcRepositoryEntry(String id,
        Hashtable config, boolean dumpCreationScript)
        throws NdRepositoryException {

        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        this.repositoryId = jdbcUtil.createJdbcRepositoryEntry(
            id, config, dumpCreationScript);
        NdJdbcRepositoryConnection connection =
                new NdJdbcRepositoryConnection(
                NdRepositoryConfigSupport.convertLegacyArgs(config));

        return new NdJdbcRepository(connection);
    }

    public void changeJdbcRepositoryConfig(
        Hashtable config, boolean dumpCreationScript) throws NdRepositoryException {

        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        jdbcUtil.changeJdbcRepositoryConfig(config, dumpCreationScript);
    }

    public void getJdbcRepositoryConfig(Hashtable config) throws NdRepositoryException {

        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        jdbcUtil.getJdbcRepositoryConfig(config);
    }

    /**
     * Parameter types for the reflective LDAP lookups, loaded the first time they are needed and
     * shared by all instances.
     */
    static Class stringClass;
    static Class hashtableClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the catch
     * (Exception) blocks in the LDAP methods do not wrap it.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    public NdRepository createLdapRepository(
        String id, Hashtable config)
        throws NdRepositoryException {

		// Every LDAP operation runs only when .NET support is off; otherwise it throws an
		// NdRepositoryException with no message or cause.
		if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
				Object ladpUtil = getLdapRepositoryUtil();
				Class ldapClass = ladpUtil.getClass();
                // getDeclaredMethod finds only methods declared on the helper class itself with
                // exactly these parameter types (String, Hashtable); an inherited method is not
                // found and leads to a wrapped NoSuchMethodException.
                Method method = ldapClass.getDeclaredMethod("createLdapRepository",
                    new Class[] {
					stringClass!=null?
					stringClass:(stringClass=loadClass("java.lang.String")), 
					hashtableClass!=null?
					hashtableClass:(hashtableClass=loadClass("java.util.Hashtable")) });
                // An exception thrown by the helper arrives inside an InvocationTargetException,
                // which is wrapped again, so the helper's own exception sits two causes deep.
                method.invoke(ladpUtil, new Object[] {id, config});
                // After the entry is created, the same config is used to connect. A failure here
                // is caught by the same handler and wrapped too.
                return this.connectRepository(config);
            } catch (Exception invte) {
                throw new NdRepositoryException(invte);
            }
        } else {
			throw new NdRepositoryException();
		}
    }

    public void changeLdapRepositoryConfig(String id,
        Hashtable config, boolean dumpCreationScript) throws NdRepositoryException {

		if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
				Object ladpUtil = getLdapRepositoryUtil();
				Class ldapClass = ladpUtil.getClass();
                // The third parameter is the primitive boolean, which is why the argument below is
                // passed as a Boolean wrapper.
                Method method = ldapClass.getDeclaredMethod("changeLdapRepositoryConfig",
                    new Class[] {
 					stringClass!=null?
					stringClass:(stringClass=loadClass("java.lang.String")), 
					hashtableClass!=null?
					hashtableClass:(hashtableClass=loadClass("java.util.Hashtable")), 
					   boolean.class });
                // Reflection unboxes Boolean.TRUE or Boolean.FALSE into the primitive parameter.
                method.invoke(ladpUtil, new Object[] 
				   {id, config, dumpCreationScript?Boolean.TRUE:Boolean.FALSE});
                return;
            } catch (Exception invte) {
                throw new NdRepositoryException(invte);
            }
        } else {
			throw new NdRepositoryException();
		}
    }

    public void getLdapRepositoryConfig(String name, Hashtable parameters)
        throws NdRepositoryException {

		if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
				Object ladpUtil = getLdapRepositoryUtil();
				Class ldapClass = ladpUtil.getClass();
                // Any result is left in parameters or kept by the helper, since the invoke return
                // value is discarded.
                Method method = ldapClass.getDeclaredMethod("getLdapRepositoryConfig",
                    new Class[] {
					stringClass!=null?
					stringClass:(stringClass=loadClass("java.lang.String")), 
					hashtableClass!=null?
					hashtableClass:(hashtableClass=loadClass("java.util.Hashtable")) });
                method.invoke(ladpUtil, new Object[] {name, parameters});
                return;
            } catch (Exception invte) {
                throw new NdRepositoryException(invte);
            }
        } else {
			throw new NdRepositoryException();
		}
    }
    public NdFileRepository createFileRepository(Hashtable config,
        NdBaseRepositoryConfig baseRepositoryConfig)
        throws NdRepositoryException {

        NdFileRepositoryUtil fileUtil = new NdFileRepositoryUtil();
        NdFileRepository fileRepository =
            fileUtil.createFileRepository(config, baseRepositoryConfig);
        // A non-null result is replaced by the physical entry of a workspace newly connected with
        // the same config. A null result is returned as is, and no connection is opened.
        if (fileRepository != null) {
            fileRepository = (NdFileRepository)((NdWorkspace)this.connectRepository(config)).getPhysicalRepositoryEntry();
        }
        return fileRepository;
    }

    public void changeFileRepositoryConfig(Hashtable config,
        NdBaseRepositoryConfig baseRepositoryConfig, boolean dumpCreationScript)
        throws NdRepositoryException {

        NdFileRepositoryUtil fileUtil = new NdFileRepositoryUtil();
        fileUtil.changeFileRepositoryConfig(config, baseRepositoryConfig, dumpCreationScript);
    }

    public void getFileRepositoryConfig(Hashtable config)
        throws NdRepositoryException {

        NdFileRepositoryUtil fileUtil = new NdFileRepositoryUtil();
        fileUtil.getFileRepositoryConfig(config);
    }

    /** Lists existing checkouts for a given file repository. */
    public void listFileCheckouts(Hashtable config) throws NdRepositoryException {
        // A new file helper is made per call, so no checkout state is kept between listing and
        // cancelling.
        NdFileRepositoryUtil fileUtil = new NdFileRepositoryUtil();
        fileUtil.listCheckouts(config);
    }

    /** Cancel checkout. */
    public void cancelFileCheckouts(Hashtable parameters) throws NdRepositoryException {
        NdFileRepositoryUtil fileUtil = new NdFileRepositoryUtil();
        fileUtil.cancelCheckouts(parameters);
    }

    /** Lists existing checkouts for a given JDBC repository. */
    public void listJdbcCheckouts(Hashtable config) throws NdRepositoryException {
        // The JDBC checkout operations likewise use a new helper each time.
        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        jdbcUtil.listCheckouts(config);
    }

    /** Cancel checkout. */
    public void cancelJdbcCheckouts(Hashtable parameters) throws NdRepositoryException {
        NdJdbcRepositoryUtil jdbcUtil = new NdJdbcRepositoryUtil();
        jdbcUtil.cancelCheckouts(parameters);
    }
    /** Lists existing checkouts for a given ldap repository. */
    public void listLdapCheckouts(Hashtable config) throws NdRepositoryException {
		// Same gating and reflective call as the other LDAP methods, with the single parameter
		// type Hashtable.
		if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
				Object ladpUtil = getLdapRepositoryUtil();
				Class ldapClass = ladpUtil.getClass();
                Method method = ldapClass.getDeclaredMethod("listCheckouts",
                    new Class[] {
 					hashtableClass!=null?
					hashtableClass:(hashtableClass=loadClass("java.util.Hashtable")) });
                method.invoke(ladpUtil, new Object[] {config});
                return;
            } catch (Exception invte) {
                throw new NdRepositoryException(invte);
            }
        } else {
			throw new NdRepositoryException();
		}
    }

    /** Cancel checkout. */
    public void cancelLdapCheckouts(Hashtable parameters) throws NdRepositoryException {
		if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
				Object ladpUtil = getLdapRepositoryUtil();
				Class ldapClass = ladpUtil.getClass();
                // Looks up cancelCheckouts(Hashtable) on the cached helper; lookup or invocation
                // failures are wrapped as above.
                Method method = ldapClass.getDeclaredMethod("cancelCheckouts",
                    new Class[] {
 					hashtableClass!=null?
					hashtableClass:(hashtableClass=loadClass("java.util.Hashtable")) });
                method.invoke(ladpUtil, new Object[] {parameters});
                return;
            } catch (Exception invte) {
                throw new NdRepositoryException(invte);
            }
        } else {
			throw new NdRepositoryException();
		}
    }

    /** 
	 * Deletes the workspace of the given connection through the
	 * repository admin.
     * @param dbase workspace connection
     *
     * @exception	NdRepositoryException if no repository admin is available
    */
    public void deleteWorkspace(NdWorkspaceConnection dbase)
        throws NdRepositoryException {

        // Only file and JDBC connections yield a factory; any other connection type, such as LDAP,
        // reaches the exception below.
        NdRepositoryAdminFactory factory = tryDefaultRepositoryAdminFactory(dbase);
        if (factory != null) {
          // A new admin is made from the factory for this one removal.
          factory.newRepositoryAdmin().removeWorkspace(dbase);
        } else {
          throw new NdRepositoryException("Could not get repository admin.");
        }
    }

    public String getRepositoryId(){
        return repositoryId;
    }

    /**
     * Picks the admin class name by the connection's runtime type; subclasses match through
     * instanceof, and the file type is tested before JDBC.
     */
    public static NdRepositoryAdminFactory tryDefaultRepositoryAdminFactory(
        NdRepositoryConnection repositoryConnection) {
        NdRepositoryAdminFactory factory = null;

        if (repositoryConnection instanceof NdFileRepositoryConnection) {
            factory = new NdRepositoryAdminFactory("com.quarilix.repository.file.NdFileRepositoryAdmin");
        } else if (repositoryConnection instanceof NdJdbcRepositoryConnection) {
            factory = new NdRepositoryAdminFactory("com.quarilix.repository.jdbc.NdJdbcRepositoryAdmin");
        }

        return factory;
    }

    /**
     * Checks the result of running a command by its exit code.
     * An exit code above zero throws an NdRepositoryException with the
     * command and its output.
     *
     * @param result process results
     * @param filePath the command that was run
     * @param args the command's arguments
     * @return false if there is no result, true otherwise
     */
    public static boolean isCommandSuccessful(ProcessResult result, String filePath,
        String[] args) throws NdRepositoryException{
        // A null result returns false without throwing. Only exit codes above zero throw, so 0 and
        // negative codes count as success: exit 2 throws, while exit -1 returns true.
        boolean isSuccessful=false;
        if (result!=null) {
            if (result.getExitCode() > 0) {
                StringBuffer message = new StringBuffer();
                message.append("\n Following command failed:\n");
                message.append(filePath);
                message.append(" ");
                // Since the converter appends a separator after every element, args {"-a","b"}
                // become "-a b ", with a trailing space.
                message.append(convertStringArrayToString(args," "));
                message.append("\n Command line output:\n");
                message.append(convertStringArrayToString(result.getStandardOutput(),"\n"));
                message.append("\n");
                // Standard output comes before error output, each line ending with a newline.
                message.append(convertStringArrayToString(result.getErrorOutput(),"\n"));
                throw new NdRepositoryException(message.toString());
            }
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Converts a string array to a string, appending the separator
     * after each element.
     */
    public static String convertStringArrayToString(String[] inputAry, String fldSeparator) {
        // A null array gives an empty string. A null element is appended as the text "null", since
        // StringBuffer does that for a null String.
        StringBuffer myTempBuff = new StringBuffer();
        if (inputAry != null) {
            for (int i=0; i < inputAry.length; i++) {
                myTempBuff.append(inputAry[i]);
                myTempBuff.append(fldSeparator);
            }
        }
        return myTempBuff.toString();
    }

    /**
     *  Deletes the file, or the directory with all of its contents.
     */
    public static void deleteDirectoryOrFile (String baseDir) throws NdRepositoryException {

        // Recurses depth first, deleting each subdirectory's contents before the subdirectory
        // itself. Entries that are neither directory nor file are skipped, and the return values
        // of delete are not checked, so a failed deletion raises no error.
        NdFile directory = NdDotNETLib.getFileSupport().getFile(baseDir);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i=0; i<children.length; i++) {
                NdFile childFile = NdDotNETLib.getFileSupport().getFile(directory, children[i]);
                if (childFile.isDirectory())  {
                    deleteDirectoryOrFile(childFile.getAbsolutePath());
                    childFile.delete();
                }else if (childFile.isFile()) {
                    childFile.delete();
                }
            }
            // The directory is removed after the loop, once its children have been handled.
            directory.delete();
        } else if (directory.isFile()) {
            directory.delete();
        }
    }
}
