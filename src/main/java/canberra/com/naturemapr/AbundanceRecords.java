/*
 * Holds one abundance option that Gson fills from the JSON keys PrevalenceTypeID, Description and
 * SortOrder. The constructor can also set these fields directly, and the getters read them back.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

public class AbundanceRecords {
	@SerializedName("PrevalenceTypeID")
	public long PrevalenceTypeID = 0;

	@SerializedName("Description")
	public String Description = null;

	@SerializedName("SortOrder")
	public long SortOrder = 0;

	public AbundanceRecords(long abundanceTypeId, String description, long sortOrder){
		this.PrevalenceTypeID = abundanceTypeId;
		this.Description = description;
		this.SortOrder = sortOrder;
	}

	public long getPrevalenceTypeID(){
		return PrevalenceTypeID;
	}

	public String getDescription(){
		return Description;
	}

	public long getSortOrder(){
		return SortOrder;
	}
}
