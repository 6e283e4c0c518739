/*
 * Opens a file workspace as the user given on the command line, creating it with a signed security
 * config on the first run, then applies each action argument in turn to the item "discount". Each
 * action looks the item up again, so an item created by a write is seen by the next action. Each
 * action's exception is caught and printed, so later actions still run. The connection is closed
 * only after the last action, and an exception outside the loop ends the process.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;

/**
 * Run by NdProtectedWorkspaceTest in its own JVM, since opening a protected workspace installs a
 * security manager for the whole JVM. Arguments: repository folder, user, actions. The first run
 * creates a file repository whose signed security config names the stand-in authentication
 * service and content converter and makes carol privileged. Actions: write=TEXT (creates the
 * protected item "discount" or sets its content), read, unprotect; each prints its result or
 * "refused: " and the exception.
 */
public class ProtectedWorkspaceMain {

    public static void main(String[] args) throws Exception {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(args[0]);
        connection.setRepositoryName("rules");
        connection.setUser(args[1]);
        // Whether the config file exists decides whether this is the first run; only then is the
        // workspace created with the signed config from config().
        if (!new File(args[0], "com_quarilix_repository_config.cfg").exists()) {
            connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config());
        }
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        // Actions start at index 2, after the folder and the user.
        for (int i = 2; i < args.length; i++) {
            try {
                NdWorkspaceItem item = (NdWorkspaceItem) workspace.lookupRepositoryEntry("discount");
                // A write creates the item only when the lookup found none; substring(6) drops
                // "write=", so "write=5 percent" stores "5 percent". The content is added before
                // setProtected(true), so a refused protect leaves it stored unprotected.
                if (args[i].startsWith("write=") && item == null) {
                    item = workspace.createWorkspaceItem("discount", false);
                    workspace.addRepositoryItem(item, new NdRepositoryItemContent(args[i].substring(6)),
                        new NdRepositoryEntryAttribute[0]);
                    item.setProtected(true);
                } else if (args[i].startsWith("write=")) {
                    item.setContent(new NdRepositoryItemContent(args[i].substring(6)));
                } else if (args[i].equals("read")) {
                    System.out.println("read: " + item.getContent().getData());
                } else {
                    item.setProtected(false);
                }
                // Printed only when the action did not throw.
                System.out.println("done: " + args[i]);
            } catch (Exception e) {
                System.out.println("refused: " + args[i] + " " + e);
            }
        }
        workspace.closeConnection();
    }

    /**
     * Chooses the authentication service and the encrypted content converter by class name, and
     * makes "carol" the only privileged identity token, for a file repository named "rules".
     * Signing comes last, after every field is set; the test shows that a later edit to the saved
     * config is refused.
     */
    static NdRepositoryConfig config() throws Exception {
        NdSecurityConfig security = new NdSecurityConfig();
        security.setAuthenticationServiceFactory(new NdAuthenticationServiceFactory(
            NdDefaultAuthenticationService.class.getName()));
        security.setEncryptedContentConverterFactory(new NdEncryptedContentConverterFactory(
            NdDefaultEncryptedContentConverter.class.getName()));
        NdDefaultAuthenticationServiceConnection service = new NdDefaultAuthenticationServiceConnection();
        service.setPrivilegedIdentityToken(new String[] { "carol" });
        security.setAuthenticationServiceConnection(service);
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setSecurityConfig(security);
        NdConfigSigner.sign(config);
        return config;
    }
}
