/*
 * Holds the display strings for one sighting row. The constructor renders the count as bare
 * digits, so 3 becomes "3".
 */
package canberra.com.naturemapr;

public class AlbumListItem {

    String albumLabel;
    String albumImageCountLabel;
    String imageUrl;
    String btnLabel;

    public AlbumListItem(String imageUrl, String albumLabel, int albumCount, String btnLabel) {
        this.imageUrl = imageUrl;
        this.albumLabel = albumLabel;
        albumImageCountLabel = String.format("%d", albumCount);
        this.btnLabel = btnLabel;
    }
}
