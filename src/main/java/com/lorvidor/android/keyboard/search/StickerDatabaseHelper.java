/*
 * Owns the SQLite file "keyboard.db" at version 1 and creates a single sticker table, which keys
 * rows by an autoincrement _id and stores pack id, sticker id, description, local and remote URLs
 * and an integer priority. upgradeTables rebuilds a table to add a "smt" TEXT column inside one
 * transaction. It renames the table to a "_temp" copy, creates the new schema, copies every row
 * across with "smt01" in the new column, and then drops the copy.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the sticker database.
 */
public class StickerDatabaseHelper extends SQLiteOpenHelper {
    private final static String DBNAME = "keyboard.db";
    /**
     * Database table name for stickers.
     */
    public static final String TABLE_STICKER = "sticker";


    /**
     * Column names shared with the code that builds queries and ContentValues for this table.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_STICKER_PACK_ID = "sticker_pack_id";
    public static final String FIELD_STICKER_ID = "sticker_id";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_LOCAL_URL = "local_url";
    public static final String FIELD_URL = "url";
    public static final String FIELD_PRIORITY = "priority";


    public final static int VERSION_1 = 1;
    // Column definitions without the closing parenthesis, so extra columns can be appended
    private static final String SQL_CREATE_COLUMNS = "CREATE TABLE " +
            TABLE_STICKER + " (" +
            FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            FIELD_STICKER_PACK_ID + " TEXT, " +
            FIELD_STICKER_ID + " TEXT, " +
            FIELD_DESCRIPTION + " TEXT, " +
            FIELD_LOCAL_URL + " TEXT, " +
            FIELD_URL + " TEXT, " +
            FIELD_PRIORITY + " INTEGER";
    private static final String SQL_CREATE_MAIN = SQL_CREATE_COLUMNS + ")";

    /**
     * Version 1 is passed, so the framework calls onCreate on a fresh file and onUpgrade only once
     * this number is raised.
     */
    StickerDatabaseHelper(Context context){
        super(context, DBNAME, null, VERSION_1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_MAIN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    protected void upgradeTables(SQLiteDatabase db,String tablename, String fieldname) {
        try{
            db.beginTransaction();
            String sql_temp = tablename+ "_temp";
            // The rename has to come first, so the new table can take the original name while the
            // old rows are still there to copy.
            db.execSQL("ALTER TABLE " + tablename + " RENAME TO " + sql_temp);
            StringBuilder sb = new StringBuilder();
            sb.append(SQL_CREATE_COLUMNS);
            sb.append(" , ");
            sb.append("smt");
            sb.append(" TEXT)");
            // The new table is created from SQL_CREATE_COLUMNS, so it gets the sticker table's
            // name and columns plus smt.
            db.execSQL(sb.toString());
            StringBuilder sb_select = new StringBuilder();
            sb_select.append(FIELD_ID);
            sb_select.append(",");
            sb_select.append(FIELD_STICKER_PACK_ID);
            sb_select.append(",");
            sb_select.append(FIELD_STICKER_ID);
            sb_select.append(",");
            sb_select.append(FIELD_DESCRIPTION);
            sb_select.append(",");
            sb_select.append(FIELD_LOCAL_URL);
            sb_select.append(",");
            sb_select.append(FIELD_URL);
            sb_select.append(",");
            sb_select.append(FIELD_PRIORITY);
            StringBuilder sb_insert = new StringBuilder();
            sb_insert.append("INSERT INTO ");
            sb_insert.append(tablename);
            sb_insert.append(" (");
            sb_insert.append(sb_select);
            sb_insert.append(",");
            sb_insert.append("smt");
            sb_insert.append(")  SELECT ");
            sb_insert.append(sb_select);
            // Each copied row gets the literal 'smt01' as its smt value.
            sb_insert.append(",'smt01'");
            sb_insert.append(" FROM ");
            sb_insert.append(sql_temp);
            db.execSQL(sb_insert.toString());
            db.execSQL("DROP TABLE IF EXISTS " + sql_temp);
            // The transaction is marked successful only after the drop. Any exception skips this
            // line, so endTransaction rolls back every step and leaves the original table in
            // place.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }
}
