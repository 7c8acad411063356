/*
 * Gathers static helpers around one lazily built instance: sharedManager must be called first,
 * since it stores the application context that most file and preference helpers read and creates
 * the instance whose fetchPath the folder helpers use. Small values go to SharedPreferences, lists
 * of maps are serialized to files in the app's files directory, sighting photos live in
 * per-sighting folders, and bitmaps are rounded, resized or subsampled. The species database is an
 * SQLiteOpenHelper whose tables are created on first open; each database getter goes through
 * query, which returns rows as maps of column name to String, and getters differ in returning
 * null, an empty list or an empty map when nothing matches.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers: stored values, the sighting and image-cache files, the photo album folders,
 * bitmaps, and the species database that APIClass fills.
 */
public class Utility {

    public static Utility sharedInstance;
    private static Context myContext;

    // APIClass stores a project's download date under this key followed by the project ID.
    static final String kLastCacheDateKey = "LastCacheDate_";
    /**
     * Returned in place of an empty stored date, that is, for a project never downloaded.
     */
    static final String kNeverCachedDate = "2015-01-01";

    private DatabaseHelper dbHelper;

    private Utility(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public static Utility sharedManager(Context context) {
        // Only the first call's context is kept; taking its application context avoids holding on
        // to an activity.
        if (sharedInstance == null) {
            myContext = context.getApplicationContext();
            sharedInstance = new Utility(myContext);
        }
        return sharedInstance;
    }

    // ---------------------------------------------------------------- stored values

    public static void saveStringValue(String key, String value) {
        // Each key gets its own preferences file holding one value under "var1"; commit writes
        // synchronously.
        myContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString("var1", value).commit();
    }

    public static String getStringValue(String key) {
        // An unsaved key reads as an empty string here, and getIntValue likewise reads 0.
        return myContext.getSharedPreferences(key, Context.MODE_PRIVATE).getString("var1", "");
    }

    public static void saveIntValue(String key, int value) {
        myContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt("var1", value).commit();
    }

    public static int getIntValue(String key) {
        return myContext.getSharedPreferences(key, Context.MODE_PRIVATE).getInt("var1", 0);
    }

    public static int getSiteID() {
        return getIntValue("SiteID");
    }

    public static void setSiteID(int siteID) {
        saveIntValue("SiteID", siteID);
    }

    public static String getLastCacheDateForProjectWithProjectID(int projectID) {
        String date = getStringValue(kLastCacheDateKey + projectID);
        // An unsaved date is an empty string, so it maps to kNeverCachedDate.
        return date.length() == 0 ? kNeverCachedDate : date;
    }

    public static boolean isSecondWarningPopup() {
        // Both methods share one key, so after setFirstWarningPopup this returns true.
        return getIntValue("SecondWarningPopup") == 1;
    }

    public static void setFirstWarningPopup() {
        saveIntValue("SecondWarningPopup", 1);
    }

    // ---------------------------------------------------------------- files

    private static Object readObject(File file) {
        // Null both for a missing file and for any stream or deserialization failure, so callers
        // see the two alike.
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.d("Utility", "unreadable " + file + ": " + e);
            return null;
        }
    }

