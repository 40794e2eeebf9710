/*
 * Plain bean for one child entry of a ProgramItem's list. It holds seven strings with no defaults
 * or checks, so each one reads null until it is set.
 */
package com.a.a.api;

public class ChildItem {
    private String title;
    private String playStart;
    private String description;
    private String playDuration;
    private String image;
    private String subtitle;
    private String time;

    /**
     * Title, play start and play duration use upper-case accessor names (getTITLE/setTITLE,
     * getPLAYSTART/setPLAYSTART, getPLAYDURATION/setPLAYDURATION), and callers must use these
     * spellings.
     */
    public String getTITLE() { return title; }
    public void setTITLE(String title) { this.title = title; }
    public String getPLAYSTART() { return playStart; }
    public void setPLAYSTART(String playStart) { this.playStart = playStart; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPLAYDURATION() { return playDuration; }
    public void setPLAYDURATION(String playDuration) { this.playDuration = playDuration; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
