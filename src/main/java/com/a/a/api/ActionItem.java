/*
 * Plain holder of one action button. The type is fixed when the object is built; the number, texts
 * and content id are filled in later through setters, and they read 0 or null until then.
 */
package com.a.a.api;

/** An action button of the detail screen: its type (2 resume, 3 favourite, ...), a number value and its texts. */
public class ActionItem {
    private final int actionType;
    private int numberValue;
    private String title;
    private String description;
    private String contentId;

    /**
     * The type cannot change after construction, so a different action needs a new object.
     */
    public ActionItem(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() { return actionType; }
    public int getNumberValue() { return numberValue; }
    public void setNumberValue(int numberValue) { this.numberValue = numberValue; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
}
