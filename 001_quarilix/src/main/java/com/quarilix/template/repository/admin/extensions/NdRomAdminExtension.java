package com.quarilix.template.repository.admin.extensions;

import com.quarilix.template.repository.NdRomException;

/**
 *  An NdRomAdminExtension object is an extension that performs
 *  administration tasks on a ROM.
 *
 *  @see NdRomAdminExtensionContext
 */
public interface NdRomAdminExtension {
    /**
     * Returns the command name to access this extension.
     */
    public abstract String getCommandName();
    /**
     * Returns the extension's localizable command description.
     */
    public abstract String getCommandDescription();
    /**
     * Returns the extension's localizable help text, which indicates
     * extra options and arguments for the command.
     */
    public abstract String getHelpText();
    /**
     * Executes the extension using the provided context.
     */
    public abstract boolean execute(NdRomAdminExtensionContext adminContext,
                                    String[] arguments)
        throws NdRomException;
}
