/*
 * Holds one location as read by Gson, which fills each field from the JSON key named in its
 * SerializedName annotation; the constructor sets the same fields directly. The getters return the
 * stored values, except getHTMLDescription.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class LocationRecords
{
    @SerializedName("LocationAreaID")
    public long LocationAreaID;
    @SerializedName("Description")
    public String Description;
    @SerializedName("ThumbnailBytes")
    String ThumbnailBytes;
    @SerializedName("HTMLDescription")
    String HTMLDescription;

    public LocationRecords(long LocationAreaID, String Description, String ThumbnailBytes, String HTMLDescription)
    {
        this.LocationAreaID = LocationAreaID;
        this.Description = Description;
        this.ThumbnailBytes = ThumbnailBytes;
        this.HTMLDescription = HTMLDescription;
    }

    public long getLocationAreaID()
    {
        return this.LocationAreaID;
    }

    public String getDescription()
    {
        return this.Description;
    }

    public String getThumbnailBytes()
    {
        return this.ThumbnailBytes;
    }

    /**
     * A missing description comes back as "", so callers can test its length without a null check.
     */
    public String getHTMLDescription()
    {
        if(this.HTMLDescription==null)
        {
            return "";
        }
        else {
            return this.HTMLDescription;
        }
    }
}
