/*
 * Display operations the client engine drives: screen size and named strings, home, survey and
 * form screens, sync progress and its final counts, modal messages, progress notices for downloads
 * and uploads, and validation errors for form variables. displayLicenseModally and the screen-size
 * and string lookups are the only calls that return a value.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;

public interface ClientGUI
{
  public int getScreenWidth();
  public int getScreenHeight();
  public String getString(String stringName);
  public void cancelModals();

  public void displaySurveyHome(Task task);
  public void displayForm(SODAForm form);
  public void displayHome();
  
  public void displayTaskRemoved();

  /**
   * Takes a percentage; the updates fall between the start display and the confirmation shown at
   * the end of a sync.
   */
  public void updateSyncProgress(int percent);
  public void displaySyncStart();
  /**
   * Called at the end of a sync; counts are shown per category so the user can confirm the result.
   */
  public void displaySyncConfirmation(int responsesUploaded, int responsesUploadFailed, int projectsDownloaded,
      int projectsFailed, int responsesDownloaded, int responsesDownloadFailed);

  public void displayImage(String mimeType, String desc, byte[] data);

  /**
   * Takes a duration in milliseconds, and skipDelayedProcessing is the matching call to skip it.
   */
  public void displayDelayedProcessing(int milis);
  
  public void displayWaitMessage(String message);

  public void skipDelayedProcessing();
  
  /**
   * Info, warning and error messages differ only by level and are each shown modally; cancelModals
   * is the call for dismissing open modals.
   */
  public void displayInfoMessageModally(String message);
  public void displayWarningMessageModally(String message);
  public void displayErrorMessageModally(String message);
  /**
   * Returns the user's choice as a boolean.
   */
  public boolean displayLicenseModally();
  
  public void displayDownloadingTasks();
  public void displayDownloadingInvites();
  public void displayDownloadingTask();
  public void displayTaskOverQuota();
  public void displayDownloadingProjectFile(Project project, ProjectFile file);
  public void displayUploadingResponse(final Response response);

  public void displayLanguagesModally();

  public void displayDownloadingUserInterface(ProjectRevision revision);
  public void displayDownloadingCategories(ProjectRevision revision);
  public void displayDownloadingVariables(ProjectRevision revision);

  /**
   * Each validation message gets the failing variable. The minimum checks for rank and set also
   * get the required minimum.
   */
  public void displayValidationErrorMissing(SODAVar variable);
  public void displayValidationErrorMinNumeric(SODAVar variable);
  public void displayValidationErrorMaxNumeric(SODAVar variable);
  public void displayValidationErrorMinRank(SODAVar variable, double min);
  public void displayValidationErrorMaxRank(SODAVar variable);
  public void displayValidationErrorMinString(SODAVar variable);
  public void displayValidationErrorMaxString(SODAVar variable);
  public void displayValidationErrorMinSet(SODAVar variable, double min);
  public void displayValidationErrorMaxSet(SODAVar variable);

  public void displayCheckingDeviceCertificate();
}
