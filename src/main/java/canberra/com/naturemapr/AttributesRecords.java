/*
 * Gson-mapped record describing one attribute of a category: its IDs, its name and description,
 * and its Type and Mandatory values, which are kept as strings exactly as the JSON keys deliver
 * them.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class AttributesRecords {
    @SerializedName("AttributeID")
    public long AttributeID;
    @SerializedName("CategoryID")
    public long CategoryID;
    @SerializedName("Name")
    public String Name;
    @SerializedName("Description")
    public String Description;
    @SerializedName("Type")
    public String Type;
    @SerializedName("Mandatory")
    public String Mandatory;

    /**
     * Copies each argument into the field of the same name, with no checks. Null strings are
     * stored as given.
     */
    public AttributesRecords(long _AttributeID, long _CategoryID, String _Name, String _Description, String _Type, String _Mandatory) {
        AttributeID = _AttributeID;
        CategoryID = _CategoryID;
        Name = _Name;
        Description = _Description;
        Type = _Type;
        Mandatory = _Mandatory;
    }

    /**
     * Read-only accessors for the public fields. The fields can still be assigned directly.
     */
    public long getAttributeID() { return AttributeID; }
    public long getCategoryID() { return CategoryID; }
    public String getName() { return Name; }
    public String getDescription() { return Description; }
    public String getType() { return Type; }
    public String getMandatory() { return Mandatory; }
}
