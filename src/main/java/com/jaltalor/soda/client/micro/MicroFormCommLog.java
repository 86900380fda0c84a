/*
 * Shows the stored sync log as one text block with an OK button. The start time comes from the
 * first event and the end time from the last event, and the duration between them is given in
 * whole seconds. A null log shows a fixed message, and a load failure shows an error text instead.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientLogEvent;
import com.jaltalor.soda.client.ClientUtils;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MicroFormCommLog extends ModalForm {

	private Command cmdOk;

	public MicroFormCommLog(ClientContext context) {
		super(context, StyleSheet.formStyle);
	}

	public void onShow() {

		cmdOk = new Command("", Command.OK, 1);
		Image imageOK = ImageCache.loadScaledImage("tick");

		Vector log;
		try {
			log = getMicroClientDevice().getSyncLog();

			if (log == null) {
				append(Locale.get(230), StyleSheet.commlogformtextStyle);
			} else {

				StringBuffer buf = new StringBuffer();

				// Defaults to now. With an empty log the end time is also read as now, so the
				// duration comes out as 0.
				long startTime = System.currentTimeMillis();

				if (log.size() > 0) {
					ClientLogEvent event = (ClientLogEvent) log.elementAt(0);
					startTime = event.getTimestamp();
					buf.append("Sync started at ");
					buf.append(ClientUtils.formatDate(new Date(startTime)));
					buf.append("\n\n");
				}

				Enumeration iter = log.elements();
				// Declared outside the loop so that afterwards it holds the last entry, or null
				// when the log is empty.
				ClientLogEvent event = null;

				while (iter.hasMoreElements()) {
					event = (ClientLogEvent) iter.nextElement();
					buf.append(event.getMessage());
					buf.append("\n");
				}

				long endTime;

				if (event != null)
					endTime = event.getTimestamp();
				else
					endTime = System.currentTimeMillis();

				// Integer division truncates, so 12,900 ms gives 12 seconds.
				long duration = (endTime - startTime) / 1000;

				buf.append("\n");
				buf.append("Sync ended at ");
				buf.append(ClientUtils.formatDate(new Date(endTime)));
				buf.append("\n");

				buf.append("Sync duration ");
				buf.append(duration);
				buf.append(" seconds");

				append(buf.toString(), StyleSheet.commlogformtextStyle);

			}
		} catch (IOException e) {
			append("Error loading log", StyleSheet.commlogformtextStyle);
		}

		IconCustomItem okButton = new IconCustomItem(Locale.get(79), imageOK,
				StyleSheet.centericonbuttonStyle);
		okButton.setDefaultCommand(cmdOk);
		append(okButton);
	}

	public void enableNavigation() {
	}

	public void disableNavigation() {
	}

	public void onHide() {
		deleteAll();
	}

	public Command getCmdOk() {
		return cmdOk;
	}

	public void dismiss() {
		// Sends cmdOk to the form's command listener, as if the OK button had been pressed.
		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdOk, this);
	}
}
