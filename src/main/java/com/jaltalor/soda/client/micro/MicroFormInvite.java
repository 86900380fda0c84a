/*
 * Shows a task invitation with a title, an optional project logo, the task's name and description,
 * and three icon buttons: Start, Next and Decline. The buttons carry the commands exposed by the
 * getters. No command listener is set here, so code that handles these commands tells the buttons
 * apart by comparing command identity.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.common.Task;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

public class MicroFormInvite extends Form {

	private Command cmdStart = new Command(Locale.get(52), Command.SCREEN, 1);
	private Command cmdNext = new Command(Locale.get(51), Command.SCREEN, 2);
	private Command cmdDecline = new Command(Locale.get(50), Command.SCREEN, 3);
	/**
	 * Has an empty label and no button; it is reachable only through getCancelCommand and dismiss.
	 */
	private Command cmdCancel = new Command("", Command.CANCEL, 4);
	
	public MicroFormInvite(Task t, Image projectLogo, int num, int total) {
		super(Locale.get(53), StyleSheet.inviteformStyle);
		
		Image startImage = ImageCache.loadImage("/resultset_next16.png");
		Image declineImage = ImageCache.loadImage("/cross16.png");	
	  Image skipImage = ImageCache.loadImage("/control_pause_blue.png");
		
		if(total > 1) {
			// For example, num 2 and total 5 give the title followed by ": 2 / 5"; a single
			// invitation keeps the plain title.
			setTitle(Locale.get(53) + ": " + num + " / " + total);
		}
		
		if(projectLogo != null) {
			append(projectLogo, StyleSheet.imageiteminviteStyle);
		}
		
		append(t.getName(), StyleSheet.invitenametextStyle);
		
		// An empty description still appends an empty text item in its place.
		String desc = t.getDescription();
		if (desc.length() > 0) {
			append(desc, StyleSheet.invitedesctextStyle);
		} else {
			append("");
		}
		
		// Buttons
	  IconCustomItem btnStart = new IconCustomItem(null, Locale.get(52), startImage,
	       StyleSheet.centericonbuttonStyle);
	  btnStart.setDefaultCommand(cmdStart);
	  append(btnStart);
	  
	  IconCustomItem btnNext = new IconCustomItem(null, Locale.get(51), skipImage,
		       StyleSheet.centericonbuttonStyle);
	  btnNext.setDefaultCommand(cmdNext);
	  append(btnNext);
		
	  IconCustomItem btnDecline = new IconCustomItem(null, Locale.get(50), declineImage,
	       StyleSheet.centericonbuttonStyle);
	  btnDecline.setDefaultCommand(cmdDecline);
	  append(btnDecline);
	}
	
	public Command getStartCommand() {
		return cmdStart;
	}
	
	public Command getDeclineCommand() {
		return cmdDecline;
	}

	public Command getSkipCommand() {
		return cmdNext;
	}

	
  public Command getCancelCommand() {
  	return cmdCancel;
  }
  
	/**
	 * Returns the cancel command rather than sending it.
	 */
	public Command dismiss() {
		return cmdCancel;
	}

}