    private static void writeObject(Object object, File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            // A failed write is only logged; the caller is not told.
            Log.d("Utility", "unwritable " + file + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, List<Object>>> getArrayFromFileWithFileName(String fileName) {
        // The cast is unchecked, so a file of another shape passes here and fails only when its
        // elements are read.
        return (List<Map<String, List<Object>>>) readObject(new File(myContext.getFilesDir(), fileName));
    }

    public static void saveArrayToPlistWithArray(List<Map<String, List<Object>>> array, String fileName) {
        // Copied into an ArrayList, which is Serializable whatever list the caller passed; the
        // maps and values inside must be Serializable too.
        writeObject(new ArrayList<>(array), new File(myContext.getFilesDir(), fileName));
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getCachedImageArrayFromFile(Context context, String fileName) {
        return (List<Map<String, Object>>) readObject(new File(context.getFilesDir(), fileName));
    }

    public static void saveImageCacheToPlistWithArray(Context context, List<Map<String, Object>> array, String fileName) {
        writeObject(new ArrayList<>(array), new File(context.getFilesDir(), fileName));
    }

    public static void deleteFile(String fileName) {
        // A missing file is ignored, as File.delete just returns false.
        new File(myContext.getFilesDir(), fileName).delete();
    }

    public static void createFolder(String folderName) {
        // Needs sharedManager to have run, since sharedInstance supplies the base path.
        new File(sharedInstance.fetchPath(), folderName).mkdirs();
    }

    public static void removeSighting(String sightingName) {
        File folder = new File(sharedInstance.fetchPath(), sightingName);
        // listFiles gives null when the folder does not exist, hence the check.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
        // The contents go first because File.delete removes only an empty directory.
        folder.delete();
    }

    /**
     * The folder that holds one sub-folder of photos per sighting; no trailing separator.
     */
    public String fetchPath() {
        File base = myContext.getExternalFilesDir(null);
        // getExternalFilesDir is null when shared storage is unavailable, so the album falls back
        // to internal storage.
        if (base == null)
            base = myContext.getFilesDir();
        File albums = new File(base, "Sightings");
        // Created on every call so callers can use the path straight away; when the folder exists,
        // mkdirs changes nothing.
        albums.mkdirs();
        return albums.getAbsolutePath();
    }

    // ---------------------------------------------------------------- bitmaps

    private static Bitmap roundedCopy(Bitmap bmp, int width, int height, int inset, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF target = new RectF(inset, inset, width - inset, height - inset);
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
        // where the mask is, leaving corners and inset transparent.
        canvas.drawRoundRect(target, radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // The whole source is scaled into the target; e.g. 100x100 with inset 5 draws the image at
        // 90x90 inside a 5-pixel clear border.
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), target, paint);
        return output;
    }

    public static Bitmap roundRectangleBmp(Bitmap bmp, int a, int radius) {
        return roundedCopy(bmp, bmp.getWidth(), bmp.getHeight(), a, radius);
    }

    public static Bitmap roundRectangleBmpHighDPI(Bitmap bmp, int a, int radius) {
        float density = myContext.getResources().getDisplayMetrics().density;
        // Inset and radius are given in dp: at density 2, an inset of 3 and a radius of 10 become
        // 6 and 20 pixels.
        return roundedCopy(bmp, bmp.getWidth(), bmp.getHeight(), (int) (a * density), radius * density);
    }

    public static Bitmap roundRectangleBmpWithNewSize(Bitmap bmp, int width, int height, int radius) {
        // Scaling to the new size ignores the aspect ratio.
        return roundedCopy(bmp, width, height, 0, radius);
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth, int newHeight) {
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // Stretches the whole source to fill the new size, with no aspect-ratio correction.
        new Canvas(output).drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                new Rect(0, 0, newWidth, newHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Decodes an image file, subsampled so that neither side is much over 1024 pixels.
     */
    public static Bitmap decodeFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving again would keep at least 1024 pixels, so the longer side ends
        // under 2048: 4000 gives 2 (2000 pixels), 1500 stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= 1024)
            sampleSize *= 2;
        // Fresh options, so inJustDecodeBounds is off for the real decode; for an unreadable file
        // the size is -1, the loop does not run and decodeFile returns null.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    // ---------------------------------------------------------------- other

    public static boolean dateIsBetween(Date date, Date from, Date to) {
        // Inclusive at both ends: a date equal to from or to counts as between.
        return !date.before(from) && !date.after(to);
    }

    public static void setTitleBar(Context context, TextView titleBar, String title) {
        // The typeface is loaded from assets on every call.
        titleBar.setTypeface(Typeface.createFromAsset(context.getAssets(),
                String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf")));
        titleBar.setText(title);
    }

    public static void setSubTitleBar(Context context, TextView subTitleBar, String subTitle) {
        // Same font as the title.
        setTitleBar(context, subTitleBar, subTitle);
    }

    public static boolean checkEmail(String email) {
        // Null is rejected before the pattern check.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean getWifiState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only Wi-Fi counts; a connected mobile network still gives false.
        return wifi != null && wifi.isConnected();
    }

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        Log.d("heap", String.format(Locale.US, "used %d KB of %d KB",
                (runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.maxMemory() / 1024));
    }

    /**
     * Free space of the app's storage, in MB.
     */
    public static long getAvailableInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Multiplied in long before dividing; e.g. 1,000,000 free blocks of 4096 bytes give 3906
        // MB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    // ---------------------------------------------------------------- database

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1: onCreate runs once, when the database file does not exist yet.
            super(context, Constant.kDatabaseFileName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ParentCategoryID defaults to 0, the value the parent-category queries select.
            db.execSQL("CREATE TABLE " + Constant.kDBSpeciesCategoryTableName + " (SiteID INTEGER, CategoryID INTEGER, Description TEXT, DescriptionPlural TEXT, ThumbnailBytes TEXT, ParentCategoryID INTEGER DEFAULT 0, GroupID INTEGER DEFAULT 0, SortOrder INTEGER)");
            db.execSQL("CREATE TABLE " + Constant.kDBCategorySpeciesTableName + " (SiteID INTEGER, Species_ID INTEGER, Category_ID INTEGER, ScientificName TEXT, CommonName TEXT, ThumbnailBytes TEXT, HTMLDescription TEXT, Image1Url TEXT, Image1Credit TEXT, Image2Url TEXT, Image2Credit TEXT, Image3Url TEXT, Image3Credit TEXT, Sensitivity TEXT, SensitivityClass TEXT, SpeciesTypeDescription TEXT, SpeciesTypeDescriptionPlural TEXT, SpeciesTypeSortOrder INTEGER)");
            db.execSQL("CREATE TABLE " + Constant.kDBLocationsTableName + " (SiteID INTEGER, LocationAreaID INTEGER, Description TEXT, ThumbnailBytes TEXT, HTMLDescription TEXT)");
            db.execSQL("CREATE TABLE " + Constant.kDBLocationSpeciesTableName + " (SiteID INTEGER, LocationAreaID INTEGER, SpeciesTypeID INTEGER, SpeciesID INTEGER, ThumbnailBytes TEXT, SpeciesTypeSortOrder INTEGER)");
            db.execSQL("CREATE TABLE " + Constant.kDBCategoryGroupTableName + " (SiteID INTEGER, GroupID INTEGER, Description TEXT, DescriptionPlural TEXT, ThumbnailBytes TEXT)");
            // These three lookup tables have no SiteID and are keyed by ID; the site-scoped tables
            // have no key, so repeated rows are accepted.
            db.execSQL("CREATE TABLE " + Constant.kDBAbundanceTableName + " (PrevalenceTypeID INTEGER PRIMARY KEY, Description TEXT, SortOrder INTEGER)");
            db.execSQL("CREATE TABLE " + Constant.kDBAttributeTableName + " (AttributeID INTEGER PRIMARY KEY, CategoryID INTEGER, Name TEXT, Description TEXT, Type TEXT, Mandatory TEXT)");
            db.execSQL("CREATE TABLE " + Constant.kDBAttributeOptionTableName + " (AttributeOptionID INTEGER PRIMARY KEY, AttributeID INTEGER, Description TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The database that APIClass fills with a downloaded project.
     */
    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls do not reopen it; the
        // first call may create the tables.
        return dbHelper.getWritableDatabase();
    }

    /**
     * Runs a query; every value comes back as a String, NULL as "".
     */
    private List<Map<String, Object>> query(String sql, Object... args) {
        // Each argument is bound as its String.valueOf text, e.g. siteID 7 as "7".
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++)
            selectionArgs[i] = String.valueOf(args[i]);
        List<Map<String, Object>> rows = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    // NULL and empty text both come back as "", so callers cannot tell them apart;
                    // numbers arrive as text.
                    row.put(cursor.getColumnName(i), value == null ? "" : value);
                }
                rows.add(row);
            }
        } finally {
            // Closed in finally so a failing read does not leak the cursor.
            cursor.close();
        }
        return rows;
    }

    private static <T> List<T> nullIfEmpty(List<T> rows) {
        // Callers of the methods using this get null, not an empty list, when nothing matches.
        return rows.isEmpty() ? null : rows;
    }

    private static Map<String, Object> first(List<Map<String, Object>> rows) {
        // Null when nothing matches; extra rows are ignored.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<String> thumbnails(List<Map<String, Object>> rows) {
        List<String> thumbs = new ArrayList<>();
        for (Map<String, Object> row : rows)
            thumbs.add((String) row.get("ThumbnailBytes"));
        return thumbs;
    }

    private static final String CATEGORY = "SELECT * FROM " + Constant.kDBSpeciesCategoryTableName + " WHERE SiteID = ?";
    /**
     * Leaves out ThumbnailBytes; the OnlyThumbnail methods fetch that column separately, page by
     * page.
     */
    private static final String CATEGORY_NO_THUMB = "SELECT SiteID, CategoryID, Description, DescriptionPlural, ParentCategoryID, GroupID, SortOrder FROM "
            + Constant.kDBSpeciesCategoryTableName + " WHERE SiteID = ?";
    /**
     * CategoryID breaks SortOrder ties so equal sort orders keep a fixed order.
     */
    private static final String BY_SORT_ORDER = " ORDER BY SortOrder, CategoryID";
    private static final String SPECIES_NO_THUMB = "SELECT SiteID, Species_ID, Category_ID, ScientificName, CommonName, HTMLDescription, Image1Url, Image1Credit, Image2Url, Image2Credit, Image3Url, Image3Credit, Sensitivity, SensitivityClass, SpeciesTypeDescription, SpeciesTypeDescriptionPlural, SpeciesTypeSortOrder FROM "
            + Constant.kDBCategorySpeciesTableName;
    private static final String SPECIES_THUMB = "SELECT ThumbnailBytes FROM " + Constant.kDBCategorySpeciesTableName;
    /**
     * Species_ID breaks name ties; the list and thumbnail queries share this order, so page offset
     * n in the thumbnails matches row n of the list.
     */
    private static final String BY_NAME = " ORDER BY ScientificName, Species_ID";

    public List<Map<String, Object>> getCategoryGroupWithSiteID(int siteID) {
        return nullIfEmpty(query("SELECT * FROM " + Constant.kDBCategoryGroupTableName + " WHERE SiteID = ? ORDER BY GroupID", siteID));
    }

    public Map<String, Object> getCategoryGroupInfoWithGroupID(String groupID, int siteID) {
        return first(query("SELECT * FROM " + Constant.kDBCategoryGroupTableName + " WHERE SiteID = ? AND GroupID = ?", siteID, groupID));
    }

    public List<Map<String, Object>> getSpeciesCategoryWithSiteID(int siteID) {
        return query(CATEGORY + BY_SORT_ORDER, siteID);
    }

    public List<Map<String, Object>> getParentSpeciesCategoryWithSiteID(int siteID) {
        // ParentCategoryID 0, the column default, marks top-level categories.
        return query(CATEGORY + " AND ParentCategoryID = 0" + BY_SORT_ORDER, siteID);
    }

    public List<Map<String, Object>> getSubCategoryWithSiteID(int siteID, int parentCategoryID) {
        return nullIfEmpty(query(CATEGORY + " AND ParentCategoryID = ?" + BY_SORT_ORDER, siteID, parentCategoryID));
    }

    public List<Map<String, Object>> getParentCategoryListInGroup(int siteID, int groupID) {
        return query(CATEGORY + " AND GroupID = ? AND ParentCategoryID = 0" + BY_SORT_ORDER, siteID, groupID);
    }

    public List<Map<String, Object>> getCategoryListInGroup(int siteID, int groupID) {
        return query(CATEGORY + " AND GroupID = ?" + BY_SORT_ORDER, siteID, groupID);
    }

    public Map<String, Object> getCategoryInfoWithCategoryID(String categoryID, int siteID) {
        return first(query(CATEGORY_NO_THUMB + " AND CategoryID = ?", siteID, categoryID));
    }

    public Map<String, Object> getCategoryInfoAndThumbWithCategoryID(String categoryID, int siteID) {
        return first(query(CATEGORY + " AND CategoryID = ?", siteID, categoryID));
    }

    public Map<String, Object> getSpeciesCategoryWithSpeciesID(String speciesID, int siteID) {
        return first(query("SELECT * FROM " + Constant.kDBCategorySpeciesTableName + " WHERE SiteID = ? AND Species_ID = ?", siteID, speciesID));
    }

    /**
     * Category 0 stands for every species of the site.
     */
    private static String speciesOfCategory(int categoryID) {
        // The zero form still has a placeholder for the category, which is true for 0, so both
        // forms take siteID then categoryID in the same order.
        return categoryID == 0 ? " WHERE SiteID = ? AND CAST(? AS INTEGER) = 0" : " WHERE SiteID = ? AND Category_ID = ?";
    }

    public List<Map<String, Object>> getCategorySpeciesWithID(int categoryID, int siteID) {
        return nullIfEmpty(query("SELECT * FROM " + Constant.kDBCategorySpeciesTableName + speciesOfCategory(categoryID) + BY_NAME, siteID, categoryID));
    }

    public List<Map<String, Object>> getCategorySpeciesWithIDNoThumbnail(int categoryID, int siteID) {
        return query(SPECIES_NO_THUMB + speciesOfCategory(categoryID) + BY_NAME, siteID, categoryID);
    }

    public List<String> getCategorySpeciesWithIDOnlyThumbnail(int categoryID, int siteID, int offset, int count) {
        // Arguments follow the placeholders, so count binds to LIMIT and offset to OFFSET; e.g.
        // offset 20 and count 10 return the 21st to 30th names.
        return thumbnails(query(SPECIES_THUMB + speciesOfCategory(categoryID) + BY_NAME + " LIMIT ? OFFSET ?", siteID, categoryID, count, offset));
    }

    /**
     * "Category_ID IN (?, ?, ...)" for the categories' IDs, with the IDs appended to args.
     */
    private static String inCategories(List<Map<String, Object>> categories, List<Object> args) {
        StringBuilder marks = new StringBuilder(" AND Category_ID IN (");
        if (categories != null) {
            for (Map<String, Object> category : categories) {
                // args already holds siteID, so the first category gets "?" and the rest ", ?";
                // categories A and B give IN (?, ?) and args [siteID, A, B].
                marks.append(args.size() > 1 ? ", ?" : "?");
                args.add(category.get("CategoryID"));
            }
        }
        return marks.append(")").toString();
    }

    public List<Map<String, Object>> getSubCategorySpeciesWithIDNoThumbnail(int parentCategoryID, List<Map<String, Object>> categories, int siteID) {
        List<Object> args = new ArrayList<>();
        args.add(siteID);
        // Called after siteID is added, so the category IDs bind right after it, matching the
        // order of the SQL.
        String in = inCategories(categories, args);
        return query(SPECIES_NO_THUMB + " WHERE SiteID = ?" + in + BY_NAME, args.toArray());
    }

    public List<String> getSubCategorySpeciesWithIDOnlyThumbnail(int parentCategoryID, List<Map<String, Object>> categories, int siteID, int offset, int count) {
        List<Object> args = new ArrayList<>();
        args.add(siteID);
        String in = inCategories(categories, args);
        // count and offset are appended after the category IDs, matching LIMIT ? OFFSET ? at the
        // end of the SQL.
        args.add(count);
        args.add(offset);
        return thumbnails(query(SPECIES_THUMB + " WHERE SiteID = ?" + in + BY_NAME + " LIMIT ? OFFSET ?", args.toArray()));
    }

    public List<Map<String, Object>> getLocations() {
        // Scoped to the stored site ID rather than a parameter, as are the other location queries.
        return nullIfEmpty(query("SELECT * FROM " + Constant.kDBLocationsTableName + " WHERE SiteID = ? ORDER BY Description", getSiteID()));
    }

    public List<Map<String, Object>> getLocationCategoryWithLocationID(String locationID) {
        // The stored site ID is bound twice, once for the outer categories and once for the
        // subquery, followed by the location.
        return nullIfEmpty(query(CATEGORY + " AND CategoryID IN (SELECT SpeciesTypeID FROM " + Constant.kDBLocationSpeciesTableName
                + " WHERE SiteID = ? AND LocationAreaID = ?)" + BY_SORT_ORDER, getSiteID(), getSiteID(), locationID));
    }

    /**
     * A species belongs to a location only if site, species and category all match a
     * location-species row.
     */
    private static final String LOCATION_SPECIES = "SELECT cs.* FROM " + Constant.kDBCategorySpeciesTableName + " cs JOIN "
            + Constant.kDBLocationSpeciesTableName + " ls ON cs.SiteID = ls.SiteID AND cs.Species_ID = ls.SpeciesID AND cs.Category_ID = ls.SpeciesTypeID"
            + " WHERE ls.SiteID = ? AND ls.LocationAreaID = ?";

    public List<Map<String, Object>> getLocationSpeciesWithLocationID(String locationID) {
        return nullIfEmpty(query(LOCATION_SPECIES + " ORDER BY cs.ScientificName", getSiteID(), locationID));
    }

    /**
     * The species at the location of the category and of its subcategories.
     */
    public List<Map<String, Object>> getLocationCategorySpeciesWithLocationID(String locationID, String categoryID) {
        // Binds site, location, then the category ID twice: once for the category itself and once
        // as the parent whose children also count.
        return nullIfEmpty(query(LOCATION_SPECIES + " AND (cs.Category_ID = ? OR cs.Category_ID IN (SELECT CategoryID FROM " + Constant.kDBSpeciesCategoryTableName
                + " WHERE SiteID = ls.SiteID AND ParentCategoryID = ?)) ORDER BY cs.ScientificName", getSiteID(), locationID, categoryID, categoryID));
    }

    public List<Map<String, Object>> getAbundanceTypes() {
        return query("SELECT * FROM " + Constant.kDBAbundanceTableName + " ORDER BY SortOrder");
    }

    public Map<String, Object> getAbundanceTypeWithID(String prevalenceTypeID) {
        Map<String, Object> row = first(query("SELECT * FROM " + Constant.kDBAbundanceTableName + " WHERE PrevalenceTypeID = ?", prevalenceTypeID));
        // Unlike the other single-row getters, a missing ID gives an empty map instead of null.
        return row == null ? new HashMap<String, Object>() : row;
    }

    public List<Map<String, Object>> getAttributesWithCategoryID(String categoryID) {
        return query("SELECT * FROM " + Constant.kDBAttributeTableName + " WHERE CategoryID = ? ORDER BY AttributeID", categoryID);
    }

    public List<Map<String, Object>> getAttributeOptionsWithAttributeID(String attributeID) {
        return query("SELECT * FROM " + Constant.kDBAttributeOptionTableName + " WHERE AttributeID = ? ORDER BY AttributeOptionID", attributeID);
    }
}
