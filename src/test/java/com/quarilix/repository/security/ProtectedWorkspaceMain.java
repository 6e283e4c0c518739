package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.nio.file.Files;

/**
 * Run by NdProtectedWorkspaceTest in its own JVM, since opening a protected workspace installs a
 * security manager for the whole JVM. Arguments: repository folder [tamper]. Creates a file repository whose signed security config names the default
 * authentication service and content converter (key "s3cret"), stores a protected item, prints
 * what lies on disk and what a second workspace reads (after changing the key in the stored
 * config when "tamper" is given).
 */
public class ProtectedWorkspaceMain {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(folder.getPath());
        connection.setRepositoryName("rules");
        connection.setUser("ann");
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config("s3cret"));

        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem("discount", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("10 percent"),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "ann") });
        item.setProtected(true);
        workspace.closeConnection();
        System.out.println("on disk: " + new String(Files.readAllBytes(new File(folder, "discount").toPath())).trim());

        if (args.length > 1 && args[1].equals("tamper")) {
            // another key in the stored security config: its signature no longer matches
            File stored = new File(folder, "com_quarilix_repository_config.cfg");
            Files.write(stored.toPath(), new String(Files.readAllBytes(stored.toPath())).replace("s3cret", "guess").getBytes());
        }
        workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(0);
        System.out.println("read: " + ((NdRepositoryItem) workspace.lookupRepositoryEntry("discount")).getContent().getData());
        workspace.closeConnection();
    }

    static NdRepositoryConfig config(String key) throws Exception {
        NdSecurityConfig security = new NdSecurityConfig();
        security.setAuthenticationServiceFactory(new NdAuthenticationServiceFactory(
            NdDefaultAuthenticationService.class.getName(), new Object[] { key }));
        security.setEncryptedContentConverterFactory(new NdEncryptedContentConverterFactory(
            NdDefaultEncryptedContentConverter.class.getName()));
        NdDefaultAuthenticationServiceConnection service = new NdDefaultAuthenticationServiceConnection();
        service.setPrivilegedIdentityToken(new String[] { "ann" });
        security.setAuthenticationServiceConnection(service);
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setSecurityConfig(security);
        NdConfigSigner.sign(config);
        return config;
    }
}
