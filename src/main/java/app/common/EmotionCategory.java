/*
 * Groups TextItem entries under a name and description; the constructor copies the passed list, so
 * later edits to the caller's list don't reach it.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

public class EmotionCategory {
	private String name;
	private String description;
	private List<TextItem> items;

	public EmotionCategory(String name, String description, List<TextItem> items) {
		this.name = name;
		this.description = description;
		this.items = new ArrayList<TextItem>();
		this.items.addAll(items);
	}

	public List<TextItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
