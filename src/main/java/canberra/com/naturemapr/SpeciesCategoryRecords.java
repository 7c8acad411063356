/*
 * Holds one species category as seven public fields, each bound by @SerializedName to the JSON key
 * of the same spelling, so Gson can fill the object from a reply; the constructor sets all seven
 * and the getters return them unchanged.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class SpeciesCategoryRecords {

    /**
     * The long fields are primitives, so a key missing from the JSON leaves them at 0, while the
     * String fields stay null.
     */
    @SerializedName("CategoryID")
    public long CategoryID;

    @SerializedName("Description")
    public String Description;

    @SerializedName("ThumbnailBytes")
    public String ThumbnailBytes;

    @SerializedName("DescriptionPlural")
    public String DescriptionPlural;

    @SerializedName("ParentCategoryID")
    public long ParentCategoryID;

    @SerializedName("GroupID")
    public long GroupID;

    @SerializedName("SortOrder")
    public long SortOrder;

    // constructor

    public SpeciesCategoryRecords(long categoryID, String description, String thumbnailBytes,
                                  String descriptionPlural, long parentCategoryID, long groupID, long sortOrder) {

        // Arguments map one to one, in declaration order, onto the public fields, which callers
        // can also change directly.
        this.CategoryID = categoryID;
        this.Description = description;
        this.ThumbnailBytes = thumbnailBytes;
        this.DescriptionPlural = descriptionPlural;
        this.ParentCategoryID = parentCategoryID;
        this.GroupID = groupID;
        this.SortOrder = sortOrder;
    }

    //getters
    public long getCategoryID() {
        return CategoryID;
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

    public long getParentCategoryID() {
        return ParentCategoryID;
    }

    public long getGroupID() {
        return GroupID;
    }

    public long getSortOrder() {
        return SortOrder;
    }

}
