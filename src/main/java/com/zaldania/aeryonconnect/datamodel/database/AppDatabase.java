/*
 * Room database holding the Image table. A process-wide instance is set by initAppDatabase and
 * read through getInstance, and imageDao gives its queries.
 */
package com.zaldania.aeryonconnect.datamodel.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zaldania.aeryonconnect.datamodel.database.dao.ImageDao;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;

/**
 * App-wide image database. Room finds the implementation by name: AppDatabase_Impl in this
 * package, so this class must stay top level here.
 */
@Database(entities = {Image.class}, version = 4)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "app_database";

    // Volatile so any thread calling getInstance sees the instance built in initAppDatabase. It is
    // null before that call.
    private static volatile AppDatabase sInstance;

    public abstract ImageDao imageDao();

    /**
     * Called once from the Application. There are no migrations, so an older schema is dropped
     * and recreated; image rows are rebuilt from the aircraft listing.
     */
    public static void initAppDatabase(Context context) {
        // The application context is used so the database does not hold on to the caller's
        // Activity.
        sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    public static AppDatabase getInstance() {
        return sInstance;
    }
}
