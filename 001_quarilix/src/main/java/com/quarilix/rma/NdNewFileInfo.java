/*
 * Public-field holder for a new file's folder and name, with flags and messages for taken or
 * invalid names.
 */
package com.quarilix.rma;

public class NdNewFileInfo
{
public String folderPath = null;

public String fileName = null;

public boolean nameAlreadyTaken = false;

public String nameAlreadyTakenMessage = null;
  
public boolean redirectToInstanceFrames = false;

public boolean isNameInvalid = false;
  
public String invalidNameErrorMessage = null;

}
