/*
 * Device-side storage and platform access for the client: settings and credentials, platform
 * details, and stores for responses, tasks, messages, sync logs and project data. Project parts
 * (variable definitions, user interface, categories) follow a has/get/open/close/delete cycle
 * keyed by a ProjectRevision. A response's variables and form stack add a create flag on open and
 * a flush between open and close. Settings can be plain int or string values with a fallback
 * default, or whole BinarySerializable objects read and written under a key.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Vector;

public interface ClientDevice
{
  public int getAutoSync();
  public void setAutoSync(int autoSync) throws IOException;
  
  public Vector getProjectComponents() throws IOException;
  
  /**
   * Certificate, username, password and the anonymous flag are each stored by their setters, which
   * can fail with IOException; the getters declare no exception.
   */
  public String getDeviceCertificate();
  public void setDeviceCertificate(String certificate) throws IOException;
  
  public String getUsername();
  public void setUsername(String username) throws IOException;
  
  public String getPassword();
  public void setPassword(String password) throws IOException;
  
  public boolean isAnonUser();
  public void setAnonUser(boolean anon) throws IOException;

  /**
   * Volume and battery levels are plain int readings taken from the platform.
   */
  public int getVolumeLevel();

  public int getBatteryLevel();

  public String getPlatformName();
  public String getPlatformVersion();
  public String getPlatformModel();
  public String getApplicationVersion();
  
  /**
   * Declared without public, but still public because it is an interface member.
   */
  void playAlarmSound();

  // service url
  
  public void setServiceURL(String serviceURL) throws IOException;
  public String getServiceURL();
  
  public String getApplicationLang() throws IOException;
  public void setApplicationLang(String lang) throws IOException;


  public void setSetting(String name, int value) throws IOException;
  /**
   * Each getter takes a default for when nothing is stored; hasSetting tells a missing setting
   * apart from a stored value equal to that default.
   */
  public int getSetting(String name, int defaultValue);
  public void setSetting(String name, String value) throws IOException;
  public String getSetting(String name, String defaultValue);
  public boolean hasSetting(String name);

  String getSystemProperty(String name);

  // quit passwords
  public String getQuitPassword(int projectID) throws IOException;
  /**
   * Quit passwords are stored per project ID.
   */
  public void setQuitPassword(int projectID, String password) throws IOException;

  /**
   * The callback object reads or writes its own bytes for the given key, so any BinarySerializable
   * can be kept as a setting.
   */
  public void readSetting(String key, BinarySerializable callback) throws IOException;
  public void writeSetting(String key, BinarySerializable callback) throws IOException;
  
  public boolean hasAcceptedLicense() throws IOException;
  public void setAcceptedLicense(boolean consent) throws IOException;

  // response methods
  
  public boolean hasResponse(int id) throws IOException;
  public Response getResponse(int id) throws IOException;
  
  /**
   * Task-scoped list and count take the same ResponseQuery filter as the device-wide methods
   * below, limited to one task.
   */
  public ResponseList getTaskResponses(Task task, ResponseQuery query) throws IOException;
  
  public int getTaskResponseCount(Task task, ResponseQuery query) throws IOException;
  
  public ResponseList getResponses(ResponseQuery query) throws IOException;
  
  public int getResponseCount(ResponseQuery query) throws IOException;

  /**
   * Gives the next response number within one project.
   */
  public int getNextProjectResponseNum(int projectID) throws IOException;

  public TaskList getTasks() throws IOException;
  
  public void saveTasks(TaskList tasks) throws IOException;
  
  public TaskQuery getTaskQuery() throws IOException;
  
  public void saveTaskQuery(TaskQuery query) throws IOException;

  /**
   * Messages are kept in three lists, inbox, outbox and sentbox, and each is saved and loaded
   * whole as a MessageList.
   */
  public void saveMessagesInbox(MessageList messages) throws IOException;

  public MessageList getMessagesInbox() throws IOException;

  public void saveMessagesOutbox(MessageList messages) throws IOException;

  public MessageList getMessagesOutbox() throws IOException;

  public void saveMessagesSentbox(MessageList messages) throws IOException;
  
  public MessageList getMessagesSentbox() throws IOException;
  
  public MessageQuery getMessageQuery() throws IOException;
  
  public void saveMessageQuery(MessageQuery query) throws IOException;
  
  public int getUnsentMessageCount() throws IOException;
  
  public int getUnreadMessageCount() throws IOException;
  
  /**
   * Upload scope for response files, stored as an int.
   */
  public int getUploadResponseFiles();
  public void setUploadResponseFiles(int scope) throws IOException;

  /**
   * Remembers one last-opened response, which can be read back or cleared.
   */
  public void setLastOpenedResponse(final Response response) throws IOException;
  public Response getLastOpenedResponse() throws IOException;
  public void clearLastOpenedResponse() throws IOException;
  
  public void saveResponse(Response response) throws IOException;
  
  public void deleteResponse(Response response) throws IOException;
  
  /**
   * The sync log is saved and loaded as a whole Vector of entries.
   */
  public void saveSyncLog(Vector entries) throws IOException;
  public Vector getSyncLog() throws IOException;
  
  /**
   * Variable definitions, user interface and categories share one lifecycle: check with has, get
   * the object for a ProjectRevision, open to load it, close when done, and delete to remove it.
   * Their get methods declare no IOException.
   */
  public boolean hasVariableDefinitions(VariableDefinitions vars) throws IOException;
  public VariableDefinitions getVariableDefinitions(ProjectRevision projectRevision);
  public void openVariableDefinitions(VariableDefinitions vars) throws IOException;
  public void closeVariableDefinitions(VariableDefinitions vars) throws IOException;
  public void deleteVariableDefinitions(VariableDefinitions vars) throws IOException;

  /**
   * Variables and form stacks belong to a response. Open takes create (make it if missing), and
   * flush sits between open and close.
   */
  public Variables getVariables(Response response) throws IOException;
  public void openVariables(Variables vars, boolean create) throws IOException;
  public void closeVariables(Variables vars) throws IOException;
  public void flushVariables(Variables vars) throws IOException;
  public void deleteVariables(Variables vars) throws IOException;

  public boolean hasUserInterface(UserInterface ui) throws IOException;
  public UserInterface getUserInterface(final ProjectRevision projectRevision);
  public void openUserInterface(UserInterface ui) throws IOException;
  public void closeUserInterface(UserInterface ui) throws IOException;
  public void deleteUserInterface(UserInterface ui) throws IOException;

  public boolean hasCategories(Categories categories) throws IOException;
  public Categories getCategories(final ProjectRevision projectRevision);
  public void openCategories(Categories categories) throws IOException;
  public void closeCategories(Categories categories) throws IOException;
  public void deleteCategories(Categories categories) throws IOException;

  /**
   * The form stack mirrors the variables cycle: get it for a response, open with create, flush
   * while open, then close or delete.
   */
  public FormStack getFormStack(Response response) throws IOException;
  public void openFormStack(FormStack stack, boolean create) throws IOException;
  public void closeFormStack(FormStack stack) throws IOException;
  public void flushFormStack(FormStack stack) throws IOException;
  public void deleteFormStack(FormStack stack) throws IOException;
}
