/*
 * The in-memory object form of an item's content, linked back to its item.
 */
package com.quarilix.template.repository;

public interface NdPromItemContent {

	public NdPromItem getItem();	

}
