/*
 * Holds the two strings for an initial state kept in a file: the file name and a picker class
 * name. Each is set and read through a plain getter and setter, with a no-argument constructor in
 * the JavaBeans pattern.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepInitialStateFileCnx.
 */
public class NdRepInitialStateFileCnx implements Serializable
{
    /**
     * Both fields stay null until set, and nothing here checks that the file exists or that the
     * class name resolves.
     */
    private String initialStateFileName;
    private String initialStateFilePickerClass;

    /**
     * Constructor for class NdRepInitialStateFileCnx.
     */
    public NdRepInitialStateFileCnx()
    {
        super();
    }

    /**
     * Method getInitialStateFileName.
     *
     * @return
     */
    public String getInitialStateFileName()
    {
        return initialStateFileName;
    }

    /**
     * Method setInitialStateFileName.
     *
     * @param initialStateFileName
     */
    public void setInitialStateFileName(String initialStateFileName)
    {
        this.initialStateFileName = initialStateFileName;
    }

    /**
     * Method getInitialStateFilePickerClass.
     *
     * @return
     */
    public String getInitialStateFilePickerClass()
    {
        return initialStateFilePickerClass;
    }

    /**
     * Method setInitialStateFilePickerClass.
     *
     * @param initialStateFilePickerClass
     */
    public void setInitialStateFilePickerClass(
            String initialStateFilePickerClass)
    {
        this.initialStateFilePickerClass = initialStateFilePickerClass;
    }
}
