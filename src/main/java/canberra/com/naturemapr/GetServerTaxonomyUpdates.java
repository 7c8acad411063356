/*
 * Holds two long values, Locations and Species, which Gson maps from JSON keys of the same names;
 * code can also build one through the constructor.
 */
package canberra.com.naturemapr;

import com.google.gson.annotations.SerializedName;

/*
 * GetServerTaxonomyUpdates
 *
 */

public class GetServerTaxonomyUpdates {

    public GetServerTaxonomyUpdates(long Locations,long Species) {
        this.Locations=Locations;
        this.Species=Species;
    }

   @SerializedName("Locations")
   public long Locations;

   @SerializedName("Species")
   public long Species;


    public long getLocations() {
        return Locations ;
    }

    public long getSpecies() {
        return Species ;
    }

}
