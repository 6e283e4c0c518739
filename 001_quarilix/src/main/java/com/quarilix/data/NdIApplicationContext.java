/*
 * Loads a bean configuration from a file, then returns beans by id; initialize comes first.
 */
package com.quarilix.data;

public interface NdIApplicationContext 
{
    public void initialize(String file);
    public Object getBean(String id);
}
