/*
 * Shows one message as a modal form: its sender user name, subject and body, followed by a row of
 * OK, Reply and Delete buttons. The form does not act on any command itself; item commands and
 * dismiss are passed to the command listener installed on the form, with the form as the
 * displayable, so one listener handles every outcome. The commands are created in onShow, so
 * callers must read them through the getters after the form is shown.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.Message;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormMessageView extends ModalForm implements ItemCommandListener {

    public final static int INBOX   = 1;
    public final static int SENTBOX = 2;

    private Message m_message;


    private Command cmdOk;
    private Command cmdReply;
    private Command cmdDelete;

    public MicroFormMessageView(ClientContext context, Message message) {
        super(context, StyleSheet.messageviewformStyle);
        m_message = message;
    }

    public void commandAction(Command c, Item item) {
        // With no listener set the command is dropped; otherwise it reaches the same listener as
        // the form's own commands.
        CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));
        if (listener != null) {
            listener.commandAction(c, this);
        }
    }

    /**
     * Called on show to allow form to initialize itself
     */
    public void onShow() {
        // New command objects replace the previous ones on each show, and the getters return null
        // before the first onShow, so callers comparing by identity must fetch them after the form
        // is shown.
        cmdOk = new Command(Locale.get(79), Command.OK, 1);     //OK
        cmdReply = new Command(Locale.get(96), Command.SCREEN, 1); //Reply
        cmdDelete = new Command(Locale.get(84), Command.SCREEN, 1); //Delete

        addCommand(cmdOk);
        addCommand(cmdReply);
        addCommand(cmdDelete);

        Image imageOK = ImageCache.loadScaledImage("tick");
        Image imageReply = ImageCache.loadScaledImage("email_go");
        Image imageDelete = ImageCache.loadScaledImage("email_delete");

        // The From row shows the sender's user name.
        StringItem strFrom = new StringItem(Locale.get(89) + ":", m_message.getSenderUserName(), StyleSheet.defaultformtextStyle); //From:
        append(strFrom);

        StringItem strSubject = new StringItem(Locale.get(99) + ":", m_message.getSubject(), StyleSheet.defaultformtextStyle); //Subject:
        append(strSubject);

        append(m_message.getBody(), StyleSheet.messageviewbodyfieldStyle);

        Container actionsContainer = new Container(false, StyleSheet.center3buttoncontainerStyle);

        IconCustomItem btnOk = new IconCustomItem(Locale.get(79), imageOK, StyleSheet.iconbuttonStyle); //OK
        btnOk.setDefaultCommand(cmdOk);
        actionsContainer.add(btnOk);

        IconCustomItem btnReply = new IconCustomItem(Locale.get(96), imageReply, StyleSheet.iconbuttonStyle); //Reply
        btnReply.setDefaultCommand(cmdReply);
        actionsContainer.add(btnReply);

        // The delete button has no label and uses the icon-only style.
        IconCustomItem btnDelete = new IconCustomItem(null, imageDelete, StyleSheet.icononlybuttonStyle); //Delete
        btnDelete.setDefaultCommand(cmdDelete);
        actionsContainer.add(btnDelete);

        append(UiAccess.cast(actionsContainer));
    }

    /**
     * Called on hide to allow form to clean-up forms etc
     **/
    public void onHide() {
        deleteAll();
    }

    public void dismiss() {
        CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));
        if (listener != null) {
            // Dismissing is reported to the listener as cmdOk, so it is handled the same as
            // pressing OK.
            listener.commandAction(cmdOk, this);
        }
    }

    public Message getMessage() {
        return m_message;
    }

    public Command getCmdOk() {
        return cmdOk;
    }

    public Command getCmdDelete() {
        return cmdDelete;
    }

    public Command getCmdReply() {
        return cmdReply;
    }

    public void enableNavigation() {
    }

    public void disableNavigation() {
    }
}
