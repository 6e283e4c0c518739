package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Vector;

/**
 * Error encountered loading a project.
 **/
public abstract class NdRomProjectLoadingException extends NdRomException implements NdCompoundException {

 private String projectName;
 private Vector invalidLocations;
 private Vector exceptions;

 /**
  * Both Vectors are kept by reference, so later changes by the caller show through the getters.
  * Both must be non-null, or the getters throw.
  */
 public NdRomProjectLoadingException( String projectName, Vector errorLocations, Vector errorExceptions ){
  this.projectName = projectName;
  this.invalidLocations = errorLocations;
  this.exceptions = errorExceptions;
 }

 /**
  * Returns exceptions associated with issues loading this project.
  */
 public Exception[] getExceptions(){
  // Builds a new array on each call. Changing the returned array does not affect the stored
  // Vector.
  Exception[] ex = new Exception[this.exceptions.size()];
  this.exceptions.copyInto( ex );
  return( ex );
 }

 /**
  * This returns a list of locations that had invalid entries that could not
  * be accessed at the time of the load.
  */
 public NdLocation[] getInvalidLocations(){
  NdLocation[] locs = new NdLocation[this.invalidLocations.size()];
  this.invalidLocations.copyInto( locs );
  return( locs );
 }

 /**
  * Joins the locations with ", " using each NdLocation's string form. Returns an empty string when
  * there are none.
  */
 protected String getInvalidLocationsMessage(){
  final StringBuffer buff = new StringBuffer();
  for( int i = 0; i < this.invalidLocations.size(); i++ ){
   final NdLocation loc = (NdLocation) this.invalidLocations.elementAt( i );
   if( i > 0 ){
    buff.append( ", " );
   }
   buff.append( loc );
  }
  return( buff.toString() );
 }

 /**
  * Returns the name of the project that cannot be loaded
  */
 public String getProjectName(){
  return( this.projectName );
 }

 /**
  * Returns the full message of this exception.
  */
 public String getFullMessage(){
  // The text is assembled by NdWrappedExceptionSupport from this compound exception.
  return( NdWrappedExceptionSupport.getFullMessage( this ) );
 }
}
