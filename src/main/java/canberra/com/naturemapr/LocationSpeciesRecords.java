/*
 * Holds one link between a location and a species as read by Gson: the location and species ids,
 * the species type with its sort order, and a thumbnail string. Each field is filled from the JSON
 * key in its SerializedName annotation or by the constructor, and the getters return the stored
 * values.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class LocationSpeciesRecords
{
    @SerializedName("LocationAreaID")
    public long LocationAreaID;
    @SerializedName("SpeciesTypeID")
    public long SpeciesTypeID;
    @SerializedName("SpeciesID")
    public long SpeciesID;
    @SerializedName("ThumbnailBytes")
    public String ThumbnailBytes;
    @SerializedName("SpeciesTypeSortOrder")
    public long SpeciesTypeSortOrder;

    public LocationSpeciesRecords(long LocationAreaID, long SpeciesTypeID, long SpeciesID, String ThumbnailBytes, long SpeciesTypeSortOrder)
    {
        this.LocationAreaID = LocationAreaID;
        this.SpeciesTypeID = SpeciesTypeID;
        this.SpeciesID = SpeciesID;
        this.ThumbnailBytes = ThumbnailBytes;
        this.SpeciesTypeSortOrder = SpeciesTypeSortOrder;
    }

    public long getLocationAreaID()
    {
        return this.LocationAreaID;
    }

    public long getSpeciesTypeID()
    {
        return this.SpeciesTypeID;
    }

    public long getSpeciesID()
    {
        return this.SpeciesID;
    }

    /**
     * A missing thumbnail comes back as "" rather than null, so callers can pass the result on
     * without a null check.
     */
    public String getThumbnailBytes()
    {
        if(this.ThumbnailBytes==null)
        {
            return "";
        }
        else {
            return this.ThumbnailBytes;
        }
    }

    public long getSpeciesTypeSortOrder()
    {
        return this.SpeciesTypeSortOrder;
    }

}
