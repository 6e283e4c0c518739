/*
 * Holds the configuration for a version-control command layer: a named set of version commands,
 * the factories that create the version manager and parse its results, and the settings for the CM
 * server connection. The static getDefaultCMVersionManagerConfig builds a ready-made configuration
 * by passing a built-in XML description of CVS commands to the config loader. If the repository
 * properties name a result-parser class, it then swaps in a parser factory for that class. Once
 * the command array is set, setCommandTable links each command back to this object and indexes it
 * by key; getCommandTable returns null until that happens. getCMConnection builds a connection
 * from the cm* fields on first use and caches it, while readResource and writeResource hand the
 * object to shared loader and writer helpers and wrap their reflection exceptions in runtime
 * exceptions.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigRuntimeException;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.scm.config.NdScmConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * One instance serves two roles. It is the version-manager configuration read by the version
 * layer, and it is a dynamic-object config item persisted through readResource and writeResource.
 */
public class NdRepositoryCmVersionManagerConfig extends NdScmConfig implements NdRepositoryVersionManagerConfig,
        NdDynObjConfigItem {
    /**
     * The connection-type, host, port, path and branch keys below are the keys getCMConnection
     * writes into the property table it passes to the connection constructor.
     */
    public static final String CONNECTION_TYPE_TAG = "cm.connection.type";
    public static final String CM_HOST_TAG = "cm.connection.host";
    public static final String CM_PORT_TAG = "cm.connection.port";
    public static final String CM_PATH_TAG = "cm.connection.path";
    public static final String CM_BRANCH_TAG = "cm.connection.branch";
    public static final String CM_PASSWORD_TAG = "cm.connection.password";
    public static final String CM_VENDOR_TAG = "cm.import.verdortag";
    public static final String CM_RELEASE_TAG = "cm.import.releasetag";
    public static final String CM_MODULE_CREATION_COMMENT = "cm.creation.comment";
    public static final String CM_CONFIG_DATA = "cm.configuration.data";
    public static final String CM_EXTERNAL_CONFIG_NAME = "cm.external.configuration.name";
    public static final String CM_EXTERNAL_CONFIG_DATA = "cm.external.configuration.data";
    /**
     * Repository-properties key read by getDefaultCMVersionManagerConfig. When it is present, its
     * value is a class name used to build a result-parser factory, which replaces the parser
     * factory named in the built-in XML.
     */
    public static final String VERSION_RESULT_PARSER = "com_quarilix_repository_version_result_parser_class";
    /**
     * Used when the repository properties name no manager class. It is also the only class name
     * that getDefaultCMVersionManagerConfig has a built-in configuration for.
     */
    private static final String DEFAULT_VERSION_MANAGER_CLASS = "com.quarilix.repository.file.NdFileCVSRepositoryVersionManager";
    /**
     * Maps each command's non-empty key to that command. It is built only by setCommandTable and
     * stays null until then, or for as long as the command array is null or empty.
     */
    private Hashtable commandTable;
    /**
     * Commands in the order they were supplied. The indexed getter and setter use this array
     * directly, so they throw if it has not been set or if the index falls outside its length.
     */
    private NdRepositoryVersionCommand[] repositoryVersionCommands;
    private NdRepositoryVersionParserFactory repositoryVersionParserFactory;
    /**
     * Plain flag with a getter and setter; it is false until set, and nothing in this class reads
     * it.
     */
    private boolean optionQuoteRequired;
    private NdRepositoryVersionManagerFactory repositoryVersionManagerFactory;
    /**
     * Connection cached by getCMConnection or supplied through setCMConnection. Once it is
     * non-null, the cm* fields are no longer consulted.
     */
    private NdFileCVSServerConnection cmConnection;
    private String name;
    /**
     * Starts non-null because getCMConnection puts it into a Hashtable without a null check, and
     * Hashtable rejects null values with NullPointerException. Setting it to null therefore makes
     * that first connection build fail.
     */
    private String repositoryUser = "";
    private String versionInfoSerializerClassName;
    /**
     * Each of these connection settings stays null until set. getCMConnection copies only the
     * non-null ones into the property table, so unset settings are simply absent rather than
     * stored as null.
     */
    private String cmConnectionType;
    private String cmHost;
    private String cmPort;
    private String cmPath;
    private String cmBranch;
    private String cmPassword;

    /**
     * Leaves every field at its default. The commands, factories and connection settings must be
     * supplied through the setters, for example by a loader, before the object is useful.
     */
    public NdRepositoryCmVersionManagerConfig() {
    }

    /**
     * Builds the built-in configuration for the version manager class named under
     * "com.quarilix.repository.version.manager.class". With no such property the CVS manager is
     * assumed. Only that one class has a built-in configuration; any other name throws
     * NdRepositoryConfigRuntimeException. The method can return null if the loader produces no
     * object.
     */
    public static NdRepositoryCmVersionManagerConfig getDefaultCMVersionManagerConfig( Hashtable repositoryProperties ) throws NdRepositoryRuntimeException {
        // The cast assumes the property value is a String; a value of any other type throws
        // ClassCastException here.
        String className = ( String ) repositoryProperties.get( "com.quarilix.repository.version.manager.class" );
        if ( className == null ) {
            className = DEFAULT_VERSION_MANAGER_CLASS;
        }

        Object configObj = null;

        // Exact, case-sensitive string match. Any other manager class name, even one that differs
        // only in case, goes to the else branch and throws.
        if ( className.equals( "com.quarilix.repository.file.NdFileCVSRepositoryVersionManager" ) ) {
            // Each RepositoryVersionCommand block carries a Name, a RepositoryVersionCommandKey, a
            // Command line and a Description, plus options that each have a Switch, flags such as
            // ValueRequired and Required, and usually an OptionKey. For example, the Log entry
            // runs "cvs log" with the options -l, -r and -N, and only its -r option has an
            // OptionKey and a required value. The command keys here are the strings
            // setCommandTable later uses as table keys.
            String defaultConfigXML =
                    "\t<RepositoryCmVersionManagerConfig> " + "<Name>Version Control Configuration for CVS</Name> " + "<RepositoryVersionManagerFactory> " +
                            "<JavaName>com.quarilix.repository.file.NdFileCVSRepositoryVersionManager</JavaName> " + "</RepositoryVersionManagerFactory> " +
                            "<RepositoryVersionParserFactory> " + "<JavaName>com.quarilix.repository.file.NdDefaultCVSRepositoryVersionResultParser</JavaName> " +
                            "</RepositoryVersionParserFactory> " + "<RepositoryVersionCommand> " + "<Name>Log</Name> " + "<RepositoryVersionCommandKey>" +
                            "com.blaze.repository.version.command.history" + "</RepositoryVersionCommandKey> " + "<Command>cvs log</Command> " +
                            "<Description>Print out history information for files</Description> " + "<RepositoryVersionCommandOption> " +
                            "<Name>Local directory only, no recursion</Name> " + "<Switch>-l</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.branch" +
                            "</OptionKey> " + "<Switch>-r</Switch> " + "<ValueRequired>true</ValueRequired> " + "<Required>false</Required> " +
                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Do not list tags</Name> " + "<Switch>-N</Switch> " +
                            "<ValueRequired>false</ValueRequired> " + "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<FileRequired>true</FileRequired> " +
                            "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Getting lock information</Name> " + "<RepositoryVersionCommandKey>" +
                            "com.blaze.repository.version.command.lslock" + "</RepositoryVersionCommandKey> " + "<Command>cvs log</Command> " +
                            "<Description>Print out the header of the history information for files</Description> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Local directory only, no recursion</Name> " + "<OptionKey>"
                            + "com.blaze.repository.version.option.locally" + "</OptionKey> " + "<Switch>-l</Switch> " +
                            "<ValueRequired>false</ValueRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Only print header</Name> " + "<Switch>-h</Switch> " +
                            "<ValueRequired>false</ValueRequired> " + "<Required>true</Required> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Do not list tags</Name> " + "<Switch>-N</Switch> " +
                            "<ValueRequired>false</ValueRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " +
                            "<FileRequired>true</FileRequired> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Add</Name> " +
                            "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.add" + "</RepositoryVersionCommandKey> " +
                            "<Command>cvs add</Command> " + "<Description>Add a new file\\directory to the repository</Description> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Message</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.message" +
                            "</OptionKey> " + "<Switch>-m</Switch> " + "<ValueRequired>true</ValueRequired> " + "<ValueQuoteRequired>true</ValueQuoteRequired> " +

                            "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "<FileRequired>true</FileRequired> " +
                            "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Edit</Name> " + "<RepositoryVersionCommandKey>" +
                            "com.blaze.repository.version.command.edit" + "</RepositoryVersionCommandKey> " + "<Command>cvs edit</Command> " +
                            "<Description>Get ready to edit a watched file</Description> " + "<FileRequired>true</FileRequired> " +
                            "</RepositoryVersionCommand> " +
                            "<!-- specify the unedit command --> " +
                            "<RepositoryVersionCommand> " + "<Name>Unedit</Name> " + "<RepositoryVersionCommandKey>" +
                            "com.blaze.repository.version.command.unedit" + "</RepositoryVersionCommandKey> " + "<Command>cvs unedit</Command> " +
                            "<Description>Get ready to edit a watched file</Description> " + "<FileRequired>true</FileRequired> " +
                            "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Diff</Name> " + "<RepositoryVersionCommandKey>" +
                            "com.blaze.repository.version.command.difference" + "</RepositoryVersionCommandKey> " + "<Command>cvs diff</Command> " +
                            "<Description>Find the differences</Description> " + "<FileRequired>true</FileRequired> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Diff version for the version against working file</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.version" + "</OptionKey> " + "<Switch>-r</Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Diff version for the version against working file</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.version2" + "</OptionKey> " + "<Switch>-r</Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " +
                            "<Name>Tag</Name> " + "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.label" + "</RepositoryVersionCommandKey> " +
                            "<Command>cvs tag</Command> " + "<Description>For the entry's tag information</Description> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Process directories recursively</Name> " + "<OptionKey>" +
                            "com.blaze.repository.version.option.recursive" + "</OptionKey> " + "<Switch>-R</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " +
                            "<Name>run only in current working directory</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.locally" + "</OptionKey> " +
                            "<Switch>-l</Switch> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption>\t " + "<RepositoryVersionCommandOption> " +
                            "<Name>Move tag if it is already exists</Name> " + "<Switch>-F</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Delete Label</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.deleteLabel" + "</OptionKey> " + "<Switch>-d</Switch> " +
                            "<ValueRequired>false</ValueRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.version" +
                            "</OptionKey> " + "<Switch>-r</Switch> " + "<ValueRequired>true</ValueRequired> " + "<Required>false</Required> " +
                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Label</Name> " + "<OptionKey>" +
                            "com.blaze.repository.version.option.setLabel" + "</OptionKey> " + "<ValueRequired>true</ValueRequired> " + "<Required>true</Required> " +

                            "</RepositoryVersionCommandOption> " + "<FileRequired>true</FileRequired> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " +
                            "<Name>Status</Name> " + "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.status" + "</RepositoryVersionCommandKey> " +
                            "<Command>cvs status</Command> " + "<Description>Display status information in a working directory</Description> " +
                            "<FileRequired>true</FileRequired> " + "<RepositoryVersionCommandOption> " + "<Name>run only in current working directory</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.locally" + "</OptionKey> " + "<Switch>-l</Switch> " + "<Required>false</Required> " +
                            "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Admin</Name> " +
                            "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.admin" + "</RepositoryVersionCommandKey> " + "<Command>cvs admin</Command> " +
                            "<Description>For the entry's administration</Description> " + "<RepositoryVersionCommandOption> " + " " +
                            "<Name>branch</Name>" + "<OptionKey>" + "com.blaze.repository.version.option.branch" + "</OptionKey>" + "<Switch>-b</Switch>" +
                            "<ValueOptional>true</ValueOptional>" + "<Required>false</Required>" + "</RepositoryVersionCommandOption>" +
                            "<RepositoryVersionCommandOption> " + "<Name>Lock Entry</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.lock" + "</OptionKey> " +
                            "<Switch>-l</Switch> " + "<ValueOptional>true</ValueOptional> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Unlock Entry</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.unlock" + "</OptionKey> " +
                            "<Switch>-u</Switch> " + "<ValueOptional>true</ValueOptional> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " +
                            "<FileRequired>true</FileRequired> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Update</Name> " +
                            "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.refresh" + "</RepositoryVersionCommandKey> " + "<Command>cvs -r update</Command> " +
                            "<Description>Bring work tree in sync with repository</Description> " + "<RepositoryVersionCommandOption> " + "<Name>Build Directories</Name> " +
                            "<Switch>-d</Switch> " + "<ValueRequired>false</ValueRequired> " + "<Required>true</Required> " + "</RepositoryVersionCommandOption> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Prune empty directories.</Name> " + "<Switch>-P</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Process directories locally</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.locally" + "</OptionKey> " + "<Switch>-l</Switch> " + "<Required>false</Required> " +
                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " + "<OptionKey>"
                            + "com.blaze.repository.version.option.branch" + "</OptionKey> " + "<Switch>-r</Switch> " + "<ValueRequired>true</ValueRequired> " +
                            "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " +
                            "<Name>Get outdated file or directory</Name> " + "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.getOutdatedStatus" +
                            "</RepositoryVersionCommandKey> " + "<Command>cvs -n update</Command> " + "<Description>Get the outdated files</Description> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Build Directories</Name> " + "<Switch>-d</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Process directories locally</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.locally" + "</OptionKey> " + "<Switch>-l</Switch> " + "<Required>false</Required> " +
                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " + "<OptionKey>"
                            + "com.blaze.repository.version.option.branch" + "</OptionKey> " + "<Switch>-r</Switch> " + "<ValueRequired>true</ValueRequired> " +
                            "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " +
                            "<Name>Getting file by version</Name> " + "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.getEntryByVersion" + "</RepositoryVersionCommandKey> " +
                            "<Command>cvs update</Command> " + "<Description>Get a file by version</Description> " + "<FileRequired>true</FileRequired> " +
                            "<RepositoryVersionCommandOption> " + "<Name>Build Directories</Name> " + "<Switch>-d</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " +
                            "<Name>Check out file to standard output</Name> " + "<Switch>-p</Switch> " + "<ValueRequired>false</ValueRequired> " +
                            "<Mandatory>true</Mandatory> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.version" + "</OptionKey> " + "<Switch>-r</Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "<SwitchValueSeparator>3</SwitchValueSeparator> " + "<Required>true</Required> " +

                            "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " + "<Name>Commit</Name> " +
                            "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.commit" + "</RepositoryVersionCommandKey> " + "<Command>cvs commit</Command> " +
                            "<Description>Check files into the CM system</Description> " + "<RepositoryVersionCommandOption> " +
                            "<Name>Force the file to be committed</Name> " + "<Switch>-f</Switch> " + "<ValueRequired>false</ValueRequired> " + "<Required>true</Required> " +

                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Message</Name> " + "<OptionKey>" +
                            "com.blaze.repository.version.option.message" + "</OptionKey> " + "<Switch>-m</Switch> " + "<ValueRequired>true</ValueRequired> " +

                            "<ValueQuoteRequired>true</ValueQuoteRequired> " + "<SwitchValueSeparator>3</SwitchValueSeparator> " + "<Required>true</Required> " +

                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Version</Name> " + "<OptionKey>"
                            + "com.blaze.repository.version.option.branch" + "</OptionKey> " + "<Switch>-r</Switch> " + "<ValueRequired>true</ValueRequired> " +
                            "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "</RepositoryVersionCommand> " + "<RepositoryVersionCommand> " +
                            "<Name>Create</Name> " + "<RepositoryVersionCommandKey>" + "com.blaze.repository.version.command.create" + "</RepositoryVersionCommandKey> " +
                            "<Command>cvs import</Command> " + "<Description>Create a new module</Description> " + "<FileRequired>false</FileRequired> " +
                            "<GoSelectedDirectory>true</GoSelectedDirectory> " + "<RepositoryVersionCommandOption> " + "<Name>Message</Name> " +
                            "<OptionKey>" + "com.blaze.repository.version.option.message" + "</OptionKey> " + "<Switch>-m</Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "<ValueQuoteRequired>true</ValueQuoteRequired> " +
                            "<SwitchValueSeparator>3</SwitchValueSeparator> " + "<Required>true</Required> " +

                            "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " + "<Name>Branch</Name> " + "<OptionKey>" +
                            "com.blaze.repository.version.option.branch" + "</OptionKey> " + "<Switch>-b</Switch> " + "<ValueRequired>true</ValueRequired> " +

                            "<ValueQuoteRequired>true</ValueQuoteRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " +
                            "<Name>Module name</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.module" + "</OptionKey> " + "<Switch></Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "<Required>true</Required> " + "</RepositoryVersionCommandOption> " + "<RepositoryVersionCommandOption> " +
                            "<Name>Vendor tag</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.vendor" + "</OptionKey> " + "<Switch></Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption>" + "<RepositoryVersionCommandOption> " +

                            "<Name>Release tag</Name> " + "<OptionKey>" + "com.blaze.repository.version.option.release" + "</OptionKey> " + "<Switch></Switch> " +
                            "<ValueRequired>true</ValueRequired> " + "<Required>false</Required> " + "</RepositoryVersionCommandOption>" + "<ProcessAdvisorProject> false</ProcessAdvisorProject>\t" +
                            "</RepositoryVersionCommand> "
                            + "</RepositoryCmVersionManagerConfig>";

            // The loader comes from a static accessor rather than being created here. Its load
            // method turns the XML text into a configuration object.
            NdRepositoryCMVersionManagerConfigLoader versionManagerConfigLoader =
                    NdRepositoryCMVersionManagerConfigLoader.getDefaultCMVersionManagerConfigLoader();
            try {
                // load takes the XML as a StringBuffer. Its checked NdRepositoryConfigException is
                // rewrapped as a runtime exception, which is the only exception type this method
                // declares.
                configObj = versionManagerConfigLoader.load( new StringBuffer( defaultConfigXML ) );
            } catch ( NdRepositoryConfigException e ) {
                throw new NdRepositoryRuntimeException( e );
            }

            // A null result from the loader ends the method early with null. In that case the
            // parser-class override below is not applied.
            Object repositoryVersionCommand = configObj;
            if ( repositoryVersionCommand == null ) {
                return null;
            }
            // Reuses className for the parser class name, because the manager class name is no
            // longer needed past this point. If the property is absent, the parser factory from
            // the XML is kept.
            className = ( String ) repositoryProperties.get( VERSION_RESULT_PARSER );
            if ( className != null ) {
                // The cast on the next line assumes the loader produced an instance of this class;
                // if it produced any other type, ClassCastException is thrown there.
                NdRepositoryVersionParserFactory factory =
                        new NdRepositoryVersionParserFactory( className );
                ( ( NdRepositoryCmVersionManagerConfig ) repositoryVersionCommand ).setRepositoryVersionParserFactory( factory );
            }
            return ( NdRepositoryCmVersionManagerConfig ) repositoryVersionCommand;
        } else {
            // The error message is built from the format key and the unmatched class name. The
            // exception is unchecked, so callers see it even though the signature declares only
            // NdRepositoryRuntimeException.
            throw new NdRepositoryConfigRuntimeException( NdStrings.format( "CouldNotFindDefaultConfigurationFor",
                                                                            className ) );

        }


    }

    public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory() {
        return repositoryVersionManagerFactory;
    }

    public void setRepositoryVersionManagerFactory( NdRepositoryVersionManagerFactory factory ) {
        repositoryVersionManagerFactory = factory;
    }

    /**
     * Throws NullPointerException if no command array has been set, and
     * ArrayIndexOutOfBoundsException for an index below 0 or at or beyond its length.
     */
    public NdRepositoryVersionCommand getRepositoryVersionCommand( int index ) {
        return repositoryVersionCommands[ index ];
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getCmConnectionType() {
        return cmConnectionType;
    }

    public void setCmConnectionType( String cmConnectionType ) {
        this.cmConnectionType = cmConnectionType;
    }

    public String getCmHost() {
        return cmHost;
    }

    public void setCmHost( String cmHost ) {
        this.cmHost = cmHost;
    }

    public String getCmPort() {
        return cmPort;
    }

    public void setCmPort( String cmPort ) {
        this.cmPort = cmPort;
    }

    public String getCmPath() {
        return cmPath;
    }

    public void setCmPath( String cmPath ) {
        this.cmPath = cmPath;
    }

    public String getCmBranch() {
        return cmBranch;
    }

    public void setCmBranch( String cmBranch ) {
        this.cmBranch = cmBranch;
    }

    public String getCmPassword() {
        return cmPassword;
    }

    public void setCmPassword( String cmPassword ) {
        this.cmPassword = cmPassword;
    }

    public String getRepositoryUser() {
        return repositoryUser;
    }

    public void setRepositoryUser( String repositoryUser ) {
        this.repositoryUser = repositoryUser;
    }

    public String getVersionInfoSerializerClassName() {
        return versionInfoSerializerClassName;
    }

    public void setVersionInfoSerializerClassName( String versionInfoSerializerClassName ) {
        this.versionInfoSerializerClassName = versionInfoSerializerClassName;
    }

    /**
     * Writes into the existing array, so it cannot grow the array: an index at or past its length
     * throws. The command table is not updated, so call setCommandTable again for the new command
     * to be found by key.
     */
    public void setRepositoryVersionCommand( int index, NdRepositoryVersionCommand repositoryVersionCommand ) {
        this.repositoryVersionCommands[ index ] = repositoryVersionCommand;
    }

    public NdRepositoryVersionCommand[] getRepositoryVersionCommand() {
        return repositoryVersionCommands;
    }

    /**
     * Replaces the array reference without copying it, so later changes the caller makes to that
     * array are seen here. The command table still reflects the previous array until
     * setCommandTable is called again.
     */
    public void setRepositoryVersionCommand( NdRepositoryVersionCommand[] repositoryVersionCommands ) {
        this.repositoryVersionCommands = repositoryVersionCommands;
    }

    /**
     * Builds a fresh table on each call. If the array is null or empty, nothing happens: an
     * earlier table is kept, or the table stays null if there was none.
     */
    public void setCommandTable() {
        if ( repositoryVersionCommands != null && repositoryVersionCommands.length > 0 ) {
            commandTable = new Hashtable();
            for ( int i = 0; i < repositoryVersionCommands.length; i++ ) {
                // Every command gets this object as its parent, including those whose key is null
                // or empty and so never enter the table. A null element in the array throws
                // NullPointerException here.
                repositoryVersionCommands[ i ].setParentConfig( this );
                String key = repositoryVersionCommands[ i ].getRepositoryVersionCommandKey();
                // Commands without a key stay reachable by index only. With duplicate keys,
                // Hashtable.put keeps the later one: if commands 0 and 2 both have key "k", the
                // table maps "k" to command 2.
                if ( key != null && key.length() > 0 ) {
                    commandTable.put( key, repositoryVersionCommands[ i ] );
                }
            }
        }
    }

    /**
     * Returns null until setCommandTable has run with a non-empty command array.
     */
    public Hashtable getCommandTable() {
        return commandTable;
    }

    public NdRepositoryVersionParserFactory getRepositoryVersionParserFactory() {
        return repositoryVersionParserFactory;
    }

    public void setRepositoryVersionParserFactory( NdRepositoryVersionParserFactory repositoryVersionParserFactory ) {
        this.repositoryVersionParserFactory = repositoryVersionParserFactory;
    }

    public  boolean getOptionQuoteRequired() {
        return optionQuoteRequired;
    }

    public void setOptionQuoteRequired( boolean optionQuoteRequired ) {
        this.optionQuoteRequired = optionQuoteRequired;
    }

    /**
     * Always reports support; the matching setter ignores its argument, so this answer cannot be
     * changed.
     */
    public boolean isPrivateWorkspaceSupported() {
        return true;
    }

    public void setPrivateWorkspaceSupported( boolean flag ) {
    }

    /**
     * Accepts only an NdFileCVSServerConnection, and null fails the instanceof test as well. Any
     * other value throws a runtime exception and leaves the cached connection unchanged.
     */
    public void setCMConnection( NdRepositoryConnection cmConnection ) {
        if ( cmConnection instanceof NdFileCVSServerConnection ) {
            // Replaces the cached connection, so later getCMConnection calls return this object
            // instead of building one from the cm* fields.
            this.cmConnection = ( NdFileCVSServerConnection ) cmConnection;
        } else {
            throw new NdRepositoryRuntimeException( "Got conflict CM connection types." );
        }
    }

    /**
     * Builds the connection on first use and caches it. Setter calls made after that first build
     * no longer affect the connection unless a new one is passed to setCMConnection.
     */
    public NdRepositoryConnection getCMConnection() {
        if ( cmConnection != null ) {
            return cmConnection;
        } else {
            // Hashtable throws NullPointerException on null values, which is why each optional
            // setting below is checked before it is put into the table.
            Hashtable prop = new Hashtable();


            if ( cmConnectionType != null ) {
                prop.put( CONNECTION_TYPE_TAG, cmConnectionType );
            }
            if ( cmHost != null ) {
                prop.put( CM_HOST_TAG, cmHost );
            }
            if ( cmPort != null ) {
                prop.put( CM_PORT_TAG, cmPort );
            }
            if ( cmPath != null ) {
                prop.put( CM_PATH_TAG, cmPath );
            }
            if ( cmBranch != null ) {
                prop.put( CM_BRANCH_TAG, cmBranch );
            }
            // The user id is always added, with no null check. Its initial value keeps this put
            // from failing unless setRepositoryUser was given null.
            prop.put( "file.repository.user.id", repositoryUser );
            // The password is stored under a file-repository key rather than under
            // CM_PASSWORD_TAG, alongside the user id key above.
            if ( cmPassword != null ) {
                prop.put( "file.repository.user.password", cmPassword );
            }

            // The connection constructor receives the assembled table. The result is cached, so
            // later calls return this same object even if the cm* fields change in the meantime.
            cmConnection = new NdFileCVSServerConnection( prop );

            return cmConnection;
        }
    }


    /**
     * Passes this object and the resource to the shared default config loader. Each of its five
     * checked reflection exceptions is wrapped unchanged as the cause of an
     * NdRepositoryRuntimeException, so callers only need to handle the runtime type.
     */
    public void readResource( NdDynObjObject resource ) {
        try {
            NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource( this, resource );
        } catch ( InvocationTargetException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( IllegalAccessException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( InstantiationException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( IntrospectionException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( ClassNotFoundException e ) {
            throw new NdRepositoryRuntimeException( e );
        }
    }

    /**
     * Asks the shared default config writer to produce a dynamic object from this configuration.
     * The local variable is assigned only on success, because each failure path throws before the
     * return.
     */
    public NdDynObjObject writeResource() {
        NdDynObjObject objectElement = null;
        try {
            // The five catch clauses below wrap each checked reflection exception in an
            // NdRepositoryRuntimeException, matching readResource, so callers handle a single
            // runtime type.
            objectElement = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().writeResource( this );
        } catch ( InvocationTargetException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( IllegalAccessException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( InstantiationException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( IntrospectionException e ) {
            throw new NdRepositoryRuntimeException( e );
        } catch ( ClassNotFoundException e ) {
            throw new NdRepositoryRuntimeException( e );
        }

        return objectElement;
    }

    /**
     * Returns true for every configuration type, including null, so this item is included in any
     * configuration that asks.
     */
    public boolean useInConfig( String confType ) {
        return true;
    }
}
