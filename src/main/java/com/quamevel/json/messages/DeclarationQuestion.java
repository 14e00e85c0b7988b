/*
 * Describes one declaration question by identifier string, text, default text, a multi-select flag
 * and a raw int question type.
 */
package com.quamevel.json.messages;

public class DeclarationQuestion extends JsonMessage {

	public DeclarationQuestion() {
		super(JsonMessageType.DeclarationQuestion);
	}
	public String Guid;
	public String Text;
	public String DefaultText;
	public boolean AllowMultiSelection;
	public int QuestionType;
}
