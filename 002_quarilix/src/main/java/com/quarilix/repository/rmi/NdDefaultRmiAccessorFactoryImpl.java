/*
 * Turns either a server configuration object or a command-line argument array into an RMI
 * repository accessor. Both entry points first gather settings. Log, locking, concurrency, timeout
 * and connection choices go into fields, while log class names, the password and a state dumper go
 * into a Hashtable that is then handed to createAccessor. When buildServerProperties has installed
 * a state picker, createAccessor restores a saved accessor from it instead of building a new one,
 * so settings held only in fields have no effect on that path. The fields persist across calls on
 * one factory instance, so a later call starts from whatever an earlier call left.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;
import com.quarilix.repository.base.NdRepositoryServerStatePicker;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryAccessorFactory;
import com.quarilix.repository.server.config.NdBaseRepositoryConnection;
import com.quarilix.repository.server.config.NdRepConnectionCnx;
import com.quarilix.repository.server.config.NdRepInitialStateDatabaseCnx;
import com.quarilix.repository.server.config.NdRepInitialStateFileCnx;
import com.quarilix.repository.server.config.NdRepServerFileLogCnx;
import com.quarilix.repository.server.config.NdRepServerStateDatabaseCnx;
import com.quarilix.repository.server.config.NdRepServerStateFileCnx;
import com.quarilix.repository.server.config.NdRepServerWindowLogCnx;
import com.quarilix.repository.server.config.NdRepositoryServerConfig;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Implements the NdRepositoryAccessorFactory interface for the RMI
 * implementation of the repository.
 *
 * @see NdRepositoryAccessorFactory
 */
