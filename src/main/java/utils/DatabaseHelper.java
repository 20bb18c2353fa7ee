package utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the catalogue database, which is built from the SQL text shipped in the assets
 * (schemes.sql) and built again whenever DB_VERSION changes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "schemes.db";
    private static final String SQL_ASSET = "schemes.sql";
    /**
     * Raising this makes the next open run onUpgrade, which rebuilds all data from the script.
     */
    private static final int DB_VERSION = 1;
    private final Context context;
    /**
     * Null until updateDatabase reads it; onCreate and onUpgrade need it set.
     */
    private String script;
    /**
     * When true the app ignores the chosen language and uses "ru". The shipped data holds Russian
     * and English texts, so it stays false.
     */
    public boolean russianOnly;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Reads the shipped SQL, then opens the database once so that onCreate or onUpgrade runs it
     * before anyone reads the data.
     */
    public void updateDatabase() throws IOException {
        InputStream input = context.getAssets().open(SQL_ASSET);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
        input.close();
        // Decoded as UTF-8 so that the Russian texts survive.
        script = output.toString("UTF-8");
        // Must come after the script is read, because onCreate or onUpgrade may run here and use
        // it.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements end with ";" at the end of a line; the script drops the old tables itself.
        for (String statement : script.split(";\\s*\\n")) {
            // Skips blank pieces, such as the tail after the last statement.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the whole script, which replaces the data, so local changes to the tables are
        // lost.
        onCreate(db);
    }
}
