package com.jaltalor.soda.client.micro.ui;

/**
 * Decides whether a character may go into a text field.
 */
public interface CharacterValidator {
	/**
	 * @param insertChar the character to insert
	 * @param pos where it goes in text
	 * @param text the field's text before the insert
	 * @return true when the character is allowed
	 */
	public boolean validateCharacter(char insertChar, int pos, String text);
}
