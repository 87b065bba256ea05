/*
 * Provides country coordinates from a prebuilt SQLite file shipped as an asset. The constructor
 * derives the app's databases directory from its files directory and copies the asset there,
 * unless the file exists and a preference flag records an earlier full copy. A failed read or
 * write stores the flag as false, so the next construction copies again. getLocationFromDatabase
 * finds a row whose _id equals a country code, falling back to the bst.config.country system
 * property and then to the NEW_YORK constants. onCreate and onUpgrade are empty because the schema
 * comes from the asset.
 */
package com.brivono.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so every construction overwrites it; it is set before createDataBase reads it.
     */
    public static String DATABASE_PATH = "";
    private static final String TAG = DataBaseHelper.class.getName();
    private Context context;
    public DataBaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, 1);
        this.context = context;
        String filesDirPath = context.getFilesDir().getPath();
        // For example "/data/data/app/files" becomes "/data/data/app/databases/", the directory
        // SQLiteOpenHelper uses.
        DATABASE_PATH = filesDirPath.substring(0, filesDirPath.lastIndexOf("/")) + "/databases/";
        // The copy runs synchronously on whichever thread constructs the helper.
        createDataBase();
    }
    public void createDataBase(){
        if(!isDataBaseExists()){
            try{
                // Opening through the helper creates the databases directory and an empty file, so
                // the output path exists for the copy; an SQLiteException is only printed and the
                // copy is still tried.
                getReadableDatabase();
                // Closed before the copy replaces its file, so that later reads open the copy.
                close();
            }catch(SQLiteException exception){
                exception.printStackTrace();
            }
            copyDataBase();
        }
    }
    private void copyDataBase(){
        Logger.qaLog(Logger.DEBUG, TAG, "copying database.");
        String databaseFileName = DATABASE_PATH + Constants.DATABASE_NAME;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] buffer;
        try {
            inputStream = context.getAssets().open(Constants.DATABASE_NAME);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        File outputFile = null;
        try {
            outputFile = new File(databaseFileName);
        } catch(NullPointerException nullPointerException) {
            Logger.qaLog(Logger.DEBUG, TAG, "File path is null.", nullPointerException);
        }
        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.qaLog(Logger.DEBUG, TAG, "Problem in opening output " +
                    "file.", fileNotFoundException);
        }
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        buffer = new byte[1024];
        int length;
        // A failed read or write leaves a partial copy, which is not marked as created.
        boolean copied = true;
        try{
            while((length = inputStream.read(buffer)) > 0){
                try {
                    outputStream.write(buffer, 0, length);
                }catch(IOException ioException){
                    Logger.qaLog(Logger.DEBUG, TAG, "Problem in writing in output file.", ioException);
                    copied = false;
                    break;
                }catch(NullPointerException nullPointerException){
                    Logger.qaLog(Logger.DEBUG, TAG, "NullPointerException while copying database.");
                    if(outputStream == null){
                        Logger.qaLog(Logger.DEBUG, TAG, "Output stream is null.");
                    } else {
                        Logger.qaLog(Logger.DEBUG, TAG, "Output stream is not null.");
                    }
                }
            }
        }catch(IOException ioException){
            Logger.qaLog(Logger.DEBUG, TAG, "Problem in reading from input file.", ioException);
            copied = false;
        }
        // Flushing, closing and writing the flag share one try, so an exception while closing
        // skips the flag and leaves its old value.
        try{
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            SharedPreferences sharedPreferences = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(Constants.DATABASE_FILE_CREATED, copied);
            editor.apply();
        }catch(IOException ioException){
            Logger.qaLog(Logger.DEBUG, TAG, "Problem in closing streams.", ioException);
        }catch(NullPointerException nullPointerException){
            Logger.qaLog(Logger.DEBUG, TAG, "NullPointerException while flushing out output stream.", nullPointerException);
        }
    }
    private boolean isDataBaseExists(){
        String databaseFileName = DATABASE_PATH + Constants.DATABASE_NAME;
        File file = new File(databaseFileName);
        SharedPreferences sharedPreferences = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        // Defaults to false, so a file without a recorded copy, such as the empty one opened
        // above, gets replaced.
        boolean databaseFlag = sharedPreferences.getBoolean(Constants.DATABASE_FILE_CREATED, false);
        return file.exists() && databaseFlag;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }
    /**
     * A null countryCode or database leaves the cursor null and tries the property-based overload
     * instead. A code with no matching row gives an empty but non-null cursor, so the fallback is
     * skipped and moveToFirst fails; the NEW_YORK pair is returned.
     */
    public Utils.LatitudeLongitude getLocationFromDatabase(SQLiteDatabase sqLiteDatabase, String countryCode){
        String[] projection = { Constants.COLUMN_NAME_LATITUDE, Constants.COLUMN_NAME_LONGITUDE };
        String selection = Constants.COLUMN_NAME_ID + " = ? ";
        String[] selectionArgs;
        Cursor cursor = null;
        if(countryCode != null){
            selectionArgs = new String[]{countryCode};
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.query(Constants.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, null);
            } else {
                Logger.qaLog(Logger.DEBUG, TAG, "DataBase is null.");
            }
        }
        Utils utils = new Utils();
        // LatitudeLongitude is an inner class, so it needs an enclosing Utils instance.
        Utils.LatitudeLongitude latitudeLongitude = utils.new LatitudeLongitude();
        if (cursor == null) {
            cursor = getLocationFromDatabase(sqLiteDatabase);
        }
        if(cursor != null){
            try {
                if (cursor.moveToFirst()) {
                    latitudeLongitude.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(Constants.COLUMN_NAME_LATITUDE)));
                    latitudeLongitude.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(Constants.COLUMN_NAME_LONGITUDE)));
                } else {
                    Logger.qaLog(Logger.DEBUG, TAG, "Cursor unable to move at first row.");
                    latitudeLongitude.setLatitude(Constants.NEW_YORK_LATITUDE);
                    latitudeLongitude.setLongitude(Constants.NEW_YORK_LONGITUDE);
                }
            } catch (CursorIndexOutOfBoundsException e){
                Logger.qaLog(Logger.DEBUG, TAG, "CursorIndexOutOfBoundException while accessing latitude and longitude.");
                e.printStackTrace();
                latitudeLongitude.setLatitude(Constants.NEW_YORK_LATITUDE);
                latitudeLongitude.setLongitude(Constants.NEW_YORK_LONGITUDE);
            } finally {
                // Closed on every path through the try, including the out-of-bounds case.
                cursor.close();
            }
        } else {
            Logger.qaLog(Logger.DEBUG, TAG, "Cursor object is null.");
            latitudeLongitude.setLatitude(Constants.NEW_YORK_LATITUDE);
            latitudeLongitude.setLongitude(Constants.NEW_YORK_LONGITUDE);
        }
        return latitudeLongitude;
    }
    /**
     * Returns an open cursor that the caller must close, or null when the database is null; the
     * key comes from the bst.config.country system property.
     */
    public Cursor getLocationFromDatabase(SQLiteDatabase sqLiteDatabase) {
        Logger.qaLog(Logger.INFO, TAG, "get location from database.");
        String[] projection = {Constants.COLUMN_NAME_LATITUDE, Constants.COLUMN_NAME_LONGITUDE};
        String selection = Constants.COLUMN_NAME_ID + " = ? ";
        String[] selectionArgs;
        Cursor cursor = null;
        selectionArgs = new String[]{SystemPropertiesProxy.get(context, "bst.config.country")};
        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.query(Constants.TABLE_NAME, projection,
                    selection, selectionArgs, null, null, null);
        } else {
            Logger.qaLog(Logger.DEBUG, TAG, "DataBase is null.");
        }
        return cursor;
    }
}
