/*
 * Wait screen showing an hourglass image and a message, with an optional cancel button and a
 * progress gauge created on first use. setMessage swaps the text and adds or removes the cancel
 * button depending on whether a CancelTask is given, keeping the button's form index in
 * cancelIndex. The cancel command reaches commandAction, which cancels the current task.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.CancelTask;
import com.jaltalor.soda.client.android.AndroidMidlet;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Gauge;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

public class MicroFormProcessing extends Form implements CommandListener {

    private StringItem strMessage = new StringItem(null, "");
    private Command cmdCancel = new Command(Locale.get(71), Command.SCREEN, 1);    //Cancel
    /**
     * Form index of the cancel button while it is shown, -1 while it is not.
     */
    private int cancelIndex = -1;

    private CancelTask m_cancelTask = null;
    private IconCustomItem btnCancel;

    private Gauge m_progressBar = null;

    public MicroFormProcessing() {

        super("", StyleSheet.processingformStyle);
        Image imageWait;
        // Screens above the DPI threshold get the hourglass rescaled to the large size; others
        // load it at its own size.
        if (AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD){
            imageWait = ImageCache.loadReScaledImage("/hourglass32.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_LARGE_SIZE);
        }else {
            imageWait = ImageCache.loadImage("/hourglass32.png");
        }

        append(imageWait, StyleSheet.imageitemprocessingStyle);
        append(strMessage, StyleSheet.processingformtextStyle);

        btnCancel = new IconCustomItem(null, Locale.get(71), null, StyleSheet.centericonbuttonStyle);
        btnCancel.setDefaultCommand(cmdCancel);

        // Registers the form itself so cmdCancel reaches commandAction.
        setCommandListener(this);
    }

    public void setMessage(String message) {
        setMessage(message, null);
    }

    public void setMessage(String message, CancelTask cancelTask) {
        strMessage.setText(message);

        m_cancelTask = cancelTask;
        // The index check keeps the button from being appended twice when setMessage is called
        // again with a task.
        if (m_cancelTask != null && cancelIndex < 0) {
            cancelIndex = append(btnCancel);
        }
        // Removes the button at the index saved when it was appended.
        if (m_cancelTask == null && cancelIndex >= 0) {
            delete(cancelIndex);
            cancelIndex = -1;
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Cancel reaches a task only while one is set; after setMessage(message) it does nothing.
        if (c == cmdCancel && m_cancelTask != null) {
            m_cancelTask.cancel();
        }
    }

    public void updateProgressBar(int percent)
    {
        // The gauge, ranging from 0 to 100, is created and appended on the first call only.
        if (m_progressBar == null)
        {
            m_progressBar = new Gauge(null,false,100,0,StyleSheet.processinggaugeitemStyle);
            append(m_progressBar);
        }
        // The argument is added to the current value rather than replacing it: three calls with 30
        // give 90.
        m_progressBar.setValue(m_progressBar.getValue() + percent);
    }

    public Command getCmdCancel() {
        return cmdCancel;
    }

    public CancelTask getCancelTask() {
        return m_cancelTask;
    }

}
