/*
 * Storage contract for files tied to projects and to responses, with separate backcheck copies of
 * response files for each variable. Callers check whether a file exists, open it with a create
 * flag, ask for its size, list a response's files, and delete single files, all of a response's
 * files, or its whole folder. Two migration calls move files still kept in an older layout.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Vector;

public interface ClientDataSource
{
  public Vector getProjectFiles() throws IOException;

  public ClientFileConnection createTempProjectFile(final ProjectFile file) throws IOException;
  
  public boolean hasBackcheckResponseFile(Response response, Variable variable) throws IOException;
  
  public boolean hasResponseFile(Response response, Variable variable) throws IOException;
  
  public boolean hasProjectFile(final ProjectFile file) throws IOException;
  
  public long getResponseFileSize(Response response, Variable variable) throws IOException;
  
  // open methods
  public ClientFileConnection openProjectFile(final ProjectFile file, boolean create)
    throws IOException;
  public ClientFileConnection openBackcheckResponseFile(Response response, Variable variable, boolean create)
    throws IOException;
  public ClientFileConnection openResponseFile(Response response, Variable variable, boolean create)
    throws IOException;
  
  public void deleteProjectFile(final ProjectFile file) throws IOException;
  public void deleteResponseFiles(Response response) throws IOException;
  public void deleteBackcheckResponseFile(Response response, Variable variable) throws IOException;
  public void deleteResponseFile(Response response, Variable variable) throws IOException;
  
  public Vector getResponseFiles(Response response, Variables variables) throws IOException;
  
  /**
   * Returns a URL string for a backcheck file; unlike most members, it declares no IOException.
   */
  public String fileBackcheckURL(Response response, Variable variable);
  
  public void deleteResponseFolder(Response response) throws IOException;
  
  
  // does necessary migration
  public void migrateOldResponseFiles() throws IOException;
  public void migrateOldProjectFiles () throws IOException;
}
