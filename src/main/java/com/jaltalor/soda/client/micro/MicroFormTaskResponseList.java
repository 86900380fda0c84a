/*
 * Builds the screen that lists the stored responses of one task. onShow turns device settings into
 * a response query, then appends the project name, an optional create button, an optional logo and
 * a details block of revision, completed count, remaining quota and open count, and finally loads
 * the responses and renders them below a lookup field through searchResponses. m_pausedItemIndex
 * marks where the response items begin, so a search deletes and rebuilds only that tail, and
 * m_responseHash maps each rendered item back to its Response. Item commands store the chosen
 * response and forward to the form's registered listener, which onShow sets to this form; screen
 * commands queue open, create or sync events on the client engine. onHide removes every item, and
 * the remove-all flow refreshes the screen by calling onHide then onShow.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.CreateResponseEvent;
import com.jaltalor.soda.client.FormEvent;
import com.jaltalor.soda.client.OpenResponseEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

import de.belrovo.polish.ui.Color;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Both listener interfaces are needed: buttons inside the form raise item commands, while the
 * form's menu raises screen commands.
 */
public class MicroFormTaskResponseList extends MicroClientForm implements ItemCommandListener, CommandListener {
   
    /**
     * Only created when the list has at least one response; it is read only by the search command,
     * whose button exists under the same condition.
     */
    private MicroTextField m_tfLookup;
    private ResponseList m_responseList;
    /**
     * Both commandAction methods match commands by object identity, so each of these instances
     * must stay the same object for the life of the form.
     */
    private Command cmdCreate = new Command(Locale.get(195),Command.ITEM,1);
    private Command cmdOpen = new Command(Locale.get(80),Command.OK,2);
    private Command cmdBack = new Command(Locale.get(70),Command.BACK,4);
    private Command cmdSearch = new Command(Locale.get(199),Command.ITEM,3);
    private Command cmdRemoveTask = new Command(Locale.get(211),Command.SCREEN,3);
    private Command cmdSettings = new Command(Locale.get(210),Command.SCREEN,5);
    private Command cmdRemoveAll = new Command(Locale.get(197),Command.SCREEN,8);    
    /**
     * Set only when an item raises cmdOpen, and reset to null by every search, so it always refers
     * to a response currently rendered or to nothing.
     */
    private Response m_selectedResponse = null;
    /**
     * Index of the first item that searchResponses owns; onShow sets it after the lookup container
     * and its spacer, and everything from here to the end is rebuilt on each search.
     */
    private int m_pausedItemIndex = 0;
    private Container m_lookupContainer;
    private Container m_detailsContainer;
    /**
     * Keys are the rendered IconCustomItem objects and values their Response; cleared on every
     * search so stale items cannot resolve.
     */
    private Hashtable m_responseHash = new Hashtable();
    private Task m_task;
    /**
     * Stays null when the task is a backcheck or over quota, which is why the navigation toggles
     * check it.
     */
    private IconCustomItem m_newResponse;
    
    public MicroFormTaskResponseList(ClientContext context, Task task) {
        super(context, StyleSheet.formresponselistStyle);
        m_task = task;
    }

    /**
     * Only the task is saved; the response list is reloaded from the device in onShow, so
     * restoring needs setState before onShow.
     */
    public byte[] getState() throws IOException {
        return MicroUtils.serialize(m_task,2);
    }

    /**
     * Replaces m_task with a fresh Task filled from the bytes; onShow dereferences m_task, so this
     * must run before the screen is shown again.
     */
    public void setState(byte[] state) throws IOException {
        m_task = new Task();
        MicroUtils.deserialize(m_task,state);
    }
    
