/*
 * Creates the SCM command execution object by loading one fixed implementation class by name and
 * calling its no-argument constructor. The private constructor leaves the static method as the
 * only way in.
 */
package com.quarilix.repository.config;

import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Creates the concrete implementation of the NdScmCommandExecution interface.
 */

public class NdRepositoryScmCommandExecutionFactory extends NdRepositoryConfigFactoryBase {


    private static final String COMMAND_EXECUTION_CLASS_NAME = "com.quarilix.repository.file.NdFileCmdVersionCommandExecutionImpl";

    private NdRepositoryScmCommandExecutionFactory () {
        super();
    }
    /**
     * Instantiates the NdScmCommandExecution implementation by reflection.
     *
     * @return a new NdScmCommandExecution instance
     */
    public static NdScmCommandExecution createScmCommandExecution(){
        String className = COMMAND_EXECUTION_CLASS_NAME;
        try {
            // Any Exception thrown while loading, constructing or casting is wrapped in
            // NdWrappedRuntimeException with the class name in its message. Errors such as
            // NoClassDefFoundError are not Exceptions, so they pass through unwrapped.
            return (NdScmCommandExecution)Class.forName(className).newInstance();
        } catch(Exception  e) {
            throw new NdWrappedRuntimeException(NdStrings.getFormattedString("UnableToCreateCmdExecution", className), e);
        }
    }
}
