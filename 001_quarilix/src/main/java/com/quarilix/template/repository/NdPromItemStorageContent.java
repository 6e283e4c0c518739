/*
 * Marks an item's content in storage format; it declares no methods.
 */
package com.quarilix.template.repository;

public interface NdPromItemStorageContent {

}