    public void onShow() {
        
        // Open responses are shown by default (1) and completed ones hidden by default (0); only a
        // value of exactly 1 enables either state.
        int showOpen = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN", 1);
        int showCompleted = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE", 0);
        ResponseQuery query = new ResponseQuery();
        
        if(showOpen == 1) {
            query.setOpen(true);
        }
        if(showCompleted == 1) {
            query.setComplete(true);
        }         
        if(m_task.getType() == Task.TYPE_BACKCHECK) {
            query.setBackcheck(true);
        }
                        
        append(m_task.getProject().getProjectName(),StyleSheet.defaultcentertitletextStyle);
        append("",StyleSheet.verticalspace10Style);
        
        // Counts both the task's own response count and locally stored completes. Example: quota
        // 10, task count 4 and 6 local completes gives 10, which meets the quota, so the create
        // button and create command are both left out and remaining shows 0.
        int taskCompletedCnt = getTaskCompletesCnt();
        boolean overQuota = false;
        if(m_task.getResponseQuota() > 0 && taskCompletedCnt >= m_task.getResponseQuota()) {
            overQuota = true;
        }
        
        if(!overQuota && m_task.getType() != Task.TYPE_BACKCHECK) {

            m_newResponse = new IconCustomItem(Locale.get(195), ImageCache.loadScaledImage("page_white_edit"), StyleSheet.centericonbuttonStyle);
            m_newResponse.setDefaultCommand(cmdCreate);
            append(m_newResponse);
        }
        
        ProjectFile projectLogoFile = m_task.getProject().getProjectLogoFile();
        if(projectLogoFile != null) {
            
            // Limits the logo to 90% of the screen width, truncated; a 480 pixel screen gives 432.
            int maxWidth = (int)(getClientContext().getClientGUI().getScreenWidth() * .90);
            
            append(ImageUtils.loadProjectFileImage(projectLogoFile,getClientContext().getClientDataSource(), maxWidth),StyleSheet.imageitemquestionformprojectlogoStyle);
            append("");
        } else {
            append("");
            append("");
        }       
                
        m_detailsContainer = new Container(false,StyleSheet.taskdetailscontainerStyle);

        StringItem revisionLabel = new StringItem(null,Locale.get(350),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
        m_detailsContainer.add(revisionLabel);
        m_detailsContainer.add(" ");

        StringItem revisionText = new StringItem(null,String.valueOf(m_task.getProjectRevision().getRevision()),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
        m_detailsContainer.add(revisionText);

        // don't show for backchecks
        if(m_task.getType() != Task.TYPE_BACKCHECK) {
        
            StringItem completedLabel = new StringItem(null,Locale.get(351),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
                m_detailsContainer.add(completedLabel);
            m_detailsContainer.add(" ");

            StringItem completedCountText = new StringItem(null,String.valueOf(taskCompletedCnt),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            m_detailsContainer.add(completedCountText);

            StringItem quotaLabel = new StringItem(null,Locale.get(353),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            m_detailsContainer.add(quotaLabel);
            m_detailsContainer.add(" ");

            StringItem quotaRemainingText;
            // A quota of zero or less means no limit and shows a text instead of a number;
            // otherwise it shows quota minus completed, which goes negative when completes exceed
            // the quota.
            if(m_task.getResponseQuota() > 0) {
                quotaRemainingText = new StringItem(null,String.valueOf(m_task.getResponseQuota() - taskCompletedCnt),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            } else {
                quotaRemainingText = new StringItem(null,Locale.get(246),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            }
            m_detailsContainer.add(quotaRemainingText);

            StringItem pausedLabel = new StringItem(null,Locale.get(352),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            m_detailsContainer.add(pausedLabel);
            m_detailsContainer.add(" ");

            int pausedSurveyCnt = getTaskPausedCnt();
            StringItem pausedCountText = new StringItem(null,String.valueOf(pausedSurveyCnt),Item.LAYOUT_DEFAULT,StyleSheet.taskdetailstextStyle);
            m_detailsContainer.add(pausedCountText);
        }

        append(UiAccess.cast(m_detailsContainer));        
        append("",StyleSheet.verticalspace10Style);

        try {
            // When the settings leave no response state selected, the device is not queried and an
            // empty list is used, so neither the lookup field nor any response items appear.
            if( query.getResponseStates().length == 0) {
                m_responseList = new ResponseList();
            } else {
                m_responseList = getMicroClientDevice().getTaskResponses(m_task,query);
            }
            
            // This counter is static on MicroClientDevice; resetting it after reporting means each
            // non-zero count is shown once rather than on every later show.
            if(MicroClientDevice.taskResponsesCorrupted > 0){                
                append("Corrupted Responses found: " + MicroClientDevice.taskResponsesCorrupted + " responses");
                MicroClientDevice.taskResponsesCorrupted = 0;
            }
            
            if (m_responseList.getNumResponses() > 0) {
                
                if(m_task.getType() != Task.TYPE_BACKCHECK) {
                    append(Locale.get(196),StyleSheet.taskheadertextStyle);
                }
                
                m_lookupContainer = new Container(false,StyleSheet.responsesearchcontainerStyle);

                m_tfLookup = new MicroTextField(null, "", 100, StyleSheet.lookuptextfielditemStyle);
                m_lookupContainer.add(m_tfLookup);
                                
                IconCustomItem btnLookup = new IconCustomItem(Locale.get(199), ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
                btnLookup.setItemCommandListener(this);
                btnLookup.setDefaultCommand(cmdSearch);
                m_lookupContainer.add(btnLookup);
                
                append(UiAccess.cast(m_lookupContainer));

                append("",StyleSheet.verticalspace10Style);

                // Everything appended after this point belongs to searchResponses and may be
                // deleted by a later search.
                m_pausedItemIndex = this.size();
                
                // Rendering errors become a text item instead of leaving onShow, so the commands
                // below are still added and the screen stays usable.
                try {
                    searchResponses("");
                } catch (Exception e) {
                    append("Error displaying responses " + e);
                }
            }
        } catch (IOException ioe) {
            append("Failed to load response list. Reason: " + ioe.getMessage());
        }
        
        // Same condition as the create button above, so the menu and the button agree on whether
        // creating is allowed.
        if(!overQuota && m_task.getType() != Task.TYPE_BACKCHECK) {
            addCommand(cmdCreate);
        }
        // Task removal and remove-all are hidden unless their settings are non-zero; the settings
        // and back commands are always added.
        if(getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY", 0) != 0) {
            addCommand(cmdRemoveTask);
        }
        addCommand(cmdSettings);
        if(getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL", 0) != 0) {
            addCommand(cmdRemoveAll);
        }        
        addCommand(cmdBack);        
        setCommandListener(this);
    }
    
    /**
     * onShow only appends, so without clearing here each show would add a second copy of every
     * item.
     */
    public void onHide() {
        deleteAll();
        m_detailsContainer = null;
        m_lookupContainer = null;
    }

    
    /**
     * Rebuilds the response items, filtered by a case-insensitive substring match on the displayed
     * label; null or blank text shows everything. Example: " Smith " becomes "smith" and matches
     * the label "John Smith". Sort order 2 sorts by label, 3 by external ID, and any other value,
     * including the default 1, by modified time.
     */
    private void searchResponses(String text) {
        
        // Deleting at a fixed index shifts later items down, so the loop keeps deleting at that
        // index until the form shrinks back to it.
        while(m_pausedItemIndex < size()) {
            delete(m_pausedItemIndex);
        }
        m_responseHash.clear();
        m_selectedResponse = null;
        
        if(text != null) {
            text = text.trim().toLowerCase();
        }
        
        int sortOrder = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", 1);
        
        GeneralUtils.Comparator comparator;
        
        if(sortOrder == 2) {
            comparator = new ResponseNameComparator();
        } else if(sortOrder == 3) {
            comparator = new ResponseExternalIDComparator();
        } else {
            comparator = new ResponseModifiedComparator();
        }
        Enumeration iter = m_responseList.getResponses(comparator);
        while(iter.hasMoreElements()) {
            
            Response response = (Response)iter.nextElement();
            String responseName = this.formatResponse(response);
            
            if(text != null && text.length() != 0) {
                if(responseName.toLowerCase().indexOf(text) < 0) {
                    continue;
                }
            }
            
            IconCustomItem responseItem;
            
            // Screens at 160 DPI or lower get the low-resolution item style.
            if(getMicroClientDevice().getScreenDPI() <= 160) {
                responseItem = new IconCustomItem(responseName, ImageCache.loadScaledImage("page_white_edit"), StyleSheet.iconhomeactionlowresStyle);
            } else {
                responseItem = new IconCustomItem(responseName, ImageCache.loadScaledImage("page_white_edit"), StyleSheet.iconhomeactionStyle);
            }
            responseItem.setDefaultCommand(cmdOpen);
            responseItem.setItemCommandListener(this);
            
            // The colour is parsed as hexadecimal, so "FF0000" gives 16711680; a non-hex string
            // throws NumberFormatException, which onShow's catch turns into an error line. The
            // cloned styles are changed rather than the item's current ones, which came from the
            // style sheet.
            if(response.getColour().length() > 0) {
                int colour = Integer.parseInt(response.getColour(), 16);
                Style style = responseItem.getStyle().clone(true);
                Style focusStyle = responseItem.getFocusedStyle().clone(true);
                // -17 is the background colour attribute
                style.addAttribute(-17,new Color(colour));
                focusStyle.addAttribute(-17, new Color(colour));
                responseItem.setStyle(style);
                UiAccess.setFocusedStyle(responseItem, focusStyle);
            }
            
            append(responseItem);            
            m_responseHash.put(responseItem,response);
        }
        // The trailing spacer lies past m_pausedItemIndex, so the next search removes it along
        // with the items.
        append("",StyleSheet.verticalspace10Style);
    }
    
    public Task getSelectedTask(){
        return m_task;
    }
    public Response getSelectedResponse() {
        return m_selectedResponse;
    }

    /**
     * Returns the response name when it is non-empty. Otherwise it builds a label from the
     * modified date (a different text for backchecks), adding a second line "ID: n" when the
     * response ID is non-zero. The same label is used for display, search filtering and name
     * sorting.
     */
    private String formatResponse(Response response) {

        String name;        
        if(response.getName().length() > 0) {
            name = response.getName();
        } else {
            StringBuffer label = new StringBuffer();
            String arg = MicroUtils.formatDateTime(response.getModified());
            if(m_task.getType() != Task.TYPE_BACKCHECK) {
                label.append(Locale.get(5, arg));
            } else {
                label.append(Locale.get(194));
            }
            if(response.getResponseID() != 0) {
                label.append("\n");
                label.append("ID: ");
                label.append(response.getResponseID());
            }
            name = label.toString();
        }
        
       return name;
       
   }
    
    /**
     * Restores the create button's default command after a create event finishes.
     */
    public void enableNavigation() {
        if(m_newResponse != null) {
            m_newResponse.setDefaultCommand(cmdCreate);
        }
    }
    
    /**
     * Removes the create button's default command so it cannot be pressed again while a create
     * event is still running.
     */
    public void disableNavigation() {        
        if(m_newResponse != null) {
            m_newResponse.setDefaultCommand(null);
        }
    }
    
    /**
     * Handles commands raised by the buttons inside the form.
     */
    public void commandAction(Command cmd, Item item) {

        if (cmd == cmdOpen) {
            // Resolves the pressed item to its response, then forwards cmdOpen to the form's
            // listener so opening is handled in one place.
            m_selectedResponse=(Response)m_responseHash.get(item);
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, this);
        } else if (cmd == cmdSearch) {
            
            // The list is rebuilt under the paint lock so painting never sees it half-deleted;
            // focus then returns to the search button, which sits before m_pausedItemIndex and
            // survives the rebuild.
            synchronized(UiAccess.getPaintLock(this)) {
                searchResponses(m_tfLookup.getString());
                UiAccess.focus(this,item);
            }
            
        }
    }
    
    
    /**
     * Handles screen commands, including cmdOpen forwarded from the item handler after it has set
     * the selected response.
     */
    public void commandAction(Command c, Displayable d) {

        if(c == cmdOpen) {
            
            Task task = getSelectedTask();
            Response response = getSelectedResponse();
            response.getName();
            getClientContext().getClientEngine().queueEvent(new OpenResponseEvent(task,response));
            
        } else if (c == cmdCreate) {
            
            // Navigation is re-enabled only by the listener's onFinish, after the create event has
            // run.
            disableNavigation();
            
            // create response event
            Task task = getSelectedTask();
            getClientContext().getClientEngine().queueEvent(new CreateResponseEvent(task,new FormEvent.FormEventListener () {
                public void onFinish() {
                    enableNavigation();
                }
            }));
        } else if (c == cmdRemoveTask) {
            try {
                // The task can be removed only when it has no responses in any state; otherwise a
                // warning is shown and nothing changes.
                int respCnt = getMicroClientDevice().getTaskResponseCount(getSelectedTask(), ResponseQuery.allStatesQuery());
                if(respCnt > 0) {
                    MicroFormMessage warning = new MicroFormMessage(getClientContext(),Locale.get(212),ImageCache.getMessageWarningIcon());
                    getMicroClientGUI().displayMessage(warning,null);
                } else {

                    String[] options = new String[] {Locale.get(285),Locale.get(278)};
                    MicroFormDialog dialog = new MicroFormDialog(getClientContext(),Locale.get(213),options,1);
                    getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener () {
                        public void onSelected(int option) {
                            // Only the first dialog option proceeds.
                            if(option == 0) {
                                Task task = getSelectedTask();
                                task.setCompleted(6);
                                
                                try {
                                    TaskList tasks = getClientContext().getClientDevice().getTasks();
                                    // Removing and then adding the task puts the updated object
                                    // into the list before saving it; its alarms are cleared by
                                    // ID, and a sync is queued that returns to the home screen on
                                    // any outcome.
                                    tasks.removeTask(task);
                                    tasks.addTask(task);
                                    getClientContext().getClientDevice().saveTasks(tasks);
                                    getClientContext().getAlarmManager().removeTaskAlarms(task.getTaskID());
                                    getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {                                     
                                        public void onConnectionError(IOException e) {
                                            super.onConnectionError(e);
                                            getMicroClientGUI().displayHome();
                                        }
                                        public void onSyncError(Exception e) {
                                            super.onSyncError(e);
                                            getMicroClientGUI().displayHome();
                                        }
                                        // Unlike the error handlers, onFinish does not call the
                                        // parent handler and only returns home.
                                        public void onFinish() {
                                            getMicroClientGUI().displayHome();
                                        }
                                    }));
                                    
                                } catch (Exception e) {
                                    MicroFormMessage warning = new MicroFormMessage(getClientContext(),"Error removing task. " + e.getMessage(),ImageCache.getMessageErrorIcon());
                                    getMicroClientGUI().displayMessage(warning,null);
                                }
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                MicroFormMessage warning = new MicroFormMessage(getClientContext(),"Error removing task. " + ex.getMessage(),ImageCache.getMessageErrorIcon());
                getMicroClientGUI().displayMessage(warning,null);
            } 
            
        } else if (c == cmdBack) {
            // Goes back to the previous screen without changing any data.
            getMicroClientGUI().displayPrevious();
        } else if (c == cmdSettings) {
            MicroFormResponseListSettings settings = new MicroFormResponseListSettings(getClientContext(),m_task);
            getMicroClientGUI().display(settings);
        } else if ( c == cmdRemoveAll) {
            
            String[] options = new String[] { Locale.get(285), Locale.get(278)};
            MicroFormDialog dialog = new MicroFormDialog(getClientContext(),Locale.get(198),options,1);
            
            getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener () {
                public void onSelected(int option) {
                    if(option == 0) {
                        
                        // The marking and saving run through runTask with a progress label instead
                        // of running directly in this handler.
                        getMicroClientGUI().runTask(Locale.get(334),new Runnable() {
                            public void run() {
                                // Matches complete, terminated, disqualified and open responses
                                // with either of the two sync actions.
                                ResponseQuery query = new ResponseQuery();
                                query.setComplete(true);
                                query.setTerminated(true);
                                query.setDisqualified(true);
                                query.setOpen(true);
                                query.setSyncActionNone(true);
                                query.setSyncActionUploadAndKeep(true);
                                try {
                                    ResponseList completes = getClientContext().getClientDevice().getTaskResponses(m_task, query);
                                    Enumeration iter = completes.getResponses();
                                    while(iter.hasMoreElements()) {
                                        Response response = (Response)iter.nextElement();
                                        // Each matched response gets client sync action 3, and any
                                        // in state 1 is moved to state 2; each is saved before one
                                        // sync is queued for all of them.
                                        response.setClientSyncAction(3);
                                        if(response.getState() == 1) {
                                            response.setState(2);
                                        }
                                        getClientContext().getClientDevice().saveResponse(response);
                                    }
                                    // Every sync outcome ends in onHide then onShow, so the list
                                    // is rebuilt from what the device now holds.
                                    getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {
                                        public void onLoginError() {
                                            super.onLoginError();
                                            onHide();
                                            onShow();
                                        }
                                        public void onConnectionError(IOException e) {
                                            super.onConnectionError(e);
                                            onHide();
                                            onShow();
                                        }
                                        public void onSyncError(Exception e) {
                                            super.onSyncError(e);
                                            onHide();
                                            onShow();
                                        }
                                        public void onFinish() {
                                            onHide();
                                            onShow();
                                        }
                                    }));
                                                                        
                                } catch (Exception e) {
                                    // Reached when loading or saving fails before the sync is
                                    // queued; the screen is rebuilt once the message is closed.
                                    MicroFormMessage error = new MicroFormMessage(getClientContext(),"Failed to delete responses",ImageCache.getMessageErrorIcon());
                                    getMicroClientGUI().displayMessage(error,new MicroClientGUI.MessageListener() {
                                        public void onClose() {
                                            onHide();
                                            onShow();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    

    /**
     * Sums the task's response count and the locally stored completes; the sum is assigned in one
     * step, so an IOException leaves the result at 0 rather than a partial count.
     */
    private int getTaskCompletesCnt() {
        int i = 0;
        try {
            ResponseQuery query = new ResponseQuery();
            query.setComplete(true);
            i = m_task.getResponseCount() + getClientContext().getClientDevice().getTaskResponseCount(m_task,query);
        } catch (IOException e) {
            // do nothing, just leave i at zero
        }
        return i;
    }

    /**
     * Counts open responses, which the details block labels as paused; an IOException gives 0.
     */
    private int getTaskPausedCnt() {
        int i = 0;
        try {
            ResponseQuery query = new ResponseQuery();
            query.setOpen(true);
            i = getClientContext().getClientDevice().getTaskResponseCount(m_task, query);
        } catch (IOException e) {
            // do nothing, just leave i at zero
        }
        return i;
    }
    
    
    /**
     * An inner class because it calls formatResponse, which depends on the task type.
     * String.compareTo is case-sensitive, so "Zed" sorts before "adam".
     */
    private class ResponseNameComparator implements GeneralUtils.Comparator {
        public int compare(Object x, Object y) {
            Response resp1 = (Response)x;
            Response resp2 = (Response)y;
            String name1 = formatResponse(resp1);
            String name2 = formatResponse(resp2);
            return name1.compareTo(name2);
        }
    }
    
    /**
     * Compares modified times and clamps the long difference into an int while keeping its sign.
     * Example: a difference of 3,000,000,000 ms returns Integer.MAX_VALUE, and a negative result
     * means x was modified earlier.
     */
    static class ResponseModifiedComparator implements GeneralUtils.Comparator {
        public int compare (Object x, Object y) {
            Response resp1 = (Response)x;
            Response resp2 = (Response)y;
            long diff = resp1.getModified().getTime() - resp2.getModified().getTime();
            return diff > Integer.MAX_VALUE  ?  Integer.MAX_VALUE
                    : (diff < Integer.MIN_VALUE ? Integer.MIN_VALUE
                            : (int) diff);
        }
    }

    /**
     * External IDs compare as strings, so "10" sorts before "9".
     */
    private static class ResponseExternalIDComparator implements GeneralUtils.Comparator {
        public int compare(Object x, Object y) { 
            Response resp1 = (Response)x;
            Response resp2 = (Response)y;
            return resp1.getExternalID().compareTo(resp2.getExternalID());
        }
    }
}
