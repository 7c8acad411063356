/*
 * Holds one species record as Gson maps it from JSON, each public field tied to a JSON key by its
 * SerializedName annotation. Getters for text fields turn a null field into an empty string, so
 * display code needs no null checks. The numeric getters return the primitive value, which is 0
 * when the key is absent. Gson sets the fields directly rather than through the setters, so the
 * null-to-empty rule in setHtmlDescription applies only when code calls that setter.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

/*
 * CategorySpeciesRecords
 *This class defines details about each species resulted from the search
 *
 */

public class CategorySpeciesRecords {

    /**
     * Each JSON key matches its field name, so the annotation matters when a field is renamed: the
     * key must stay what the server sends.
     */
    @SerializedName("Image1Credit")
    public String Image1Credit;
    @SerializedName("Image1Url")
    public String Image1Url;
    @SerializedName("Image2Credit")
    public String Image2Credit;
    @SerializedName("Image2Url")
    public String Image2Url;
    @SerializedName("Image3Credit")
    public String Image3Credit;
    @SerializedName("Image3Url")
    public String Image3Url;
    @SerializedName("Sensitivity")
    public String Sensitivity;
    @SerializedName("SensitivityClass")
    public String SensitivityClass;
    @SerializedName("SpeciesCommonName")
    public String SpeciesCommonName;
    /**
     * This field is primitive, so a record whose JSON lacks this key still parses, with the ID
     * left at 0.
     */
    @SerializedName("SpeciesID")
    public long SpeciesID;
    @SerializedName("SpeciesScientificName")
    public String SpeciesScientificName;
    @SerializedName("SpeciesTypeDescription")
    public String SpeciesTypeDescription;
    @SerializedName("SpeciesTypeDescriptionPlural")
    public String SpeciesTypeDescriptionPlural;
    /**
     * Stored as an int, unlike the long SpeciesID and SpeciesTypeSortOrder, so values must stay
     * within int range.
     */
    @SerializedName("SpeciesTypeID")
    public int SpeciesTypeID;
    @SerializedName("SpeciesTypeSortOrder")
    public long SpeciesTypeSortOrder;
    /**
     * Kept as the text the JSON carries; the getter gives an empty string when it was missing.
     */
    @SerializedName("ThumbnailBytes")
    public String ThumbnailBytes;
    /**
     * The Java name differs in case from the JSON key HTMLDescription, and only this annotation
     * links the two.
     */
    @SerializedName("HTMLDescription")
    public String HtmlDescription;

    public long getSpeciesID() {
        return SpeciesID;
    }

    public void setSpeciesID(long speciesID) {
        SpeciesID = speciesID;
    }

    public int getSpeciesTypeID() {
        return SpeciesTypeID;
    }

    public void setSpeciesTypeID(int speciesTypeID) {
        SpeciesTypeID = speciesTypeID;
    }

    /**
     * Package-private, unlike the other getters, so only code in this package can read the common
     * name through it; null comes back as an empty string.
     */
    String getSpeciesCommonName() {
        return SpeciesCommonName != null ? SpeciesCommonName : "";
    }

    public void setSpeciesCommonName(String speciesCommonName) {
        SpeciesCommonName = speciesCommonName;
    }

    public String getSpeciesScientificName() {
        return SpeciesScientificName != null ? SpeciesScientificName : "";
    }

    public void setSpeciesScientificName(String speciesScientificName) {
        SpeciesScientificName = speciesScientificName;
    }

    public String   getThumbnailBytes() {
        return ThumbnailBytes != null ? ThumbnailBytes : "";
    }

    public void setThumbnailBytes(String thumbnailBytes) {
        ThumbnailBytes = thumbnailBytes;
    }

    public String getImage1Url() {
        return Image1Url != null ? Image1Url : "";
    }

    public void setImage1Url(String image1Url) {
        Image1Url = image1Url;
    }

    public String getImage2Url() {
        return Image2Url != null ? Image2Url : "";
    }

    public void setImage2Url(String image2Url) {
        Image2Url = image2Url;
    }

    public String getImage3Url() {
        return Image3Url != null ? Image3Url : "";
    }

    public void setImage3Url(String image3Url) {
        Image3Url = image3Url;
    }

    public String getImage1Credit() {
        return Image1Credit != null ? Image1Credit : "";
    }

    public void setImage1Credit(String image1Credit) {
        Image1Credit = image1Credit;
    }

    public String getImage2Credit() {
        return Image2Credit != null ? Image2Credit : "";
    }

    public void setImage2Credit(String image2Credit) {
        Image2Credit = image2Credit;
    }

    public String getImage3Credit() {
        return Image3Credit != null ? Image3Credit : "";
    }

    public void setImage3Credit(String image3Credit) {
        Image3Credit = image3Credit;
    }

    public String getSensitivityClass() {
        return SensitivityClass != null ? SensitivityClass : "";
    }

    public void setSensitivityClass(String sensitivityClass) {
        SensitivityClass = sensitivityClass;
    }

    public String getSensitivity() {
        return Sensitivity != null ? Sensitivity : "";
    }

    public void setSensitivity(String sensitivity) {
        Sensitivity = sensitivity;
    }


    public void setSpeciesTypeDescriptionPlural(String speciesTypeDescriptionPlural) {
        SpeciesTypeDescriptionPlural = speciesTypeDescriptionPlural;
    }

    public String getSpeciesTypeDescriptionPlural() {
        return SpeciesTypeDescriptionPlural != null ? SpeciesTypeDescriptionPlural : "";
    }

    public void setSpeciesTypeDescription(String speciesTypeDescription) {
        SpeciesTypeDescription = speciesTypeDescription;
    }

    public String getSpeciesTypeDescription() {
        return SpeciesTypeDescription != null ? SpeciesTypeDescription : "";
    }

    public void setSpeciesTypeSortOrder(long speciesTypeSortOrder) {
        SpeciesTypeSortOrder = speciesTypeSortOrder;
    }

    public long getSpeciesTypeSortOrder() {
        return SpeciesTypeSortOrder;
    }

    /**
     * A null argument is stored as an empty string, so right after this call getHtmlDescription
     * does not return null; the else-if test is always true when reached.
     */
    public void setHtmlDescription(String htmlDescription) {
        if (htmlDescription != null) {
            HtmlDescription = htmlDescription;
        } else if (htmlDescription == null) {
            HtmlDescription = "";
        }
    }

    /**
     * No null guard here: if Gson filled the record and the JSON had no HTMLDescription key, the
     * result is null.
     */
    public String getHtmlDescription() {
        return HtmlDescription;
    }
}
