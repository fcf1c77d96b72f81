/*
 * Wraps one text string, fixed at construction; EmotionCategory holds lists of these.
 */
package app.common;

public class TextItem {
	private String text;
	
	public TextItem(String textValue) {
		text = textValue;
	}
	
	public String getText() {
		return text;
	}
}
