/*
 * Supplies data sessions, either the context's current one or a newly opened one.
 */
package com.quarilix.data;

public interface NdIDataSessionFactory 
{
	NdIDataSession getCurrentSession();
	NdIDataSession openSession();
}
