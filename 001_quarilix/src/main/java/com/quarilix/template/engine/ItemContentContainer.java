package com.quarilix.template.engine;

/**
 * A content container that holds the whole content of a repository item. Callers that meet one
 * stand for the item itself rather than for an entity inside it.
 */
public class ItemContentContainer extends NdContentContainer {
}
