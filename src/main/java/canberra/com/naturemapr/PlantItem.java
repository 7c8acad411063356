/*
 * Holds a title string and an image string, both set by the constructor.
 */
package canberra.com.naturemapr;

public class PlantItem {

    protected String title;
    protected String image;

    public PlantItem(String strTitle, String strImage){
        title = strTitle;
        image = strImage;
    }
}
