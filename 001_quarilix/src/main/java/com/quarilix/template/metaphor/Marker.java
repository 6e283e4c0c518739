package com.quarilix.template.metaphor;

/**
 * Tag interface; declares no members.
 */
public interface Marker
{
}
