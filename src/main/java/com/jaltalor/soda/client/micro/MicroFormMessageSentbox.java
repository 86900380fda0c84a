/*
 * Lists the messages in the device's sent box as tappable items, ordered by
 * MessageList.MessageCreatedComparator, and lets the user open or delete each one. onShow builds
 * the items and records in m_messageHash which Message each item shows, and onHide empties both
 * the form and that map. Item commands come back through commandAction(Command, Item), which looks
 * up the message and either opens a modal MicroFormMessageView or deletes it. Every delete path
 * removes the message from a freshly loaded list, saves that list, then rebuilds the form by
 * calling onHide followed by onShow.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormMessageSentbox extends MicroClientForm implements ItemCommandListener, CommandListener {

    /**
     * Lets commandAction recover the Message from the item it receives; cleared in onHide so no
     * entry outlives its item.
     */
    private Hashtable m_messageHash = new Hashtable();

    private Command cmdBack;
    private Command cmdOpen;
    private Command cmdDelete;

    public MicroFormMessageSentbox(ClientContext context) {
        super(context, StyleSheet.formmessagelistStyle);
    }

    /**
     * Called on show to allow form to initialize itself
     */
    public void onShow() {
        setTitle(Locale.get(98)); //Sent

        // The commands are rebuilt on every onShow, and the items appended below carry these same
        // objects, which the identity checks in commandAction compare against.
        cmdOpen = new Command(Locale.get(80), Command.ITEM, 1); //Open
        cmdDelete = new Command(Locale.get(84), Command.ITEM, 2); //Delete
        cmdBack = new Command(Locale.get(70), Command.BACK, 2); //Back

        Image imageEmailSent = ImageCache.loadScaledImage("email_go");

        try {
            MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
            Enumeration iter = messages.getMessages(new MessageList.MessageCreatedComparator());
            while (iter.hasMoreElements()) {

                Message message = (Message) iter.nextElement();

                StringBuffer msgLabel = new StringBuffer();
                msgLabel.append(message.getRecipients());
                msgLabel.append(": ");
                msgLabel.append(message.getSubject());

                IconCustomItem sentItem;
                // Screens at 160 DPI or lower get the low-resolution item style; for example 160
                // picks iconhomeactionlowresStyle and 240 picks iconhomeactionStyle.
                if (getMicroClientDevice().getScreenDPI() <= 160) {
                    sentItem = new IconCustomItem(msgLabel.toString(), imageEmailSent, StyleSheet.iconhomeactionlowresStyle);
                } else {
                    sentItem = new IconCustomItem(msgLabel.toString(), imageEmailSent, StyleSheet.iconhomeactionStyle);
                }
                sentItem.setDefaultCommand(cmdOpen);
                sentItem.setItemCommandListener(this);
                sentItem.addCommand(cmdDelete);
                append(sentItem);

                m_messageHash.put(sentItem, message);
            }
        } catch (IOException e) {
            append("Failed to load messages");
        }

        addCommand(cmdBack);
        setCommandListener(this);
    }

    /**
     * Called on hide to allow form to clean-up forms etc
     **/
    public void onHide() {
        deleteAll();
        m_messageHash.clear();
    }

    public void commandAction(Command c, Item item) {

        // An item that is not a key in the map yields null here.
        final Message message = (Message) m_messageHash.get(item);

        if (c == cmdOpen) {
            final MicroFormMessageView viewer = new MicroFormMessageView(getClientContext(), message);
            // This listener receives the viewer's commands; the viewer's getters are read inside
            // it, after the viewer has been shown and its commands exist.
            showModal(viewer, new CommandListener() {
                public void commandAction(Command c, Displayable d) {

                    //Delete the message
                    if (c == viewer.getCmdDelete()) {
                        try {
                            MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
                            messages.removeMessage(message);
                            // The reduced list is saved before the rebuild, so onShow reloads it
                            // without the deleted message.
                            getClientContext().getClientDevice().saveMessagesSentbox(messages);

                            // onHide must come before onShow; it empties the form and the item
                            // map, otherwise onShow would append a second copy of every item.
                            onHide();
                            onShow();

                            hideModal();

                        } catch (IOException e) {
                            MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error deleting message ", ImageCache.getMessageErrorIcon());
                            // The list is rebuilt and the viewer closed only once the user closes
                            // the error message.
                            getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {
                                public void onClose() {
                                    onHide();
                                    onShow();
                                    hideModal();
                                }
                            });
                        }
                    } else if (c == viewer.getCmdOk()) {
                        hideModal();
                    } else if (c == viewer.getCmdReply()) {
                        // Example: "Hello" becomes "Re: Hello", while "Re: Hello" is left as is.
                        String subject = message.getSubject();
                        if (!subject.startsWith("Re:")) {
                            subject = "Re: " + subject;
                        }
                        // The reply is addressed to the sent message's recipients, with an empty
                        // body.
                        MicroFormMessageNew composer = new MicroFormMessageNew(getClientContext(), message.getRecipients(), subject, "");
                        getMicroClientGUI().display(composer);
                    }
                }
            });
        }
        else if (c == cmdDelete) {
            // Deleting from the list uses the same load, remove, save and rebuild sequence as the
            // viewer's delete, without opening a modal.
            try {
                MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
                messages.removeMessage(message);
                getClientContext().getClientDevice().saveMessagesSentbox(messages);
                onHide();
                onShow();

            } catch (IOException e) {
                MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error deleting message ", ImageCache.getMessageErrorIcon());
                // With a null listener nothing runs when the error closes, so the list is not
                // rebuilt on this path.
                getMicroClientGUI().displayMessage(error, null);
            }
        }
    }

    /**
     * Returns the state for this form in a byte array so it can be restored if the application exits
     *
     * @throws java.io.IOException
     */
    public byte[] getState() throws IOException {
         // No state is saved for this form.
         return null;
    }

    /**
     * Restores the state for this form from a byte array
     *
     * @throws java.io.IOException
     */
    public void setState(byte[] state) throws IOException {

    }

    public void commandAction(Command c, Displayable d) {
        // Only Back is handled at form level; Open and Delete arrive through the item listener.
        if (c == cmdBack) {
            getMicroClientGUI().displayPrevious();
        }
    }

    public void enableNavigation() {
    }

    public void disableNavigation() {
    }
}
