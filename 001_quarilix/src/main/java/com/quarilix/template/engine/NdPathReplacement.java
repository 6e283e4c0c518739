package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

/** 
 * Specifies a path replacement from a source path to a destination path.
 */
public class NdPathReplacement {
    /**
     * Each constructor sets only one of sourceInstantiationLocation and sourceInstantiation; the
     * other stays null, so callers must test which source is present.
     */
    private String destinationPath;
    private NdLocation sourceInstantiationLocation;
    private NdInstantiation sourceInstantiation;
    /**
     * Both paths are stored as given, without checks.
     */
    private String sourcePath;

    /** 
     * Path replacement whose source template is given by the location of
     * its instantiation
     */
    public NdPathReplacement(String destinationPath, NdLocation sourceInstantiationLocation, String sourcePath) {
        // sourceInstantiation stays null on this path.
        this.destinationPath = destinationPath;
        this.sourceInstantiationLocation = sourceInstantiationLocation;
        this.sourcePath = sourcePath;
    }

    /** 
     * Path replacement whose source template is given by an instantiation
     */
    public NdPathReplacement(String destinationPath, NdInstantiation sourceInstantiation, String sourcePath) {
        // sourceInstantiationLocation stays null on this path.
        this.destinationPath = destinationPath;
        this.sourceInstantiation = sourceInstantiation;
        this.sourcePath = sourcePath;
    }

    /** 
     * Get the destination path of this path replacement
     * 
     * @return String
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /** 
     * Get the source path of this path replacement
     * 
     * @return String
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /** 
     * Get the template location for the source instantiation
     * 
     * @return NdLocation
     */
    public NdLocation getSourceInstantiationLocation() {
        return sourceInstantiationLocation;
    }

    /** 
     * Get the source instantiation
     *
     * @return NdInstantiation
     */
    public NdInstantiation getSourceInstantiation() {
        return sourceInstantiation;
    }

}
