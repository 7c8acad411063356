/*
 * Gson-mapped record for one selectable option of an attribute, pairing the option's ID with its
 * owning attribute's ID and its display text.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class AttributeOptionRecords {
    @SerializedName("AttributeOptionID")
    public long AttributeOptionID;
    @SerializedName("AttributeID")
    public long AttributeID;
    @SerializedName("Description")
    public String Description;

    public AttributeOptionRecords(long _AttributeOptionID, long _AttributeID, String _Description) {
        AttributeOptionID = _AttributeOptionID;
        AttributeID = _AttributeID;
        Description = _Description;
    }

    public long getAttributeOptionID() { return AttributeOptionID; }
    public long getAttributeID() { return AttributeID; }
    public String getDescription() { return Description; }
}
