/*
 * Keeps a high score and a game count for each game mode in a SQLite table, one row per mode. Mode
 * 1 maps to the hardcore row and every other index to the normal row. Rows start at -1, which is
 * also what the getters return when no row matches. The helper is created lazily with the
 * application context and shared by reads and writes.
 */
package com.lanvovo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StatManager {

    private static StatManager instance = null;
    private static final String GAME_COUNT_KEY = "gameCount";
    private static final String HIGHSCORE_KEY = "highScore";
    private static final String USER_ID_KEY = "id";

    private static final String HARDCORE_USER_ID = "flappyHardcore";
    private static final String NORMAL_USER_ID = "flappy1";
    private static final String TABLE = "stats";

    FlappyOpenHelper openHelper = null;


    public class FlappyOpenHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "Flappy";

        FlappyOpenHelper( Context context ){
            super( context, DATABASE_NAME, null, DATABASE_VERSION );
        }

        /**
         * -1 marks "not set yet" for both numbers.
         */
        private void setInitial( SQLiteDatabase db, String userId ){
            ContentValues values = new ContentValues( 3 );
            values.put( HIGHSCORE_KEY, -1 );
            values.put( GAME_COUNT_KEY, -1 );
            values.put( USER_ID_KEY, userId );
            db.insert( TABLE, null, values );
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d( "Test", "on create" );

            String createTable = "CREATE TABLE " + TABLE + " (" + HIGHSCORE_KEY + " INTEGER, " + GAME_COUNT_KEY + " INTEGER, " + USER_ID_KEY + " TEXT);";
            db.execSQL( createTable );
            setInitial( db, NORMAL_USER_ID );
            setInitial( db, HARDCORE_USER_ID );
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d( "Test", "on upgrade " + oldVersion + " "+ newVersion );
            // Version 1 databases had only the normal row, so upgrading from 1 adds the hardcore
            // row; other version steps change nothing.
            if( oldVersion == 1 ){
                setInitial( db, HARDCORE_USER_ID );
            }
        }
    }

    public static StatManager sharedInstance(){
        if( instance == null ){
            instance = new StatManager();
        }
        return instance;
    }

    private SQLiteDatabase getReadableDatabase( Context context ){
        if( openHelper == null ){
            openHelper = new FlappyOpenHelper( context.getApplicationContext() );
        }
        return openHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase( Context context ){
        if( openHelper == null ){
            openHelper = new FlappyOpenHelper( context.getApplicationContext() );
        }
        return openHelper.getWritableDatabase();
    }

    public int getGameCount( Context context, int modeIdx ) {
        String userID = userID( modeIdx );
        return getIntValue( context, userID, GAME_COUNT_KEY );
    }

    public int getHighScore( Context context, int modeIdx ) {
        String userID = userID( modeIdx );
        return getIntValue( context, userID,  HIGHSCORE_KEY);
    }



    public int getIntValue( Context context, String userID, String key ){
        SQLiteDatabase db = getReadableDatabase( context );

        // The column name is concatenated into the SQL while the id is bound as a parameter, so
        // key should be one of the column constants.
        String query = "SELECT " + key + " FROM " + TABLE + " WHERE " + USER_ID_KEY + "=?";
        Cursor cursor = db.rawQuery( query, new String[]{ userID } );
        int count = -1;
        if( cursor.moveToFirst() ){
            count = cursor.getInt( 0 );
        }
        cursor.close();
        return count;
    }

    public boolean setGameCount( Context context, int count, int modeIdx) {
        return setIntValue( context, userID( modeIdx ), GAME_COUNT_KEY, count );
    }



    public boolean setHighScore( Context context, int highScore, int modeIdx) {
        return setIntValue( context, userID( modeIdx ), HIGHSCORE_KEY, highScore );
    }

    public boolean setIntValue( Context context,  String userID, String key, int value ){

        SQLiteDatabase db = getWritableDatabase( context );

        ContentValues values = new ContentValues( 1 );
        values.put( key, value );
        // Reports success only when exactly one row changed; a missing row gives 0 and therefore
        // false.
        boolean ok = db.update( TABLE, values, USER_ID_KEY + "=?", new String[]{ userID } ) == 1;
        db.close();
        return ok;
    }

    public String userID( int modeIdx ){
        return ( modeIdx == 1 ) ? HARDCORE_USER_ID : NORMAL_USER_ID;
    }
}
