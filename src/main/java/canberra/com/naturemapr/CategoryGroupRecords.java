/*
 * Holds one category group record, with its ID, singular and plural descriptions and thumbnail
 * string, mapped by Gson through keys that match the field names.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class CategoryGroupRecords {

    public long getGroupID() {
        return GroupID;
    }

    public String getDescription() {
        return Description;
    }

    public String getThumbnailBytes() {
        return ThumbnailBytes;
    }

    public String getDescriptionPlural() {
        return DescriptionPlural;
    }

    @SerializedName("GroupID")
    public long GroupID;

    @SerializedName("Description")
    public String Description;

    @SerializedName("ThumbnailBytes")
    public String ThumbnailBytes;

    @SerializedName("DescriptionPlural")
    public String DescriptionPlural;


    /**
     * Sets all four fields directly from the arguments, with no checks on them.
     */
    public CategoryGroupRecords(long groupID, String description,
                                String thumbnailBytes, String descriptionPlural) {
        GroupID = groupID;
        Description = description;
        ThumbnailBytes = thumbnailBytes;
        DescriptionPlural = descriptionPlural;
    }

}
