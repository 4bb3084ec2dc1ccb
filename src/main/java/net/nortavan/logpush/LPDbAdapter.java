/*
 * Queues tag operations in a SQLite table: each add call inserts one row under an increasing id,
 * either setting a string tag, setting a date tag or deleting a tag. query replays rows in id
 * order into SetDeleteTags up to size limits and returns them with the last id read, and
 * clearUntil deletes every row up to a given id. Every operation closes the helper when done. A
 * SQLiteException deletes the whole database file, dropping all queued rows.
 */
package net.nortavan.logpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Date;

class LPDbAdapter {
    private static final String DATABASE_NAME = "logpush";
    private static final String KEY_DATETIME_VALUE = "datetime_value";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_OP_TYPE = "op_type";
    private static final String KEY_STRING_VALUE = "string_value";
    public static final int MIN_ID = 0;
    /**
     * Stored in op_type; query throws on any other value.
     */
    private static final int OP_TYPE_DELETE_TAG = 2;
    private static final int OP_TYPE_TAG = 1;
    private static final String TABLE = "tags";
    private static final String TAG = LPDbAdapter.class.getSimpleName();
    private static final int DATABASE_VERSION = 1;
    private final LPDatabaseHelper mDb;

    public LPDbAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    public LPDbAdapter(Context context, String databaseName) {
        this.mDb = new LPDatabaseHelper(context, databaseName);
    }

    private static class LPDatabaseHelper extends SQLiteOpenHelper {
        /**
         * AUTOINCREMENT keeps ids rising in insertion order, which the ordered read and the
         * up-to-id delete rely on. Set rows fill string_value or datetime_value, and delete rows
         * leave both null.
         */
        private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + KEY_OP_TYPE
                + " INTEGER NOT NULL, " + KEY_NAME + " TEXT NOT NULL, " + KEY_STRING_VALUE + " TEXT NULL, " + KEY_DATETIME_VALUE + " INTEGER NULL);";
        private final File mDatabaseFile;

        LPDatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
            // The file path is kept so deleteDatabase can remove the file itself.
            mDatabaseFile = context.getDatabasePath(databaseName);
        }

        public void deleteDatabase() {
            Logger.lib.i(TAG, "Deleting database");
            // Closed first so no open connection holds the file being deleted.
            close();
            if (!mDatabaseFile.delete()) {
                Logger.lib.i(TAG, "Failed to delete: " + mDatabaseFile);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.lib.v(TAG, CREATE_TABLE);
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops the table, losing any queued rows.
            String drop = "DROP TABLE IF EXISTS " + TABLE;
            Logger.lib.v(TAG, drop);
            db.execSQL(drop);
            onCreate(db);
        }
    }

    public long addDeleteTag(String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OP_TYPE, OP_TYPE_DELETE_TAG);
        initialValues.put(KEY_NAME, name);
        return insertRow(initialValues);
    }

    public long addTag(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OP_TYPE, OP_TYPE_TAG);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_STRING_VALUE, value);
        return insertRow(initialValues);
    }

    public long addTag(String name, Date value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OP_TYPE, OP_TYPE_TAG);
        initialValues.put(KEY_NAME, name);
        // Stored as epoch milliseconds; a null Date throws here.
        initialValues.put(KEY_DATETIME_VALUE, value.getTime());
        return insertRow(initialValues);
    }

    public void clearUntil(long maxID) {
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // The bound is inclusive: clearUntil(5) removes ids 1 to 5, while rows inserted after
            // the id was read keep higher ids and stay.
            String sql = "DELETE FROM " + TABLE + " WHERE ID <= " + maxID;
            Logger.lib.v(TAG, sql);
            db.execSQL(sql);
        } catch (SQLiteException e) {
            Logger.lib.e(TAG, e);
            mDb.deleteDatabase();
        } finally {
            mDb.close();
        }
    }

    public QueryResult query() {
        Cursor cursor = null;
        // Stays 0 when no row is read; ids start at 1, so clearUntil(0) deletes nothing.
        int maxId = 0;
        SetDeleteTags tags = new SetDeleteTags();
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            String sql = "SELECT " + KEY_ID + ", " + KEY_OP_TYPE + ", " + KEY_NAME + ", " + KEY_STRING_VALUE + ", " + KEY_DATETIME_VALUE + "  FROM " + TABLE
                    + " ORDER BY " + KEY_ID + " ASC";
            Logger.lib.v(TAG, sql);
            cursor = db.rawQuery(sql, null);
            // The limits are checked after moving to a row but before reading it. Once either set
            // is full, that row and later ones keep ids above maxId and survive clearUntil(maxId).
            while (cursor.moveToNext() && tags.getTags().size() < QueryResult.MAX_TAGS_SIZE && tags.getDeleteTags().size() < QueryResult.MAX_DELETE_TAGS_SIZE) {
                maxId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                int op_type = cursor.getInt(cursor.getColumnIndex(KEY_OP_TYPE));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                switch (op_type) {
                    case OP_TYPE_TAG:
                        String string_value = cursor.getString(cursor.getColumnIndex(KEY_STRING_VALUE));
                        // A non-null string marks a string tag; otherwise the row is read as a
                        // date tag.
                        if (string_value != null) {
                            tags.setTag(name, string_value);
                        } else {
                            long datetime_value = cursor.getLong(cursor.getColumnIndex(KEY_DATETIME_VALUE));
                            tags.setTag(name, new Date(datetime_value));
                        }
                        break;

                    case OP_TYPE_DELETE_TAG:
                        tags.deleteTag(name);
                        break;

                    default:
                        // IllegalStateException is not a SQLiteException, so it passes out without
                        // deleting the database.
                        throw new IllegalStateException("Unexpected op_type: " + op_type);
                }
            }
        } catch (SQLiteException e) {
            Logger.lib.e(TAG, e);
            mDb.deleteDatabase();
            // Callers get an empty result instead of the error.
            return QueryResult.createEmpty();
        } finally {
            mDb.close();
            if (cursor != null) {
                cursor.close();
            }
        }

        return new QueryResult(maxId, tags);
    }

    private long insertRow(ContentValues initialValues) {
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            Logger.lib.v(TAG, "Insert: " + initialValues);
            // Returns the new row id, or -1 if the insert fails without throwing.
            return db.insert(TABLE, null, initialValues);
        } catch (SQLiteException e) {
            Logger.lib.e(TAG, e);
            mDb.deleteDatabase();
            // Rethrown after the database is removed, so the caller still sees the failure.
            throw e;
        } finally {
            mDb.close();
        }
    }
}
