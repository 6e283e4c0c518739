package com.quarilix.template.repository;

/**
 * A ROM item that represents a project.
 **/
public interface NdRomProject extends NdRomItem {}
