/*
 * Groups a thumbnail string, an icon int, scientific and common names and an HTML description, all
 * set by the constructor.
 */
package canberra.com.naturemapr;

public class CommonSpeciesItem {

    String thumb;
    int icon;
    String scientific;
    String common;
    String htmlDescription;

    public CommonSpeciesItem(String thumb, int icon, String scientific, String common, String htmlDescription) {
        super();
        this.thumb = thumb;
        this.icon = icon;
        this.scientific = scientific;
        this.common = common;
        this.htmlDescription = htmlDescription;
    }
}
