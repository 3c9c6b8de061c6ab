package com.fenletix.util.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenletix.commons.util.UUID;

/**
 * SQLite database file.
 * Use a private SQLite database file in the calling application's memory area.
 */
public class DeviceUUIDSqlite extends SQLiteOpenHelper {
    private static final String DATABASE_NAME       = "phenixiddb";
    /**
     * Raising the version runs onUpgrade, which drops the table and with it the stored UUID.
     */
    private static final int    DATABASE_VERSION    = 1;

    //  DATABASE TABLE NAME
    private static final String TABLE_PROPERTIES    = "properties";
    //  TABLE COLUMNS
    private static final String KEY_NAME            = "name";
    /**
     * Column order matters: getUUID reads name at index 0 and value at index 1 from a query of all
     * columns.
     */
    private static final String KEY_VALUE           = "value";
    //  KEY_NAME ROWS
    private static final String KEY_NAME_UUID       = "uuid";

    //

    /**
     * The Device UUID.
     * If a random UUID has not been created and stored for this device, then create one and store it.
     * @param context   Android application context.
     * @return          Device UUID.
     */
    public static String get(final Context context) {
        String string = DeviceUUIDSqlite.getUUID(context);
        if (string == null) {
            string = UUID.get();
            DeviceUUIDSqlite.putUUID(context, string);
        }
        return string;
    }

    /**
     * Get UUID value from SQLite database.
     * @param context   Android application context.
     * @return          Device UUID or null if has not been set.
     */
    private static String getUUID(final Context context) {
        return new DeviceUUIDSqlite(context).getUUID();
    }

    /**
     * Set UUID value in SQLite database.
     * @param context   Android application context.
     * @param value     Device UUID.
     */
    private static void putUUID(final Context context, final String value) {
        new DeviceUUIDSqlite(context).setUUID(value);
    }

    /**
     * Reset device-specific UUID.
     * @param context   Android application context.
     */
    public static void reset(final Context context) {
        new DeviceUUIDSqlite(context).deleteUUID();
    }

    /**
     * Constructor.
     * @param context   Android application context.
     */
    public DeviceUUIDSqlite(final Context context) {
        super(context, DeviceUUIDSqlite.DATABASE_NAME, null, DeviceUUIDSqlite.DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Create PROPERTIES table.
        // The PROPERTIES table holds key-value rows.
        final String CREATE_TABLE_PROPERTY = "CREATE TABLE " + DeviceUUIDSqlite.TABLE_PROPERTIES + "("
                + DeviceUUIDSqlite.KEY_NAME    + " TEXT, "
                + DeviceUUIDSqlite.KEY_VALUE   + " TEXT)";
        // The table has no unique constraint on name, so repeated setUUID calls add further rows
        // instead of replacing one.
        db.execSQL(CREATE_TABLE_PROPERTY);
    }

    /**
     * Any version change discards all rows rather than migrating them.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + DeviceUUIDSqlite.TABLE_PROPERTIES);
        // Create tables again.
        this.onCreate(db);
    }

    /**
     * Set UUID value in SQLite database.
     * Set this database's property.
     * @param value     UUID value.
     */
    public void setUUID(final String value) {
        final SQLiteDatabase db      =   this.getWritableDatabase();
        final ContentValues values  =   new ContentValues();
        // Set Key-Value.
        values.put(DeviceUUIDSqlite.KEY_NAME, DeviceUUIDSqlite.KEY_NAME_UUID);
        values.put(DeviceUUIDSqlite.KEY_VALUE, value);
        // Create new entry row.
        db.insert(DeviceUUIDSqlite.TABLE_PROPERTIES, null, values);
        // Each call opens and closes its own database handle; the helper keeps no open connection
        // between calls.
        db.close();
    }

    /**
     * Get UUID value from SQLite database.
     * Get this database's property value.
     * @return      UUID, or null if UUID not set.
     */
    public String getUUID() {
        try {
            final SQLiteDatabase db  = this.getWritableDatabase();
            // With several uuid rows, the query gives no ordering, so which row is read first is
            // not fixed.
            final Cursor c = db.query(DeviceUUIDSqlite.TABLE_PROPERTIES, null,
                    DeviceUUIDSqlite.KEY_NAME + "=?", new String[]{DeviceUUIDSqlite.KEY_NAME_UUID},
                    null, null, null);
            if (c != null) {
                // On an empty result there is no uuid yet: close the cursor and database and
                // return null.
                if (!c.moveToFirst()) {
                    c.close();
                    db.close();
                    return null;
                }
            }
            @SuppressWarnings("unused")
            final String name = c.getString(0);
            final String value = c.getString(1);
            c.close();
            db.close();
            return value;
        } catch (final Exception e) {
            // Returning null on any failure makes get generate and insert a new UUID.
            return null;
        }
    }

    /**
     * Delete Key-Value row.
     */
    public void deleteUUID() {
        // delete writes, but getReadableDatabase normally returns a writable database when one can
        // be opened.
        final SQLiteDatabase db = this.getReadableDatabase();
        // Deletes every uuid row, so duplicates from repeated inserts are all removed.
        db.delete(DeviceUUIDSqlite.TABLE_PROPERTIES, DeviceUUIDSqlite.KEY_NAME
                + "=?", new String[]{DeviceUUIDSqlite.KEY_NAME_UUID});
        db.close();
    }
}
