/*
 * Gathers the app's shared strings: the API base address and a login endpoint name, cache and
 * database file names, database table names, alert titles and texts, and notification names.
 */
package canberra.com.naturemapr;

/*
 * constants used in this app
 *
 */

public class Constant {
    /**
     * These fields are static but not final, so any code in the package can reassign them and
     * every later reader sees the new value.
     */
    static String kURL="https://api.sightings.example/api/V2/";
    static String kLogin ="Login";
    static String kCategoryCacheFileName="PlantsCategoryInfo";
    static String kLocationsCacheFileName="LocationsInfo";
    /**
     * Unlike the two cache names above, this file name includes its .plist extension.
     */
    static String kProjectsInfoFileName="ProjectsInfo.plist";

    /**
     * Name of the database file; the constants below it name its tables.
     */
    static String kDatabaseFileName="NatureMap.db";
    static String kDBSpeciesCategoryTableName="SPECIES_CATEGORY";
    static String kDBCategorySpeciesTableName="CATEGORY_SPECIES";
    static String kDBLocationsTableName="LOCATIONS";
    static String kDBLocationSpeciesTableName="LOCATIONS_SPECIES";
    static String kDBCategoryGroupTableName="CATEGORY_GROUP";
    static String kDBAbundanceTableName="ABUNDANCE";
    static String kDBAttributeTableName="CATEGORY_ATTRIBUTES";
    static String kDBAttributeOptionTableName="CATEGORY_OPTION_ATTRIBUTES";

    /**
     * User-facing text; changing one of these strings changes what the user reads wherever it is
     * shown.
     */
    static String kUpdateMessage="You need to download an important update containing the latest location and species lists. Would you like to download now?";

    /**
     * The gallery and camera variants share the same title but differ in the message; the camera
     * one points the user to Location Services.
     */
    static String kInvalidSightingTitleFromGallery="Invalid Image";
    static String kInvalidSightingMessageFromGallery="The selected image does not contain valid GPS location information. Please select another image.";

    static String kInvalidSightingTitleFromCamera="Invalid Image";
    static String kInvalidSightingMessageFromCamera="The selected image does not contain valid GPS location information. Please enable Location Services for Canberra Nautre Map in your phone`s Settings.";


    /**
     * Title and message pair for an image save that fails because the device is short of space.
     */
    static String kNeedMoreFreeStorageTitle="Insufficient storage";
    static String kNeedMoreFreeStorageMessage="Insufficient storage available to save image. Please free up some space on your device and try again.";

    static String kClearCacheAlertTitle="Clear Image Cache";
    static String kClearCacheAlertText="Previously stored full size images will be removed from this device and require an internet connection to be viewed again.";

    static String kFirstCacheAlertTitle="Important Download Required";
    static String kFirstCacheAlertText = "Canberra Nature Map needs to download the latest species lists onto this device.";

    static String kServerIsDownAlertTitle ="Server is down";
    static String kServerIsDownAlertText ="Server seems down. Please try again later.";


    /**
     * Each notification name is the same string as its constant's own identifier, so the names are
     * all distinct and easy to search for.
     */
    static String NatureMapProjectTableUpdateNotification="NatureMapProjectTableUpdateNotification";
    static String NatureMapServerLocationsUpdateNotification="NatureMapServerLocationsUpdateNotification";
    static String NatureMapServerSpeciesUpdateNotification="NatureMapServerSpeciesUpdateNotification";
    static String NatureMapSpeciesUpdateSuccessNotification="NatureMapSpeciesUpdateSuccessNotification";
    static String NatureMapLocationsUpdateSuccessNotification="NatureMapLocationsUpdateSuccessNotification";
    static String NatureMapTableReloadNotification="NatureMapTableReloadNotification";
    static String NatureMapUploadingCompleteNotification ="NatureMapUploadingCompleteNotification";
    static String NatureMapLoginNotification="NatureMapLoginNotification";
    static String NatureMapReceiveSightingCountNotification="NatureMapReceiveSightingCountNotification";

}
