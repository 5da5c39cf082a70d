/*
 * Opens and checks the SQLite database behind AppDatabase, whose one table, Image, holds one row
 * per image. createOpenHelper wraps a RoomOpenHelper delegate that creates the table on first use,
 * drops it on destructive migration, checks its columns on open and passes each lifecycle event on
 * to the registered callbacks. The invalidation tracker watches Image so that observable queries
 * run again after writes. clearAllTables empties the table and compacts the file, and imageDao
 * lazily builds one shared ImageDao_Impl over this database.
 */
package com.zaldania.aeryonconnect.datamodel.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zaldania.aeryonconnect.datamodel.database.dao.ImageDao;
import com.zaldania.aeryonconnect.datamodel.database.dao.ImageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written once under the lock in imageDao; volatile so that a thread taking the unlocked fast
  // path sees a fully built instance rather than a stale null.
  private volatile ImageDao _imageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4 goes to the delegate. The first hash string after the delegate is the same
    // value createAllTables stores in room_master_table, and Room compares it with the file's
    // stored value when it opens the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The three NOT NULL text columns form a composite primary key in the order source_name,
        // flight_dir, img_full_name. Each boolean field of the entity is stored as INTEGER NOT
        // NULL, written from the entity as 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Image` (`source_name` TEXT NOT NULL, `flight_dir` TEXT NOT NULL, `img_full_name` TEXT NOT NULL, `img_thumb_name` TEXT, `camera_name` TEXT, `created_at` INTEGER NOT NULL, `thumb_remote_url` TEXT, `thumb_flyer_path` TEXT, `img_full_remote_url` TEXT, `img_full_flyer_path` TEXT, `img_full_original_downloaded` INTEGER NOT NULL, `sent_thumb` INTEGER NOT NULL, `ignore_thumb` INTEGER NOT NULL, `asked_to_send_img_full` INTEGER NOT NULL, `sent_img_full` INTEGER NOT NULL, `have_seen` INTEGER NOT NULL, `mission_id` TEXT, PRIMARY KEY(`source_name`, `flight_dir`, `img_full_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single identity row, so running creation again
        // never adds a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'da730c33fd6f2f64d4f4207677ea6c9f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Image is dropped; the callbacks then learn of the destructive migration with the
        // now empty database.
        _db.execSQL("DROP TABLE IF EXISTS `Image`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, so the tracker and the
        // later callbacks work against this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text sync triggers before migration steps run; onPostMigrate adds nothing
        // back.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns mirror the CREATE statement. The third argument is NOT NULL, and
        // the fourth is the position in the primary key: 1 to 3 for the key columns, 0 otherwise.
        // The capacity of 17 matches the column count.
        final HashMap<String, TableInfo.Column> _columnsImage = new HashMap<String, TableInfo.Column>(17);
        _columnsImage.put("source_name", new TableInfo.Column("source_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("flight_dir", new TableInfo.Column("flight_dir", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("img_full_name", new TableInfo.Column("img_full_name", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("img_thumb_name", new TableInfo.Column("img_thumb_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("camera_name", new TableInfo.Column("camera_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("thumb_remote_url", new TableInfo.Column("thumb_remote_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("thumb_flyer_path", new TableInfo.Column("thumb_flyer_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("img_full_remote_url", new TableInfo.Column("img_full_remote_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("img_full_flyer_path", new TableInfo.Column("img_full_flyer_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("img_full_original_downloaded", new TableInfo.Column("img_full_original_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("sent_thumb", new TableInfo.Column("sent_thumb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("ignore_thumb", new TableInfo.Column("ignore_thumb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("asked_to_send_img_full", new TableInfo.Column("asked_to_send_img_full", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("sent_img_full", new TableInfo.Column("sent_img_full", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("have_seen", new TableInfo.Column("have_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImage.put("mission_id", new TableInfo.Column("mission_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImage = new TableInfo("Image", _columnsImage, _foreignKeysImage, _indicesImage);
        // TableInfo.read takes the live table's shape from the open file, and equals compares
        // columns, foreign keys and indices. For example, a migration that left camera_name NOT
        // NULL fails here, and the message shows both shapes.
        final TableInfo _existingImage = TableInfo.read(_db, "Image");
        if (! _infoImage.equals(_existingImage)) {
          return new RoomOpenHelper.ValidationResult(false, "Image(com.zaldania.aeryonconnect.datamodel.database.entities.Image).\n"
                  + " Expected:\n" + _infoImage + "\n"
                  + " Found:\n" + _existingImage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "da730c33fd6f2f64d4f4207677ea6c9f", "f6ab9aedb4bdd1faa2d4da434a6cf54c");
    // The factory held by the configuration builds the real helper; the RoomOpenHelper callback
    // ties its create, open and migrate events to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only writes to Image notify observers; this is what
    // refreshes the LiveData queries in ImageDao.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Image");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries, because the
    // delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. Cleanup sits in finally so that the transaction is ended
      // even if the delete throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Image`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies logged pages back into the main file, and VACUUM then shrinks
      // it. The cursor is closed at once since only the side effect matters. VACUUM is skipped
      // while an outer transaction is still open, because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    // Double-checked locking: the unlocked read skips the monitor once the DAO exists, and the
    // second null check under the lock stops two racing threads from building two instances.
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }
}