public class NdDefaultRmiAccessorFactoryImpl implements NdRepositoryAccessorFactory,
        NdRmiAccessorFactory {
    /**
     * Keys of the property Hashtable given to the accessor; this one and the next hold the window
     * log class name and description taken from "-logWinClass"/"-logWinDesc" or from the window
     * log connection config.
     */
    public final static String RMI_SERVER_WIN_LOG_CLASS = "RMI.server.winlog.class";

    public final static String RMI_SERVER_WIN_LOG_DESP = "RMI.server.winlog.desp";

    public final static String RMI_SERVER_FILE_LOG_CLASS = "RMI.server.filelog.class";

    public final static String RMI_SERVER_FILE_LOG_NAME = "RMI.server.filelog.name";

    /**
     * Unlike the other keys, the value stored under this one is an NdRepositoryServerStateDumper
     * object rather than a String.
     */
    public final static String RMI_SERVER_STATE_DUMPER = "RMI.serverstate.dumper";

    /**
     * Stored only when non-empty; createAccessor also applies it to a restored accessor.
     */
    public final static String RMI_SERVER_PASSWORD = "RMI.server.password";

    /**
     * Set by "-windowLog"/"-fileLog" or from the config, and passed straight to the accessor
     * constructor.
     */
    private boolean useWindowLog = false;

    private boolean useFileLog = false;

    /**
     * Set only from the configuration; the argument parser has no flag for these, so on the
     * argument path they keep their prior values.
     */
    private boolean useServerStateFile = false;

    private boolean useServerStateDatabase = false;

    /**
     * Replaced by the config value or by "-timeout"; a configured 0 falls back to this same
     * default.
     */
    private int timeout = NdRmiRepositoryServer.DEFAULT_TIMEOUT;

    // 0 = session, 1 = persistent
    private int lockingMode = 0;

    // 0 = pessimistic, 1 = optimistic
    private int concurrencyModel = 0;

    /**
     * This array and the two at the end of the field list come straight from the configuration
     * into a newly built accessor; on the argument path they stay null unless an earlier
     * configuration call set them.
     */
    private NdRepConnectionCnx connectionCnxs[];

    private boolean unusedFlag = false;

    /**
     * Remembered so createAccessor can warn about arguments that a restored state ignores.
     */
    private String rmiArgs[] = null;

    /**
     * Non-null once the configuration asks for an initial state file or database; it switches
     * createAccessor to the restore path.
     */
    NdRepositoryServerStatePicker statePicker = null;

    NdRepositoryConfig repositoryConfigs[] = null;

    NdBaseRepositoryConnection repositoryConnections[] = null;

    /**
     * Returns a new instance of the NdRepositoryAccessor.
     */
    @Override
    public NdRepositoryAccessor newAccessorInstance(NdRepositoryServerConfig cfg) throws NdRepositoryException {
        // Must run before createAccessor, because it fills the fields and statePicker that
        // createAccessor reads.
        Hashtable props = buildServerProperties(cfg);
        return createAccessor(props);
    }

    /**
     * Returns a new instance of the NdRepositoryAccessor where the RMI
     * specific settings are specified via the arguments.
     */
    @Override
    public NdRepositoryAccessor newRmiAccessorInstance(String[] args) throws NdRepositoryException {

        // Stored before parsing so the restore path in createAccessor can list the arguments it
        // ignores.
        this.rmiArgs = args;
        Hashtable props = parseRmiArgs(args);
        return createAccessor(props);
    }

    /**
     * Either restores a saved accessor or builds a new one from the fields and props; either way
     * the result is an NdRmiRepositoryAccessorImpl.
     */
    private NdRepositoryAccessor createAccessor(Hashtable props) throws NdRepositoryException {

        NdRmiRepositoryAccessorImpl acc = null;

        if (statePicker != null) {
            // The picker's result is cast directly, so the saved state must be an
            // NdRmiRepositoryAccessorImpl.
            acc = (NdRmiRepositoryAccessorImpl) statePicker.getRepositoryServerState();

            // The restored accessor has its timeout thread and loggers started here before it is
            // returned.
            acc.startTimeoutThread();
            acc.openLoggers();

            // Of the props table, only the password is applied to a restored accessor; log class
            // names and the dumper are not used on this path.
            String password = (String) props.get(RMI_SERVER_PASSWORD);
            if (password != null && password.length() > 0) {
                acc.setServerPassword(password);
            }

            // Warn about arguments that have no effect on a restored state.
            if (rmiArgs != null && rmiArgs.length > 0) {
                warnUnknownArgs(rmiArgs);
            }

        } else {
            try {
                // Field values set by buildServerProperties or parseRmiArgs shape the new
                // accessor; a RemoteException from the constructor is rethrown as
                // NdRepositoryException carrying only its message.
                acc = new NdRmiRepositoryAccessorImpl(concurrencyModel, lockingMode, useWindowLog, useFileLog,
                        useServerStateFile, useServerStateDatabase, timeout, props, connectionCnxs, repositoryConnections,
                        repositoryConfigs, null);
            } catch (RemoteException exc) {
                throw new NdRepositoryException(exc.getMessage());
            }
        }

        return acc;
    }

    /**
     * Flag options set fields, while options that take a value consume the next element via i++
     * and store it under a key; matching ignores case. Example: {"-fileLog", "-logFileName",
     * "srv.log", "-timeout", "30"} gives useFileLog true, a table mapping only
     * RMI.server.filelog.name to "srv.log", and timeout 30.
     */
    private Hashtable parseRmiArgs(String args[]) throws NdRepositoryException {
        Hashtable table = new Hashtable();

        // A null or empty array is refused outright rather than yielding default settings.
        if ((args == null) || (args.length <= 0)) {
            throw new NdRepositoryException(NdStrings.get("NoServerConfigArgsFound"));
        }

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-windowLog")) {
                useWindowLog = true;
            } else if (args[i].equalsIgnoreCase("-fileLog")) {
                useFileLog = true;
            } else if (args[i].equalsIgnoreCase("-logWinClass")) {
                i++;
                table.put(RMI_SERVER_WIN_LOG_CLASS, args[i]);
            } else if (args[i].equalsIgnoreCase("-logWinDesc")) {
                i++;
                table.put(RMI_SERVER_WIN_LOG_DESP, args[i]);
            } else if (args[i].equalsIgnoreCase("-logFileClass")) {
                i++;
                table.put(RMI_SERVER_FILE_LOG_CLASS, args[i]);
            } else if (args[i].equalsIgnoreCase("-logFileName")) {
                i++;
                table.put(RMI_SERVER_FILE_LOG_NAME, args[i]);
            } else if (args[i].equalsIgnoreCase("-password")) {
                i++;
                table.put(RMI_SERVER_PASSWORD, args[i]);
            } else if (args[i].equalsIgnoreCase("-timeout")) {
                // A value that Integer.parseInt rejects leaves timeout unchanged, but the value is
                // still consumed.
                try {
                    i++;
                    int val = Integer.parseInt(args[i]);
                    this.timeout = val;
                } catch (Exception exc) {
                }
                ;
            } else {
                // Any other token, including a value without its option, stops parsing and reports
                // that text.
                throw new NdRepositoryException(NdStrings.format("UnknownArg", args[i]));
            }
        }

        return table;
    }

    /**
     * Reads the configuration in a fixed order, and later sections can override earlier ones. An
     * initial-state database picker replaces a file picker, and a server-state database dumper
     * replaces a file dumper under the same key. A null cfg returns an empty table and leaves
     * every field as it was.
     */
    private Hashtable buildServerProperties(NdRepositoryServerConfig cfg) throws NdRepositoryException {
        Hashtable props = new Hashtable();
        String attribute;

        if (cfg != null) {
            attribute = cfg.getLockingMode();
            if (attribute != null) {
                // Accepts the word or its digit, so "Session" gives 0; any other value, such as
                // "2", keeps the current lockingMode.
                if (attribute.equalsIgnoreCase("session") || attribute.equals("0")) {
                    this.lockingMode = 0;
                } else if (attribute.equalsIgnoreCase("persistent") || attribute.equals("1")) {
                    this.lockingMode = 1;
                }
            }

            // Same scheme as the locking mode: the digit or the accepted word sets the model, and
            // anything else leaves it unchanged.
            attribute = cfg.getConcurrencyModel();
            if (attribute != null) {
                if (attribute.equalsIgnoreCase("pessmistic") || attribute.equals("0")) {
                    this.concurrencyModel = 0;
                } else if (attribute.equalsIgnoreCase("optimistic") || attribute.equals("1")) {
                    this.concurrencyModel = 1;
                }
            }

            // The flag is stored even when no window log connection exists, so the log can be
            // enabled with no class or description in props.
            this.useWindowLog = cfg.getWindowLog();
            if (useWindowLog) {
                // If the serverWindowLogCnx is used but is
                // invalid, it is ignored instead of reporting
                // an error.
                NdRepServerWindowLogCnx winCnx = cfg.getServerWindowLogCnx();
                if (winCnx != null) {
                    attribute = winCnx.getLogWindowDescription();
                    if (attribute != null) {
                        props.put(RMI_SERVER_WIN_LOG_DESP, attribute);
                    }
                    attribute = winCnx.getWindowLogClass();
                    if (attribute != null) {
                        props.put(RMI_SERVER_WIN_LOG_CLASS, attribute);
                    }
                }
            }
            this.useFileLog = cfg.getFileLog();
            if (useFileLog) {
                // If the serverFileLogCnx is used but is invalid, it is
                // ignored instead of reporting an error.
                NdRepServerFileLogCnx fileCnx = cfg.getServerFileLogCnx();
                if (fileCnx != null) {
                    attribute = fileCnx.getLogFileName();
                    if (attribute != null) {
                        props.put(RMI_SERVER_FILE_LOG_NAME, attribute);
                    }
                    attribute = fileCnx.getFileLogClass();
                    if (attribute != null) {
                        props.put(RMI_SERVER_FILE_LOG_CLASS, attribute);
                    }
                }
            }
            // An empty password is treated the same as none.
            attribute = cfg.getPassword();
            if (attribute != null && attribute.length() > 0) {
                props.put(RMI_SERVER_PASSWORD, attribute);
            }

            // Setting statePicker here is what makes createAccessor restore rather than build; a
            // null picker class selects the gzip file picker.
            if (cfg.getInitialStateFile()) {
                NdRepInitialStateFileCnx fileCnx = cfg.getInitialStateFileCnx();
                if (fileCnx != null) {
                    attribute = fileCnx.getInitialStateFilePickerClass();
                    Hashtable info = new Hashtable();
                    // The file name travels under the repository-name key that the file picker and
                    // dumper constructors read.
                    info.put("com.quarilix.repository.base.repositoryname", fileCnx.getInitialStateFileName());
                    statePicker = createStatePicker(attribute, info);
                }
            }
            // Runs after the file block, so when both are enabled this picker wins.
            if (cfg.getInitialStateDatabase()) {
                NdRepInitialStateDatabaseCnx dbCnx = cfg.getInitialStateDatabaseCnx();
                if (dbCnx != null) {
                    Hashtable info = new Hashtable();
                    attribute = dbCnx.getInitialStateDBPickerClass();
                    info.put("JDBC.driver", dbCnx.getInitialStateDatabaseDriver());
                    info.put("JDBC.database.url", dbCnx.getInitialStateDatabaseUrl());
                    info.put("JDBC.username", dbCnx.getInitialStateDatabaseUser());
                    info.put("JDBC.password", dbCnx.getInitialStateDatabasePassword());
                    info.put("JDBC.repository.table", dbCnx.getInitialStateDatabaseTable());
                    statePicker = createStatePicker(attribute, info);
                }
            }

            // The dumper reaches the accessor through props rather than through a field.
            this.useServerStateFile = cfg.getServerStateFile();
            if (useServerStateFile) {
                NdRepServerStateFileCnx fileCnx = cfg.getServerStateFileCnx();
                if (fileCnx != null) {
                    attribute = fileCnx.getServerStateFileDumperClass();
                    Hashtable info = new Hashtable();
                    info.put("com.quarilix.repository.base.repositoryname", fileCnx.getServerStateFileName());
                    NdRepositoryServerStateDumper dumper = createStateDumper(attribute, info);
                    if (dumper != null) {
                        props.put(RMI_SERVER_STATE_DUMPER, dumper);
                    }
                }
            }
            // Uses the same RMI_SERVER_STATE_DUMPER key, so when both are enabled this dumper
            // replaces the file one.
            useServerStateDatabase = cfg.getServerStateDatabase();
            if (useServerStateDatabase) {
                NdRepServerStateDatabaseCnx dbCnx = cfg.getServerStateDatabaseCnx();
                if (dbCnx != null) {
                    attribute = dbCnx.getServerStateDBDumperClass();
                    Hashtable info = new Hashtable();
                    info.put("JDBC.driver", dbCnx.getServerStateDatabaseDriver());
                    info.put("JDBC.database.url", dbCnx.getServerStateDatabaseUrl());
                    info.put("JDBC.username", dbCnx.getServerStateDatabaseUser());
                    info.put("JDBC.password", dbCnx.getServerStateDatabasePassword());
                    info.put("JDBC.repository.table", dbCnx.getServerStateDatabaseTable());
                    NdRepositoryServerStateDumper dumper = createStateDumper(attribute, info);
                    if (dumper != null) {
                        props.put(RMI_SERVER_STATE_DUMPER, dumper);
                    }
                }
            }

            // A configured 0 means unset: 0 becomes DEFAULT_TIMEOUT, while 45 is kept as 45.
            this.timeout = cfg.getServerTimeout();
            if (timeout == 0) {
                timeout = NdRmiRepositoryServer.DEFAULT_TIMEOUT;
            }

            connectionCnxs = cfg.getConnectionCnx();

            repositoryConfigs = cfg.getRepositoryConfig();

            repositoryConnections = cfg.getRepositoryConnection();
        }
        return props;
    }

    /**
     * Builds the named dumper class by reflection, passing props to the constructor picked by
     * findHashtableConstructor; a null name yields the file dumper. A missing class, a missing
     * constructor and any instantiation failure are each reported as NdRepositoryException.
     */
    private NdRepositoryServerStateDumper createStateDumper(String dumperClassName, Hashtable props)
            throws NdRepositoryException {

        Class dumperClass = null;
        Constructor con = null;

        // If no dumperClass has been defined then the default
        // state dumper, the NdFileServerStateDumperImpl, is
        // used.
        if (dumperClassName == null) {
            NdRepositoryServerStateDumper dumper = new NdFileServerStateDumperImpl(props);
            return dumper;
        }

        try {
            dumperClass = Class.forName(dumperClassName);
        } catch (ClassNotFoundException exc) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindClass", dumperClassName), exc);
        }
        if (dumperClass == null) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindClass", dumperClassName));
        }
        con = findHashtableConstructor(dumperClass);
        if (con == null) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindConstructor", dumperClass));
        } else {
            try {
                // The props table is passed as the only constructor argument; any exception from
                // the constructor, including an argument-type mismatch, is wrapped.
                NdRepositoryServerStateDumper dumper = (NdRepositoryServerStateDumper) con
                        .newInstance(new Object[] { props });
                return dumper;
            } catch (Exception exc) {
                throw new NdRepositoryException(exc);
            }
        }
    }

    /**
     * Mirrors createStateDumper for pickers, with the file picker as the default; here any
     * exception from Class.forName, not only ClassNotFoundException, is reported as a missing
     * class.
     */
    private NdRepositoryServerStatePicker createStatePicker(String pickerClassName, Hashtable props)
            throws NdRepositoryException {

        Class pickerClass = null;
        Constructor con = null;

        // If no pickerClass has been defined then the default
        // state picker, the NdFileServerStatePickerImpl, is
        // used.
        if (pickerClassName == null) {
            NdRepositoryServerStatePicker picker = new NdFileServerStatePickerImpl(props);
            return picker;
        }

        try {
            pickerClass = Class.forName(pickerClassName);
        } catch (Exception exc) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindClass", pickerClassName), exc);
        } ;
        if (pickerClass == null) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindClass", pickerClassName));
        }
        con = findHashtableConstructor(pickerClass);
        if (con == null) {
            throw new NdRepositoryException(NdStrings.format("CouldNotFindConstructor", pickerClass));
        } else {
            try {
                NdRepositoryServerStatePicker picker = (NdRepositoryServerStatePicker) con
                        .newInstance(new Object[] { props });
                return picker;
            } catch (Exception exc) {
                throw new NdRepositoryException(exc);
            }
        }
    }

    /**
     * Scans the public constructors for the first one with a single parameter that passes
     * NdBaseObject.isAssignableFrom against Hashtable.
     */
    private static Constructor findHashtableConstructor(Class cls) {
        Constructor con = null;
        Class args[] = null;

        Constructor cons[] = cls.getConstructors();
        for (int j = 0; j < cons.length; j++) {
            args = cons[j].getParameterTypes();
            if (args.length == 1) {
                if (NdBaseObject.isAssignableFrom(args[0], Hashtable.class)) {
                    con = cons[j];
                    break;
                }
            }
        }
        // If no constructor takes a Hashtable, the first constructor is tried.
        return con != null ? con : cons[0];
    }

    /**
     * Prints a warning for each dash-prefixed argument except -initialStateFile, -initialStateDB
     * and -password; option values are skipped because they do not start with a dash. For example,
     * {"-fileLog", "-logFileName", "a.log"} prints two warnings.
     */
    private static void warnUnknownArgs(String args[]) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                if ((args[i].equalsIgnoreCase("-initialStateFile")) || (args[i].equalsIgnoreCase("-initialStateDB"))
                        || (args[i].equalsIgnoreCase("-password"))) {
                    // These arguments are ignored and no warning is needed.
                } else {
                    printMessage(NdStrings.format("UnSettingWarning", args[i]));
                }
            }
        }
    }

    /**
     * Warnings go to standard output, not to the server loggers.
     */
    private static void printMessage(String message) {
        System.out.println(message);
    }

}
