/*
 * Provides SQLite storage for three tables: artist JSON keyed by artist name with a timestamp,
 * song JSON keyed by song name, and a set of poll ids. getInstance hands out one shared helper.
 * openDB must succeed to set the db field before any data method runs, and closeDB closes it.
 * Every data method runs inside a transaction on that field, catches every exception, prints it
 * and falls back to false, null, 0 or an empty list. The artist timestamp, together with
 * getArtistCount, isArtistTableFull, getOldestArtist and deleteArtist, lets a caller cap the
 * artist table by removing its least recently written row.
 */
package com.dorvanix.unicornradio.assets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper dInstance;

    /**
     * Synchronized so that concurrent first calls create only one helper. The context from the
     * first call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if(dInstance == null){
            dInstance = new DatabaseHelper(context,DATABASE_NAME,null,DATABASE_VERSION);
        }

        return dInstance;
    }

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    public static final String DATABASE_NAME  = "CentavaDatabase";

    // Artists table name
    private static final String ARTIST_TABLE = "Artist";

    /**
     * These column names must match the literal names written into CREATE_ARTIST_TABLE, which does
     * not build its SQL from these constants.
     */
    private static final String ARTIST_JSON = "artist_json";
    private static final String ARTIST_NAME = "artist_name";
    private static final String ARTIST_DATE = "artist_date";

    //Song table name
    private static final String SONGS_TABLE = "Songs";
    /**
     * Public because getAllSongsFromTable also uses them as the keys of the ContentValues it
     * returns.
     */
    public static final String SONG_JSON = "song_json";
    public static final String SONG_NAME = "song_name";

    public static final String TABLE_POLLS = "Polls";
    private static final String KEY_POLL_ID = "poll_id";

    /**
     * Shared by every data method and assigned only by openDB. Until openDB succeeds it is null.
     */
    private SQLiteDatabase db;




    /**
     * getInstance calls this with DATABASE_NAME and DATABASE_VERSION. A null factory selects the
     * default cursor.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // song_name is the primary key, so inserting a name that already exists makes
        // insertOrThrow throw and insertSongToDB return false.
        String CREATE_SONGS_TABLE = String.format("CREATE TABLE IF NOT EXISTS \"%s\" (\"%s\" VARCHAR PRIMARY KEY  NOT NULL  UNIQUE , \"%s\" VARCHAR NOT NULL );", SONGS_TABLE , SONG_NAME , SONG_JSON);
        // poll_id is the primary key, so inserting the same id twice makes
        // insertPollIdToPollsTable return false.
        String CREATE_POLL_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s( %s INTEGER PRIMARY KEY  NOT NULL  UNIQUE);", TABLE_POLLS,KEY_POLL_ID);

        // artist_date defaults to CURRENT_TIMESTAMP, which SQLite writes in UTC as 'YYYY-MM-DD
        // HH:MM:SS'. updateArtist writes the same text shape, so sorting this column as text sorts
        // it by time.
        final String CREATE_ARTIST_TABLE= "CREATE TABLE IF NOT EXISTS \"Artist\" (\"artist_name\" VARCHAR PRIMARY KEY  NOT NULL ," +
                " \"artist_json\" VARCHAR, \"artist_date\" DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP);";


        db.execSQL(CREATE_ARTIST_TABLE);

        db.execSQL(CREATE_SONGS_TABLE);

        db.execSQL(CREATE_POLL_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the artist and song tables and recreates them empty. Polls is
        // not dropped, and its rows survive because its CREATE uses IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS "+ARTIST_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+SONGS_TABLE);
        onCreate(db);
    }

    /**
     * getWritableDatabase creates or upgrades the file first if needed, through onCreate or
     * onUpgrade. A SQLException leaves db unset and returns false.
     */
    public boolean openDB()
    {
        try
        {
            db = getWritableDatabase();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Closes the shared connection; requires an earlier successful openDB.
     */
    public void closeDB()
    {
        db.close();
    }

    /**
     * Inserts a new artist row whose date comes from the column default. An existing name breaks
     * the primary key, so insertOrThrow throws, the transaction rolls back and the method returns
     * false.
     */
    public boolean saveArtist(String artist_name, String artist_json){

        boolean success = false;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put(ARTIST_NAME, artist_name);

            values.put(ARTIST_JSON, artist_json);
            db.insertOrThrow(ARTIST_TABLE, null, values);
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"saveArtist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            // endTransaction commits only if setTransactionSuccessful was reached. An exception
            // skips that call, so the work is rolled back. The same pattern runs through every
            // method below.
            db.endTransaction();
        }
        return success;
    }

    /**
     * Stamps the artist's date with the current UTC time so that getOldestArtist ranks the artist
     * as newest. update's row count is not checked, so an unknown name still returns true.
     */
    public boolean updateArtist(String artist_name){

        boolean success = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // UTC keeps this text in the same clock as the CURRENT_TIMESTAMP default, so inserted
            // and updated rows sort together correctly.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date=new Date();

            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put(ARTIST_DATE, sdf.format(date));
            db.update(ARTIST_TABLE, values, ARTIST_NAME + " = ?", new String[]{artist_name});
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"updateArtist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Binds the name into a compiled count(*) query and reads the single long result.
     */
    public boolean isArtistExist(String artist_name) {
        final String GET_ARTIST = String.format("SELECT count(*) FROM \"%s\" WHERE \"%s\"=?", ARTIST_TABLE, ARTIST_NAME);
        boolean artistExist = false;

        try{
            long count = 0;
            db.beginTransaction();

            SQLiteStatement simpleProduct = db.compileStatement(GET_ARTIST);
            simpleProduct.bindString(1, artist_name);

            count = simpleProduct.simpleQueryForLong();

            // artist_name is the primary key, so the count is 0 or 1. An error leaves the result
            // false.
            artistExist = (int)count != 0;
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(),"isArtistExist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return artistExist;
    }

    /**
     * Returns the stored artist_json, or null when no row matches or the query fails.
     */
    public String getArtistFromDatabase(String artist_name) {
        final String GET_ARTIST = String.format("SELECT * FROM \"%s\" WHERE \"%s\"=?", ARTIST_TABLE, ARTIST_NAME);
        String artistJson = null;

        try{
            db.beginTransaction();
            // The cursor is closed whether or not a row was found.
            Cursor c = db.rawQuery(GET_ARTIST, new String[]{artist_name});
            try {
                if (c.moveToFirst()) {
                    artistJson = c.getString(c.getColumnIndex(ARTIST_JSON));
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(),"getArtistFromDatabase");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return artistJson;
    }

    /**
     * Returns 0 both for an empty table and for a failed query.
     */
    public int getArtistCount(){
        final String GET_COUNT = String.format("SELECT count(*) FROM %s", ARTIST_TABLE);
        int count = 0;

        try
        {
            db.beginTransaction();
            SQLiteStatement simpleProduct = db.compileStatement(GET_COUNT);
            count = (int)simpleProduct.simpleQueryForLong();
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(),"getArtistCount");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return count;
    }

    public boolean isArtistTableFull(){
        int count = getArtistCount();
        // Because a failed count reads as 0, an error makes the table look not full.
        return count >= 10000;
    }

    /**
     * Returns true even when no row matched; only an exception gives false.
     */
    public boolean deleteArtist( String artist_name){
        boolean success = false;

        try
        {
            db.beginTransaction();

            db.delete(ARTIST_TABLE,
                    ARTIST_NAME + "=?",
                    new String[]{artist_name});
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"deleteArtist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Sorting by artist_date ascending with limit 1 gives the row that was inserted or updated
     * earliest. For example, a row stamped 08:00 sorts before one stamped 09:30 on the same day.
     * An empty table gives null.
     */
    public String getOldestArtist(){
        final String GET_OLDEST_ARTIST = String.format("SELECT * FROM \"%s\"  ORDER BY \"%s\" limit 1", ARTIST_TABLE, ARTIST_DATE);
        String artistName = null;

        try{
            db.beginTransaction();
            Cursor c = db.rawQuery(GET_OLDEST_ARTIST, null);
            if (c.moveToFirst()) {
                artistName = c.getString (c.getColumnIndex(ARTIST_NAME));
            }
            c.close();
            Log.d(DatabaseHelper.class.getSimpleName(),"getOldestArtist");
            db.setTransactionSuccessful();
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }  finally {
            db.endTransaction();
        }
        return artistName;
    }

    /**
     * A song name that already exists throws inside insertOrThrow, so this returns false and
     * stores nothing.
     */
    public boolean insertSongToDB(String song_name, String song_json){

        boolean success = false;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put(SONG_NAME, song_name);
            values.put(SONG_JSON, song_json);
            db.insertOrThrow(SONGS_TABLE, null, values);
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"saveSong");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Uses the same count(*) check as isArtistExist, here against the song_name primary key.
     */
    public boolean isSongInSongsTable(String song_name) {
        final String IS_SONG_IN = String.format("SELECT count(*) FROM \"%s\" WHERE \"%s\"=?", SONGS_TABLE, SONG_NAME);
        boolean songExist = false;

        try{
            long count = 0;
            db.beginTransaction();

            SQLiteStatement simpleProduct = db.compileStatement(IS_SONG_IN);
            simpleProduct.bindString(1, song_name);

            count = simpleProduct.simpleQueryForLong();

            songExist = (int)count != 0;
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(),"isArtistExist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return songExist;
    }

    /**
     * Copies each row into a ContentValues under SONG_NAME and SONG_JSON. An empty table gives an
     * empty list. A failure partway through keeps the rows already added.
     */
    public List<ContentValues> getAllSongsFromTable(){
        List<ContentValues> songList = new ArrayList<ContentValues>();

        final String GET_SONGS = String.format("SELECT * FROM \"%s\"", SONGS_TABLE);
        try {

            db.beginTransaction();
            final Cursor cursor = db.rawQuery(GET_SONGS,null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final ContentValues song_from_db = new ContentValues();

                    song_from_db.put(SONG_NAME,cursor.getString(cursor.getColumnIndex(SONG_NAME)));
                    song_from_db.put(SONG_JSON,cursor.getString(cursor.getColumnIndex(SONG_JSON)));

                    songList.add(song_from_db);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        }catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }


        return songList;
    }

    /**
     * Returns true whether or not a row matched; only an exception gives false.
     */
    public boolean deleteSong( String song_name){
        boolean success = false;

        try
        {
            db.beginTransaction();

            db.delete(SONGS_TABLE,
                    SONG_NAME + "=?",
                    new String[]{song_name});
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"deleteSong");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * The id is put as a string, and the INTEGER column's affinity stores numeric text as an
     * integer. A duplicate id returns false.
     */
    public boolean insertPollIdToPollsTable(String poll_id){
        boolean success = false;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put(KEY_POLL_ID, poll_id);

            db.insertOrThrow(TABLE_POLLS, null, values);
            db.setTransactionSuccessful();
            success = true;
            Log.d(DatabaseHelper.class.getSimpleName(),"savePoll");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Returns true when count(*) for the bound id is non-zero. An error leaves the result false.
     */
    public boolean isPollInTable(String pollId) {
        final String GET_POLL = String.format("SELECT count(*) FROM \"%s\" WHERE \"%s\"=?", TABLE_POLLS, KEY_POLL_ID);
        boolean pollExist = false;

        try{
            long count = 0;
            db.beginTransaction();

            SQLiteStatement simpleProduct = db.compileStatement(GET_POLL);
            simpleProduct.bindString(1, pollId);

            count = simpleProduct.simpleQueryForLong();

            pollExist = (int)count != 0;
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(),"isPollExist");
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return pollExist;
    }

    /**
     * Deletes every artist row in one statement. Failures are only printed, and the caller cannot
     * see them.
     */
    public void clearArtistTable() {

        final String DELETE_ARTISTS = String.format("delete from \"%s\"", ARTIST_TABLE);


        try {
            db.beginTransaction();


            db.execSQL(DELETE_ARTISTS);
            db.setTransactionSuccessful();

        } catch (SQLException s) {
            s.printStackTrace();
        } catch (IllegalStateException i){
            i.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }


    }
}
