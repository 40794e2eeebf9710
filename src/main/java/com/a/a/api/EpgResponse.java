/*
 * Wraps a guide's list of programmes; the list stays null until set.
 */
package com.a.a.api;

import java.util.List;

public class EpgResponse {
    private List<ProgramItem> items;

    public List<ProgramItem> getItems() { return items; }
    public void setItems(List<ProgramItem> items) { this.items = items; }
}
