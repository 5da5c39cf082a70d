/*
 * Keeps Image rows in one SQLite table through Room and serves them to the rest of the app as
 * ImageDao. The constructor builds one insert adapter, a delete adapter and an update adapter,
 * plus eight reusable single-purpose UPDATE or DELETE statements. Every write method runs its work
 * in its own transaction that commits only if nothing throws. Lookups by mission, source, camera
 * or single image each come as a get method returning LiveData and a fetch method that queries
 * once on the calling thread; the count queries are LiveData only, while the pending queries and
 * the newest-timestamp lookup run once. The flag-setting methods (sent_thumb, ignore_thumb,
 * asked_to_send_img_full, sent_img_full, have_seen) decide which rows the pending and count
 * queries return, so write and read methods work as one state machine over the same columns.
 */
package com.zaldania.aeryonconnect.datamodel.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ImageDao_Impl implements ImageDao {
  /**
   * Database that every adapter and shared statement below is bound to; it also provides the
   * transactions used by each write and the invalidation tracker that makes the LiveData queries
   * re-run after writes to the image table.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Image rows with INSERT OR IGNORE, so an insert that would break a uniqueness or
   * other constraint is skipped silently and the stored row, including all of its flag columns,
   * stays exactly as it was.
   */
  private final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  /**
   * Deletes rows matched on source_name, flight_dir and img_full_name read from the given Image;
   * no other field of the object takes part in choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<Image> __deletionAdapterOfImage;

  /**
   * Overwrites all seventeen columns of the row found by the same three match columns the delete
   * adapter uses, so every field of the passed Image, flags included, replaces what is stored.
   */
  private final EntityDeletionOrUpdateAdapter<Image> __updateAdapterOfImage;

  /**
   * Shared compiled DELETE with a created_at cutoff;
   * removeImagesWhereCreatedAtSmallerThanEpochTimestamp acquires it for one call and releases it
   * in its finally block so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveImagesWhereCreatedAtSmallerThanEpochTimestamp;

  /**
   * Sets have_seen for the row whose img_full_name matches; unlike __preparedStmtOfFlagAsSeen it
   * never tests img_thumb_name, so a thumbnail name passed here matches nothing.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkImageAsSeen;

  /**
   * Sets sent_img_full on the row matched by its full file name; afterwards that row stops
   * satisfying every query that demands sent_img_full = 0 through its full-image condition.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFullImageSent;

  /**
   * Sets sent_thumb on the row matched by img_thumb_name, not by img_full_name, so the caller has
   * to supply the thumbnail file name for a match.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbSent;

  /**
   * Sets asked_to_send_img_full on the row matched by full file name; this flag is the entry
   * condition for the full-image pending queries further down.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAskedToSendImgFull;

  /**
   * Sets ignore_thumb on the row matched by thumbnail name, which moves the row out of the
   * thumbnail queues and, while its full image is unsent, into
   * getPendingDownloadAndSendFullIgnoreThumbImages.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbIgnored;

  /**
   * Sets have_seen on a row matched by either its thumbnail or its full file name, so callers
   * holding either name can use one method.
   */
  private final SharedSQLiteStatement __preparedStmtOfFlagAsSeen;

  /**
   * Writes a caller-supplied camera_name; the only shared statement here that stores a value from
   * its arguments rather than a fixed 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCameraName;

  /**
   * Builds each adapter and shared statement once per DAO; the SQL returned by each createQuery
   * fixes the placeholder order that the matching bind method or caller must follow, so the string
   * and its binding code have to change together.
   */
  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders in this exact column order; bind fills indexes 1 to 17 in the
        // same order, so adding or moving a column means editing both this string and bind. OR
        // IGNORE turns a conflicting insert into a no-op instead of an exception, which is why
        // re-inserting a known image never resets its flags.
        return "INSERT OR IGNORE INTO `Image` (`source_name`,`flight_dir`,`img_full_name`,`img_thumb_name`,`camera_name`,`created_at`,`thumb_remote_url`,`thumb_flyer_path`,`img_full_remote_url`,`img_full_flyer_path`,`img_full_original_downloaded`,`sent_thumb`,`ignore_thumb`,`asked_to_send_img_full`,`sent_img_full`,`have_seen`,`mission_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getSourceName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSourceName());
        }
        if (value.getFlightDir() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlightDir());
        }
        if (value.getImgFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImgFullName());
        }
        if (value.getThumbName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbName());
        }
        if (value.getCameraName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCameraName());
        }
        // created_at is a primitive long, so it needs no null check and is always bound; the
        // cutoff delete and the ORDER BY clauses all compare this raw number.
        stmt.bindLong(6, value.getCreatedAt());
        if (value.getThumbRemoteUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbRemoteUrl());
        }
        if (value.getThumbFlyerPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getThumbFlyerPath());
        }
        if (value.getImgFullRemoteUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImgFullRemoteUrl());
        }
        if (value.getImgFullFlyerPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImgFullFlyerPath());
        }
        // Booleans are stored as integers, true as 1 and false as 0, which the read paths turn
        // back with != 0 and the pending queries test with = 0 and = 1; storing anything else
        // would change which queue a row lands in.
        final int _tmp;
        _tmp = value.isImgFullOriginalDownloaded() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSentThumb() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isIgnoreThumb() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAskedToSendImgFull() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSentImgFull() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.haveSeen() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        // mission_id may be null; a null here stores SQL NULL, and every mission filter below uses
        // = ? or != ?, neither of which is ever true for NULL, so such a row never appears in a
        // mission-based query.
        if (value.getMissionId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMissionId());
        }
      }
    };
    // The delete adapter binds only the three match columns, taken from the Image passed to
    // deleteImage or deleteImages.
    this.__deletionAdapterOfImage = new EntityDeletionOrUpdateAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // With = comparisons, a null source, folder or full name on the passed Image can never
        // equal a stored value, so such an object deletes nothing rather than deleting rows whose
        // columns are NULL.
        return "DELETE FROM `Image` WHERE `source_name` = ? AND `flight_dir` = ? AND `img_full_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getSourceName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSourceName());
        }
        if (value.getFlightDir() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlightDir());
        }
        if (value.getImgFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImgFullName());
        }
      }
    };
    // Full-row update adapter used by updateImage and updateImages; it replaces every column, in
    // contrast to the single-column shared statements below.
    this.__updateAdapterOfImage = new EntityDeletionOrUpdateAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; indexes 1 to 17
        // carry the new values in the same column order as the insert, and indexes 18 to 20 locate
        // the row to change.
        return "UPDATE OR ABORT `Image` SET `source_name` = ?,`flight_dir` = ?,`img_full_name` = ?,`img_thumb_name` = ?,`camera_name` = ?,`created_at` = ?,`thumb_remote_url` = ?,`thumb_flyer_path` = ?,`img_full_remote_url` = ?,`img_full_flyer_path` = ?,`img_full_original_downloaded` = ?,`sent_thumb` = ?,`ignore_thumb` = ?,`asked_to_send_img_full` = ?,`sent_img_full` = ?,`have_seen` = ?,`mission_id` = ? WHERE `source_name` = ? AND `flight_dir` = ? AND `img_full_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getSourceName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSourceName());
        }
        if (value.getFlightDir() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlightDir());
        }
        if (value.getImgFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImgFullName());
        }
        if (value.getThumbName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbName());
        }
        if (value.getCameraName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCameraName());
        }
        stmt.bindLong(6, value.getCreatedAt());
        if (value.getThumbRemoteUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbRemoteUrl());
        }
        if (value.getThumbFlyerPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getThumbFlyerPath());
        }
        if (value.getImgFullRemoteUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImgFullRemoteUrl());
        }
        if (value.getImgFullFlyerPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImgFullFlyerPath());
        }
        final int _tmp;
        _tmp = value.isImgFullOriginalDownloaded() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSentThumb() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isIgnoreThumb() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAskedToSendImgFull() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSentImgFull() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.haveSeen() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        if (value.getMissionId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMissionId());
        }
        // Indexes 18 to 20 bind the same three fields again for the WHERE clause, so the match
        // columns are written back with their own values; an Image whose three fields match no
        // stored row updates nothing and raises no error.
        if (value.getSourceName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSourceName());
        }
        if (value.getFlightDir() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getFlightDir());
        }
        if (value.getImgFullName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getImgFullName());
        }
      }
    };
    // The shared statements below each hold one fixed SQL string; acquire and release around every
    // use let Room reuse the compiled statement across calls.
    this.__preparedStmtOfRemoveImagesWhereCreatedAtSmallerThanEpochTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: with time = 1000, a row whose created_at is 999 is deleted and a row
        // at exactly 1000 is kept. The lower-case table name refers to the same table as the
        // backquoted Image in the adapters, because SQLite compares table names without regard to
        // case.
        final String _query = "DELETE FROM image WHERE created_at < ?";
        return _query;
      }
    };
    // Three placeholders, bound in the order source name, flight folder, full file name by
    // markImageAsSeen.
    this.__preparedStmtOfMarkImageAsSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only img_full_name is tested, so this marks at most the rows whose full file name equals
        // the third argument in that source and folder.
        final String _query = "UPDATE image SET have_seen = 1 WHERE source_name = ? AND flight_dir = ? AND img_full_name = ?";
        return _query;
      }
    };
    // Three placeholders bound by updateFullImageSent in source, folder, full file name order.
    this.__preparedStmtOfUpdateFullImageSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag is fixed at 1, so calling it again for an already sent image changes nothing
        // visible; there is no statement here that sets it back to 0 except a full-row update.
        final String _query = "UPDATE image SET sent_img_full = 1 WHERE source_name = ? AND flight_dir = ? AND img_full_name = ?";
        return _query;
      }
    };
    // Three placeholders bound by updateThumbSent in source, folder, thumbnail name order.
    this.__preparedStmtOfUpdateThumbSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matched on img_thumb_name, unlike the full-image statements, because the thumbnail has
        // its own file name in the row.
        final String _query = "UPDATE image SET sent_thumb = 1 WHERE source_name = ? AND flight_dir = ? AND img_thumb_name = ?";
        return _query;
      }
    };
    // Three placeholders bound by updateAskedToSendImgFull in source, folder, full file name
    // order.
    this.__preparedStmtOfUpdateAskedToSendImgFull = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Setting this flag admits a row to the full-image pending queries, which all require
        // asked_to_send_img_full = 1 together with sent_img_full = 0.
        final String _query = "UPDATE image SET asked_to_send_img_full = 1 WHERE source_name = ? AND flight_dir = ? AND img_full_name = ?";
        return _query;
      }
    };
    // Three placeholders bound by updateThumbIgnored in source, folder, thumbnail name order.
    this.__preparedStmtOfUpdateThumbIgnored = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matched on the thumbnail name; with ignore_thumb at 1 the row no longer satisfies
        // ignore_thumb = 0 in the thumbnail queues and does satisfy ignore_thumb = 1 in the
        // ignore-thumb full-image queue.
        final String _query = "UPDATE image SET ignore_thumb = 1 WHERE source_name = ? AND flight_dir = ? AND img_thumb_name = ?";
        return _query;
      }
    };
    // Four placeholders: source, folder, and the same file name twice for the two sides of the OR.
    this.__preparedStmtOfFlagAsSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One name is tested against both the thumbnail and the full name, so in a given source
        // and folder every row whose thumbnail or full file name equals it is marked seen.
        final String _query = "UPDATE image SET have_seen = 1 WHERE source_name = ? AND flight_dir = ? AND (img_thumb_name = ? OR img_full_name = ?)";
        return _query;
      }
    };
    // Five placeholders with the new camera name first, because the SET clause comes before the
    // WHERE clause in the SQL.
    this.__preparedStmtOfUpdateCameraName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Like the flag-as-seen statement, the name is compared against both file-name columns, so
        // one call reaches a row whether the caller knows its thumbnail or its full name.
        final String _query = "UPDATE image SET camera_name = ? WHERE source_name = ? AND flight_dir = ? AND (img_thumb_name = ? OR img_full_name = ?)";
        return _query;
      }
    };
  }

  /**
   * Inserts one image in its own transaction; setTransactionSuccessful is reached only when insert
   * returns normally, so an exception leaves endTransaction to roll back. Because of OR IGNORE,
   * re-inserting an image that already exists keeps its stored flags and camera name.
   */
  @Override
  public void insertImage(Image image) {
    // Room's guard that throws if this blocking call is made while a suspending transaction is
    // active on the thread; it runs before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert acquires the adapter's compiled INSERT, binds the Image through bind above,
      // executes it and releases the statement.
      __insertionAdapterOfImage.insert(image);
      // Marks the transaction for commit; skipped when insert throws, so the finally block then
      // rolls the transaction back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing if it was marked successful and rolling back
      // otherwise, even when the insert threw.
      __db.endTransaction();
    }
  }

  @Override
  public void insertImages(List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list overload runs the same bound INSERT once per element, reusing one compiled
      // statement for the whole list.
      __insertionAdapterOfImage.insert(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteImage(Image image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds source, folder and full name from the Image and executes the DELETE built in
      // the constructor.
      __deletionAdapterOfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteImages(List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; elements that match nothing simply add
      // zero to a count that is not used.
      __deletionAdapterOfImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImage(Image image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row that does not exist is not created by this call; handle returns 0 affected rows,
      // which is ignored.
      __updateAdapterOfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImages(List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the UPDATE per element on one compiled statement.
      __updateAdapterOfImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeImagesWhereCreatedAtSmallerThanEpochTimestamp(long time) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a separate one while it is in use
    // elsewhere, which is why release has to follow in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveImagesWhereCreatedAtSmallerThanEpochTimestamp.acquire();
    int _argIndex = 1;
    // The cutoff is bound before the transaction begins; only execution and commit sit inside the
    // try block.
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of deleted rows, which this method drops, so the
      // caller cannot tell whether anything was removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside finally, so the statement goes back for
      // reuse even when the delete throws.
      __preparedStmtOfRemoveImagesWhereCreatedAtSmallerThanEpochTimestamp.release(_stmt);
    }
  }

  @Override
  public void markImageAsSeen(String sourceName, String flightDir, String imgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkImageAsSeen.acquire();
    int _argIndex = 1;
    // Each argument is bound in WHERE order: index 1 source, 2 folder, 3 full file name; swapping
    // two bindings would silently match the wrong row or none.
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (imgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgId);
    }
    // Execute and commit run inside the transaction, and the statement is released after the
    // transaction ends; the same shape repeats in every single-column setter below.
    __db.beginTransaction();
    try {
      // The affected-row count is not returned, so a call for an unknown image looks the same to
      // the caller as a successful one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the shared statement here makes it available for the next markImageAsSeen call.
      __preparedStmtOfMarkImageAsSeen.release(_stmt);
    }
  }

  @Override
  public void updateFullImageSent(String sourceName, String flightDir, String imgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFullImageSent.acquire();
    int _argIndex = 1;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (imgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFullImageSent.release(_stmt);
    }
  }

  @Override
  public void updateThumbSent(String sourceName, String flightDir, String imgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbSent.acquire();
    int _argIndex = 1;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (imgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThumbSent.release(_stmt);
    }
  }

  @Override
  public void updateAskedToSendImgFull(String sourceName, String flightDir, String imgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAskedToSendImgFull.acquire();
    int _argIndex = 1;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (imgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAskedToSendImgFull.release(_stmt);
    }
  }

  @Override
  public void updateThumbIgnored(String sourceName, String flightDir, String imgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbIgnored.acquire();
    int _argIndex = 1;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (imgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThumbIgnored.release(_stmt);
    }
  }

  @Override
  public void flagAsSeen(String sourceName, String flightDir, String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFlagAsSeen.acquire();
    int _argIndex = 1;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 3;
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    // The same file name goes into index 4 as well, so the right side of the OR tests
    // img_full_name against the value that index 3 tests against img_thumb_name.
    _argIndex = 4;
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfFlagAsSeen.release(_stmt);
    }
  }

  /**
   * Sets camera_name on every row in the source and folder whose thumbnail or full name equals
   * imageName. A null cameraName stores NULL, which then hides the row from
   * getImagesCountWithAnyCameraNameForSources and from every query that filters with camera_name =
   * ?.
   */
  @Override
  public void updateCameraName(String sourceName, String flightDir, String imageName,
      String cameraName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCameraName.acquire();
    // Index 1 is the new camera name because the SET placeholder precedes the WHERE placeholders;
    // the remaining bindings follow the WHERE order.
    int _argIndex = 1;
    if (cameraName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cameraName);
    }
    _argIndex = 2;
    if (sourceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceName);
    }
    _argIndex = 3;
    if (flightDir == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flightDir);
    }
    _argIndex = 4;
    if (imageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageName);
    }
    // imageName is bound a second time for the other side of the OR, mirroring flagAsSeen.
    _argIndex = 5;
    if (imageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCameraName.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Image>> getImagesForMission(String missionId) {
    // Rows with a larger flight_dir come first, compared as text (a folder named B before one
    // named A); within one flight_dir, rows with a larger created_at come first. The same ordering
    // is used by every list lookup except the pending queries.
    final String _sql = "SELECT * FROM image WHERE mission_id = ? ORDER BY flight_dir DESC , created_at DESC";
    // acquire takes a pooled query object with room for one argument; it is released in finalize,
    // not after the first run, because every re-run reuses these bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mission binds SQL NULL, which = never matches, giving an empty list rather than
    // images without a mission.
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    // Only the image table is observed, so writes to other tables never re-run this query; false
    // means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<Image>>() {
      @Override
      public List<Image> call() throws Exception {
        // Runs the bound query with no cancellation signal; false means the cursor is used as
        // returned rather than possibly copied in memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, before the loop;
          // getColumnIndexOrThrow throws if the result lacks an expected column, so a schema that
          // no longer has one of these seventeen columns fails loudly instead of mapping wrong
          // data.
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
          final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
          final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
          final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
          final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
          final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
          final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
          final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
          final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
          final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
          final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
          final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
          final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
          // Capacity is preset from the row count; an empty result yields an empty list, never
          // null.
          final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
          // Rows arrive in the ORDER BY order and are appended in that order, so list position
          // follows the flight_dir then created_at sorting.
          while(_cursor.moveToNext()) {
            final Image _item;
            // Each row builds a fresh Image through its setters, one column at a time in the same
            // column order the insert adapter writes.
            _item = new Image();
            final String _tmpSourceName;
            _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.setSourceName(_tmpSourceName);
            final String _tmpFlightDir;
            _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
            _item.setFlightDir(_tmpFlightDir);
            final String _tmpImgFullName;
            _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
            _item.setImgFullName(_tmpImgFullName);
            final String _tmpThumbName;
            _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
            _item.setThumbName(_tmpThumbName);
            final String _tmpCameraName;
            _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.setCameraName(_tmpCameraName);
            final long _tmpCreatedAt;
            // created_at is read as a long to match how the adapters bind it.
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final String _tmpThumbRemoteUrl;
            _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
            _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
            final String _tmpThumbFlyerPath;
            _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
            _item.setThumbFlyerPath(_tmpThumbFlyerPath);
            final String _tmpImgFullRemoteUrl;
            _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
            _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
            final String _tmpImgFullFlyerPath;
            _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
            _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
            // Boolean columns are read as integers and any non-zero value counts as true, the
            // inverse of the 1 or 0 written by the adapters.
            final boolean _tmpImgFullOriginalDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
            // Comparison with != 0 rather than == 1 means a stored 2 would also read as true.
            _tmpImgFullOriginalDownloaded = _tmp != 0;
            _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
            final boolean _tmpSentThumb;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
            _tmpSentThumb = _tmp_1 != 0;
            _item.setSentThumb(_tmpSentThumb);
            final boolean _tmpIgnoreThumb;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
            _tmpIgnoreThumb = _tmp_2 != 0;
            _item.setIgnoreThumb(_tmpIgnoreThumb);
            final boolean _tmpAskedToSendImgFull;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
            _tmpAskedToSendImgFull = _tmp_3 != 0;
            _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
            final boolean _tmpSentImgFull;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
            _tmpSentImgFull = _tmp_4 != 0;
            _item.setSentImgFull(_tmpSentImgFull);
            final boolean _tmpHaveSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
            _tmpHaveSeen = _tmp_5 != 0;
            _item.setHaveSeen(_tmpHaveSeen);
            final String _tmpMissionId;
            _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
            _item.setMissionId(_tmpMissionId);
            // Every mapped row is kept; no filtering happens in Java, so the SQL WHERE clause is
            // the only filter.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query object must survive for the next
          // invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release hands the pooled query and its bindings back to Room's pool.
        _statement.release();
      }
    });
  }

  @Override
  public List<Image> fetchImagesForMission(String missionId) {
    final String _sql = "SELECT * FROM image WHERE mission_id = ? ORDER BY flight_dir DESC , created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    // The guard runs after binding but before querying; the query and cursor are then released in
    // finally, so an exception while mapping leaks neither.
    __db.assertNotSuspendingTransaction();
    // Unlike the LiveData path, the query runs right here on the caller's thread and the result
    // reflects the table only at this moment.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      // Same row mapping as in getImagesForMission; when a column is added, every copy of this
      // mapping in this class has to gain it.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        // A fresh Image per row; fields stay in the same order as the column index lookups above.
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released right after the single run, unlike the LiveData variant that
      // keeps it until finalize.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Image>> getImagesForSource(String sourceName) {
    // Filters only on source_name, so rows with NULL camera_name or NULL mission_id are included
    // here, unlike in the narrower lookups.
    final String _sql = "SELECT * FROM image WHERE source_name = ? ORDER BY flight_dir DESC , created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    // Observes the image table only; the callable below repeats the seventeen-column mapping.
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<Image>>() {
      @Override
      public List<Image> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
          final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
          final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
          final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
          final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
          final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
          final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
          final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
          final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
          final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
          final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
          final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
          final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
          final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Image _item;
            _item = new Image();
            final String _tmpSourceName;
            _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.setSourceName(_tmpSourceName);
            final String _tmpFlightDir;
            _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
            _item.setFlightDir(_tmpFlightDir);
            final String _tmpImgFullName;
            _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
            _item.setImgFullName(_tmpImgFullName);
            final String _tmpThumbName;
            _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
            _item.setThumbName(_tmpThumbName);
            final String _tmpCameraName;
            _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.setCameraName(_tmpCameraName);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final String _tmpThumbRemoteUrl;
            _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
            _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
            final String _tmpThumbFlyerPath;
            _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
            _item.setThumbFlyerPath(_tmpThumbFlyerPath);
            final String _tmpImgFullRemoteUrl;
            _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
            _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
            final String _tmpImgFullFlyerPath;
            _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
            _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
            final boolean _tmpImgFullOriginalDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
            _tmpImgFullOriginalDownloaded = _tmp != 0;
            _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
            final boolean _tmpSentThumb;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
            _tmpSentThumb = _tmp_1 != 0;
            _item.setSentThumb(_tmpSentThumb);
            final boolean _tmpIgnoreThumb;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
            _tmpIgnoreThumb = _tmp_2 != 0;
            _item.setIgnoreThumb(_tmpIgnoreThumb);
            final boolean _tmpAskedToSendImgFull;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
            _tmpAskedToSendImgFull = _tmp_3 != 0;
            _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
            final boolean _tmpSentImgFull;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
            _tmpSentImgFull = _tmp_4 != 0;
            _item.setSentImgFull(_tmpSentImgFull);
            final boolean _tmpHaveSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
            _tmpHaveSeen = _tmp_5 != 0;
            _item.setHaveSeen(_tmpHaveSeen);
            final String _tmpMissionId;
            _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
            _item.setMissionId(_tmpMissionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Image> fetchImagesForSource(String sourceName) {
    final String _sql = "SELECT * FROM image WHERE source_name = ? ORDER BY flight_dir DESC , created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null source binds SQL NULL; since source_name = NULL is never true, the method then
    // returns an empty list.
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Image>> getImagesForSourceCamera(String sourceName, String name) {
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? ORDER BY flight_dir DESC , created_at DESC";
    // Sized for two arguments: index 1 is the source name and index 2 the camera name, matching
    // the placeholder order in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    // The camera filter name is bound second; passing the arguments in the other order would
    // compare a camera name against source_name and most likely return nothing.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<Image>>() {
      @Override
      public List<Image> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
          final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
          final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
          final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
          final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
          final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
          final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
          final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
          final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
          final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
          final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
          final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
          final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
          final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Image _item;
            _item = new Image();
            final String _tmpSourceName;
            _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.setSourceName(_tmpSourceName);
            final String _tmpFlightDir;
            _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
            _item.setFlightDir(_tmpFlightDir);
            final String _tmpImgFullName;
            _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
            _item.setImgFullName(_tmpImgFullName);
            final String _tmpThumbName;
            _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
            _item.setThumbName(_tmpThumbName);
            final String _tmpCameraName;
            _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.setCameraName(_tmpCameraName);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final String _tmpThumbRemoteUrl;
            _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
            _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
            final String _tmpThumbFlyerPath;
            _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
            _item.setThumbFlyerPath(_tmpThumbFlyerPath);
            final String _tmpImgFullRemoteUrl;
            _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
            _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
            final String _tmpImgFullFlyerPath;
            _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
            _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
            final boolean _tmpImgFullOriginalDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
            _tmpImgFullOriginalDownloaded = _tmp != 0;
            _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
            final boolean _tmpSentThumb;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
            _tmpSentThumb = _tmp_1 != 0;
            _item.setSentThumb(_tmpSentThumb);
            final boolean _tmpIgnoreThumb;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
            _tmpIgnoreThumb = _tmp_2 != 0;
            _item.setIgnoreThumb(_tmpIgnoreThumb);
            final boolean _tmpAskedToSendImgFull;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
            _tmpAskedToSendImgFull = _tmp_3 != 0;
            _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
            final boolean _tmpSentImgFull;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
            _tmpSentImgFull = _tmp_4 != 0;
            _item.setSentImgFull(_tmpSentImgFull);
            final boolean _tmpHaveSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
            _tmpHaveSeen = _tmp_5 != 0;
            _item.setHaveSeen(_tmpHaveSeen);
            final String _tmpMissionId;
            _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
            _item.setMissionId(_tmpMissionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Image> fetchImagesForSourceCamera(String sourceName, String name) {
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? ORDER BY flight_dir DESC , created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The guard precedes the query; the query object is released in finally with the cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Image>> getImagesForSourceCameraMissionId(String sourceName, String name,
      String missionId) {
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? AND mission_id = ? ORDER BY flight_dir DESC , created_at DESC";
    // Three pooled argument slots, one per placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    // mission is the last placeholder, so it is bound at index 3 after source and camera.
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<Image>>() {
      @Override
      public List<Image> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
          final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
          final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
          final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
          final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
          final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
          final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
          final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
          final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
          final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
          final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
          final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
          final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
          final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Image _item;
            _item = new Image();
            final String _tmpSourceName;
            _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.setSourceName(_tmpSourceName);
            final String _tmpFlightDir;
            _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
            _item.setFlightDir(_tmpFlightDir);
            final String _tmpImgFullName;
            _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
            _item.setImgFullName(_tmpImgFullName);
            final String _tmpThumbName;
            _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
            _item.setThumbName(_tmpThumbName);
            final String _tmpCameraName;
            _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.setCameraName(_tmpCameraName);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final String _tmpThumbRemoteUrl;
            _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
            _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
            final String _tmpThumbFlyerPath;
            _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
            _item.setThumbFlyerPath(_tmpThumbFlyerPath);
            final String _tmpImgFullRemoteUrl;
            _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
            _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
            final String _tmpImgFullFlyerPath;
            _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
            _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
            final boolean _tmpImgFullOriginalDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
            _tmpImgFullOriginalDownloaded = _tmp != 0;
            _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
            final boolean _tmpSentThumb;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
            _tmpSentThumb = _tmp_1 != 0;
            _item.setSentThumb(_tmpSentThumb);
            final boolean _tmpIgnoreThumb;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
            _tmpIgnoreThumb = _tmp_2 != 0;
            _item.setIgnoreThumb(_tmpIgnoreThumb);
            final boolean _tmpAskedToSendImgFull;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
            _tmpAskedToSendImgFull = _tmp_3 != 0;
            _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
            final boolean _tmpSentImgFull;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
            _tmpSentImgFull = _tmp_4 != 0;
            _item.setSentImgFull(_tmpSentImgFull);
            final boolean _tmpHaveSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
            _tmpHaveSeen = _tmp_5 != 0;
            _item.setHaveSeen(_tmpHaveSeen);
            final String _tmpMissionId;
            _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
            _item.setMissionId(_tmpMissionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Image> fetchImagesForSourceCameraMissionId(String sourceName, String name,
      String missionId) {
    // Same SQL as the LiveData variant; the two strings have to stay identical for the two methods
    // to agree.
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? AND mission_id = ? ORDER BY flight_dir DESC , created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Image> getImage(String sourceName, String cameraName, String missionId,
      String imgName) {
    // No ORDER BY here; the OR lets one name value find a row by either file-name column.
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? AND mission_id = ? AND (img_full_name = ? OR img_thumb_name = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (cameraName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraName);
    }
    _argIndex = 3;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    // imgName is bound at index 4 for img_full_name and again at index 5 for img_thumb_name.
    _argIndex = 4;
    if (imgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgName);
    }
    // Second binding of the same name, feeding the thumbnail side of the OR.
    _argIndex = 5;
    if (imgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgName);
    }
    // The Callable yields a single Image instead of a list, so the LiveData carries one object or
    // null.
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<Image>() {
      @Override
      public Image call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
          final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
          final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
          final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
          final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
          final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
          final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
          final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
          final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
          final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
          final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
          final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
          final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
          // _result is assigned exactly once in either branch below.
          final Image _result;
          // Only the first row the cursor yields is mapped, even if several match; with no match
          // the LiveData emits null, for example after the image is deleted, so observers receive
          // null values.
          if(_cursor.moveToFirst()) {
            _result = new Image();
            final String _tmpSourceName;
            _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
            _result.setSourceName(_tmpSourceName);
            final String _tmpFlightDir;
            _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
            _result.setFlightDir(_tmpFlightDir);
            final String _tmpImgFullName;
            _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
            _result.setImgFullName(_tmpImgFullName);
            final String _tmpThumbName;
            _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
            _result.setThumbName(_tmpThumbName);
            final String _tmpCameraName;
            _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
            _result.setCameraName(_tmpCameraName);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result.setCreatedAt(_tmpCreatedAt);
            final String _tmpThumbRemoteUrl;
            _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
            _result.setThumbRemoteUrl(_tmpThumbRemoteUrl);
            final String _tmpThumbFlyerPath;
            _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
            _result.setThumbFlyerPath(_tmpThumbFlyerPath);
            final String _tmpImgFullRemoteUrl;
            _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
            _result.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
            final String _tmpImgFullFlyerPath;
            _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
            _result.setImgFullFlyerPath(_tmpImgFullFlyerPath);
            final boolean _tmpImgFullOriginalDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
            _tmpImgFullOriginalDownloaded = _tmp != 0;
            _result.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
            final boolean _tmpSentThumb;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
            _tmpSentThumb = _tmp_1 != 0;
            _result.setSentThumb(_tmpSentThumb);
            final boolean _tmpIgnoreThumb;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
            _tmpIgnoreThumb = _tmp_2 != 0;
            _result.setIgnoreThumb(_tmpIgnoreThumb);
            final boolean _tmpAskedToSendImgFull;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
            _tmpAskedToSendImgFull = _tmp_3 != 0;
            _result.setAskedToSendImgFull(_tmpAskedToSendImgFull);
            final boolean _tmpSentImgFull;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
            _tmpSentImgFull = _tmp_4 != 0;
            _result.setSentImgFull(_tmpSentImgFull);
            final boolean _tmpHaveSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
            _tmpHaveSeen = _tmp_5 != 0;
            _result.setHaveSeen(_tmpHaveSeen);
            final String _tmpMissionId;
            _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
            _result.setMissionId(_tmpMissionId);
          } else {
            // Empty result path: null is emitted instead of an empty Image.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Image fetchImage(String sourceName, String cameraName, String missionId, String imgName) {
    final String _sql = "SELECT * FROM image WHERE source_name = ? AND camera_name = ? AND mission_id = ? AND (img_full_name = ? OR img_thumb_name = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (cameraName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraName);
    }
    _argIndex = 3;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    _argIndex = 4;
    if (imgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgName);
    }
    _argIndex = 5;
    if (imgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgName);
    }
    // The guard runs after all five bindings and before the query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      // Same single-row rule as getImage: first cursor row or null.
      final Image _result;
      if(_cursor.moveToFirst()) {
        _result = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _result.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _result.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _result.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _result.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _result.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _result.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _result.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _result.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _result.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _result.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _result.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _result.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _result.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _result.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _result.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _result.setMissionId(_tmpMissionId);
      } else {
        // Returning null here is how callers learn that no row matched.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing in finally runs whether the method returns an Image, returns null or throws.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ImageCount>> getImagesCountForSources() {
    // camera_name is not in GROUP BY, so SQLite fills it from one row of each source group; when a
    // source has images from several cameras, the reported name is one of them, not a combination.
    final String _sql = "SELECT source_name, camera_name, COUNT(*) AS available_images_count, SUM(case when have_seen = 0 then 1 else 0 end) AS new_images_count FROM image GROUP BY source_name";
    // No placeholders, so nothing is bound and the same pooled query serves every re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<ImageCount>>() {
      @Override
      public List<ImageCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfAvailableImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "available_images_count");
          final int _cursorIndexOfNewImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_images_count");
          // One item per group; an empty table produces an empty list.
          final List<ImageCount> _result = new ArrayList<ImageCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCount _item;
            _item = new ImageCount();
            // ImageCount fields are public and assigned directly instead of through setters.
            _item.sourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.cameraName = _cursor.getString(_cursorIndexOfCameraName);
            // The count is read as an int from the aggregate alias, so the alias names in the SQL
            // and these lookups have to match.
            _item.availableImagesCount = _cursor.getInt(_cursorIndexOfAvailableImagesCount);
            // SUM over the CASE expression gives the unseen count; each group has at least one
            // row, so the sum is never NULL here.
            _item.newImagesCount = _cursor.getInt(_cursorIndexOfNewImagesCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ImageCount>> getImagesCountWithAnyCameraNameForSources() {
    // The WHERE clause runs before GROUP BY, so both counts include only rows with a non-empty
    // camera name.
    final String _sql = "SELECT source_name, camera_name, COUNT(*) AS available_images_count, SUM(case when have_seen = 0 then 1 else 0 end) AS new_images_count FROM image WHERE camera_name IS NOT NULL AND camera_name <> '' GROUP BY source_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<ImageCount>>() {
      @Override
      public List<ImageCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfAvailableImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "available_images_count");
          final int _cursorIndexOfNewImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_images_count");
          final List<ImageCount> _result = new ArrayList<ImageCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCount _item;
            _item = new ImageCount();
            _item.sourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.cameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.availableImagesCount = _cursor.getInt(_cursorIndexOfAvailableImagesCount);
            _item.newImagesCount = _cursor.getInt(_cursorIndexOfNewImagesCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ImageCount>> getImagesCountForSourceName(String sourceName) {
    // With WHERE fixing one source_name, GROUP BY can form at most one group.
    final String _sql = "SELECT source_name, camera_name, COUNT(*) AS available_images_count, SUM(case when have_seen = 0 then 1 else 0 end) AS new_images_count FROM image WHERE source_name = ? GROUP BY source_name";
    // One pooled argument slot for the source name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<ImageCount>>() {
      @Override
      public List<ImageCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfAvailableImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "available_images_count");
          final int _cursorIndexOfNewImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_images_count");
          final List<ImageCount> _result = new ArrayList<ImageCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCount _item;
            _item = new ImageCount();
            _item.sourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.cameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.availableImagesCount = _cursor.getInt(_cursorIndexOfAvailableImagesCount);
            _item.newImagesCount = _cursor.getInt(_cursorIndexOfNewImagesCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ImageCount>> getImagesCountWithCameraNameForSourceName(String cameraName,
      String sourceName) {
    // Both equality tests must hold, so at most one item comes back, and only for a non-null
    // camera and source.
    final String _sql = "SELECT source_name, camera_name, COUNT(*) AS available_images_count, SUM(case when have_seen = 0 then 1 else 0 end) AS new_images_count FROM image WHERE camera_name = ? AND source_name = ? GROUP BY source_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraName);
    }
    _argIndex = 2;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<ImageCount>>() {
      @Override
      public List<ImageCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfAvailableImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "available_images_count");
          final int _cursorIndexOfNewImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_images_count");
          final List<ImageCount> _result = new ArrayList<ImageCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCount _item;
            _item = new ImageCount();
            _item.sourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.cameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.availableImagesCount = _cursor.getInt(_cursorIndexOfAvailableImagesCount);
            _item.newImagesCount = _cursor.getInt(_cursorIndexOfNewImagesCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ImageCount>> getImagesCountForSourceNameAndMissionId(String sourceName,
      String missionId) {
    // The mission filter applies before counting, so available and new counts cover that mission
    // only.
    final String _sql = "SELECT source_name, camera_name, COUNT(*) AS available_images_count, SUM(case when have_seen = 0 then 1 else 0 end) AS new_images_count FROM image WHERE source_name = ? AND mission_id = ? GROUP BY source_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    _argIndex = 2;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"image"}, false, new Callable<List<ImageCount>>() {
      @Override
      public List<ImageCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
          final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          final int _cursorIndexOfAvailableImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "available_images_count");
          final int _cursorIndexOfNewImagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_images_count");
          final List<ImageCount> _result = new ArrayList<ImageCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCount _item;
            _item = new ImageCount();
            _item.sourceName = _cursor.getString(_cursorIndexOfSourceName);
            _item.cameraName = _cursor.getString(_cursorIndexOfCameraName);
            _item.availableImagesCount = _cursor.getInt(_cursorIndexOfAvailableImagesCount);
            _item.newImagesCount = _cursor.getInt(_cursorIndexOfNewImagesCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Image> getPendingDownloadAndSendThumbnailImages() {
    // Both remote URL columns must be NULL; a row with either remote URL set falls outside this
    // query and can match getPendingDownloadRemoteImagesMissionId instead when its mission and
    // camera name fit.
    final String _sql = "SELECT * FROM image WHERE sent_thumb = 0 AND ignore_thumb = 0 AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL ORDER BY created_at DESC";
    // No placeholders; ordering by created_at alone, without flight_dir, unlike the browsing
    // lookups.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingDownloadAndSendFullIgnoreThumbImages() {
    // ignore_thumb = 1 here mirrors the ignore_thumb = 0 of the thumbnail queue, so no row is in
    // both lists at once.
    final String _sql = "SELECT * FROM image WHERE sent_img_full = 0 AND ignore_thumb = 1 AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingDownloadAndSendThumbnailImagesMissionId(String missionId) {
    // The mission test is the only difference from the all-missions thumbnail query.
    final String _sql = "SELECT * FROM image WHERE sent_thumb = 0 AND ignore_thumb = 0 AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL AND mission_id = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingDownloadAndSendFullImagesMissionId(String missionId) {
    // asked_to_send_img_full = 1 and sent_img_full = 0 must both hold, together with both remote
    // URLs being NULL.
    final String _sql = "SELECT * FROM image WHERE sent_img_full = 0 AND asked_to_send_img_full = 1 AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL AND mission_id = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingDownloadAndSendFullImagesMissionButNotId(String missionId) {
    // For example, with the argument m2, requested rows in m1 and m3 qualify, while rows in m2 or
    // with an empty mission_id do not.
    final String _sql = "SELECT * FROM image WHERE sent_img_full = 0 AND asked_to_send_img_full = 1 AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL AND mission_id is NOT '' AND mission_id != ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingSendImagesMissionId(String missionId) {
    // camera_name IS NOT '' uses the null-aware IS NOT, so a NULL camera name still passes and
    // only the empty string is excluded, unlike getImagesCountWithAnyCameraNameForSources, which
    // rejects both.
    final String _sql = "SELECT * FROM image WHERE ((sent_img_full = 0 AND asked_to_send_img_full = 1) OR (sent_thumb = 0 AND ignore_thumb = 0)) AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL AND mission_id = ? AND camera_name IS NOT '' ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingSendImagesAnyMissionButNotId(String missionId) {
    // Both mission tests apply: the empty-string check removes rows whose mission_id is empty, and
    // != ? removes the given mission and every NULL mission_id.
    final String _sql = "SELECT * FROM image WHERE ((sent_img_full = 0 AND asked_to_send_img_full = 1) OR (sent_thumb = 0 AND ignore_thumb = 0)) AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL AND mission_id is NOT '' AND mission_id != ? AND camera_name IS NOT '' ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getPendingDownloadRemoteImagesMissionId(String missionId) {
    // The camera-name test uses IS NOT '', so rows with a NULL camera name are still returned.
    final String _sql = "SELECT * FROM image WHERE (sent_img_full = 0 OR sent_thumb = 0) AND (img_full_remote_url IS NOT NULL OR thumb_remote_url IS NOT NULL) AND mission_id = ? AND camera_name IS NOT '' ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (missionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, missionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfFlightDir = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_dir");
      final int _cursorIndexOfImgFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_name");
      final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_thumb_name");
      final int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfThumbRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_remote_url");
      final int _cursorIndexOfThumbFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_flyer_path");
      final int _cursorIndexOfImgFullRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_remote_url");
      final int _cursorIndexOfImgFullFlyerPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_flyer_path");
      final int _cursorIndexOfImgFullOriginalDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "img_full_original_downloaded");
      final int _cursorIndexOfSentThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_thumb");
      final int _cursorIndexOfIgnoreThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_thumb");
      final int _cursorIndexOfAskedToSendImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_to_send_img_full");
      final int _cursorIndexOfSentImgFull = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_img_full");
      final int _cursorIndexOfHaveSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "have_seen");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final String _tmpFlightDir;
        _tmpFlightDir = _cursor.getString(_cursorIndexOfFlightDir);
        _item.setFlightDir(_tmpFlightDir);
        final String _tmpImgFullName;
        _tmpImgFullName = _cursor.getString(_cursorIndexOfImgFullName);
        _item.setImgFullName(_tmpImgFullName);
        final String _tmpThumbName;
        _tmpThumbName = _cursor.getString(_cursorIndexOfThumbName);
        _item.setThumbName(_tmpThumbName);
        final String _tmpCameraName;
        _tmpCameraName = _cursor.getString(_cursorIndexOfCameraName);
        _item.setCameraName(_tmpCameraName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpThumbRemoteUrl;
        _tmpThumbRemoteUrl = _cursor.getString(_cursorIndexOfThumbRemoteUrl);
        _item.setThumbRemoteUrl(_tmpThumbRemoteUrl);
        final String _tmpThumbFlyerPath;
        _tmpThumbFlyerPath = _cursor.getString(_cursorIndexOfThumbFlyerPath);
        _item.setThumbFlyerPath(_tmpThumbFlyerPath);
        final String _tmpImgFullRemoteUrl;
        _tmpImgFullRemoteUrl = _cursor.getString(_cursorIndexOfImgFullRemoteUrl);
        _item.setImgFullRemoteUrl(_tmpImgFullRemoteUrl);
        final String _tmpImgFullFlyerPath;
        _tmpImgFullFlyerPath = _cursor.getString(_cursorIndexOfImgFullFlyerPath);
        _item.setImgFullFlyerPath(_tmpImgFullFlyerPath);
        final boolean _tmpImgFullOriginalDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfImgFullOriginalDownloaded);
        _tmpImgFullOriginalDownloaded = _tmp != 0;
        _item.setImgFullOriginalDownloaded(_tmpImgFullOriginalDownloaded);
        final boolean _tmpSentThumb;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentThumb);
        _tmpSentThumb = _tmp_1 != 0;
        _item.setSentThumb(_tmpSentThumb);
        final boolean _tmpIgnoreThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnoreThumb);
        _tmpIgnoreThumb = _tmp_2 != 0;
        _item.setIgnoreThumb(_tmpIgnoreThumb);
        final boolean _tmpAskedToSendImgFull;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAskedToSendImgFull);
        _tmpAskedToSendImgFull = _tmp_3 != 0;
        _item.setAskedToSendImgFull(_tmpAskedToSendImgFull);
        final boolean _tmpSentImgFull;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSentImgFull);
        _tmpSentImgFull = _tmp_4 != 0;
        _item.setSentImgFull(_tmpSentImgFull);
        final boolean _tmpHaveSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHaveSeen);
        _tmpHaveSeen = _tmp_5 != 0;
        _item.setHaveSeen(_tmpHaveSeen);
        final String _tmpMissionId;
        _tmpMissionId = _cursor.getString(_cursorIndexOfMissionId);
        _item.setMissionId(_tmpMissionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getNewestCreatedAtFromAircraft(String sourceName) {
    // An aggregate without GROUP BY always yields exactly one row, so with no matching image the
    // cursor still has a row whose MAX value is SQL NULL.
    final String _sql = "SELECT MAX(created_at) FROM image WHERE source_name = ? AND img_full_remote_url IS NULL AND thumb_remote_url IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sourceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // moveToFirst succeeds even when nothing matched; the else branch only covers a cursor with
      // no rows at all.
      if(_cursor.moveToFirst()) {
        // Column 0 is the unnamed MAX expression, so there is no column name to look up. For a
        // NULL MAX, Android's cursor window reads a null field as 0, so a source with no matching
        // images also gives 0.
        _result = _cursor.getLong(0);
      } else {
        // Fallback result for an empty cursor, the same value a source without matching images
        // produces.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
