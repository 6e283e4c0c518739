/*
 * Connection properties for a file repository whose versioning runs in a private workspace. It
 * extends the versioned file properties and adds the name, location and implementation class of a
 * separate repository, a release tag and a populate flag. The flags are kept as the strings "true"
 * or "false", behind is-prefixed getters that return String. The version manager and
 * private-workspace flag are held in this class's own fields, and the overridden accessors read
 * and write these instead of the parent's.
 */
package com.quarilix.repository.file;

import java.io.File;

public class NdFileRepositoryBVSPrivateWorkspaceProperties extends NdFileRepositoryBVSProperties {

    private String cmRepositoryClass = "com.quarilix.repository.file.NdFileRepository";
    private String privateWorkspaceSupported2;
    private String cmRepositoryName;
    private String cmRepositoryLocation;
    private String releaseTag;
    private String populateRepository;
    private String versionManagerClass2;

    public NdFileRepositoryBVSPrivateWorkspaceProperties() {
        super();

        // Use this class as the bean class:
        setBeanClass(getClass().getName());

        this.populateRepository = "false";

        this.versionManagerClass2 = "com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager";
        // The default is "true", where the parent defaults to "false".
        this.privateWorkspaceSupported2 = "true";
        // Starts as an empty tag rather than null.
        this.releaseTag = "";
    }

    public String getCMRepositoryClass() {
        return this.cmRepositoryClass;
    }

    public void setCMRepositoryClass(final String impl) {
        this.cmRepositoryClass = impl;
    }

    public String getVersionManagerClass() {
        return this.versionManagerClass2;
    }

    public void setVersionManagerClass(final String versionManagerClass) {
        this.versionManagerClass2 = versionManagerClass;
    }

    public String getCMRepositoryLocation() {
        return this.cmRepositoryLocation;
    }

    public void setCMRepositoryLocation(final String location) {
        this.cmRepositoryLocation = location;
    }

    public String getCMRepositoryName() {
        return this.cmRepositoryName;
    }

    public void setCMRepositoryName(final String cmName) {
        this.cmRepositoryName = cmName;
    }

    public String isPopulateRepository() {
        return this.populateRepository;
    }

    public void setPopulateRepository(final String populateRepository) {
        this.populateRepository = populateRepository;
    }

    public String isPrivateWorkspaceSupported() {
        return this.privateWorkspaceSupported2;
    }

    public void setPrivateWorkspaceSupported(final String supported) {
        this.privateWorkspaceSupported2 = supported;
    }

    public String getReleaseTag() {
        return this.releaseTag;
    }

    public void setReleaseTag(final String releaseTag) {
        this.releaseTag = releaseTag;
    }

    @Override
    public boolean allowConnectionsToSubdirectories() {
        // Subdirectory connections are refused here, the same answer the parent gives.
        return false;
    }

    @Override
    public String getRepositoryPropertiesDescription() {
        // Joins location and name with the platform separator, so "/repos" and "ws1" give
        // "/repos/ws1" on Unix before the text is formatted into the message.
        return NdStrings.formatOne("BVSPrivateWorkspaceFileRepositoryDescription",
                this.getRepositoryLocation()+File.separator+this.getRepositoryName());
    }
}
