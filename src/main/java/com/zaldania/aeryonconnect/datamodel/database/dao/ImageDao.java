/*
 * Declares the reads and writes on the Image table, whose rows are keyed by source_name,
 * flight_dir and img_full_name. Most reads come in pairs: a LiveData form that the invalidation
 * tracker runs again whenever Image changes, and a plain form that returns once on the calling
 * thread. Aggregate reads return one ImageCount per flight_dir. The single-flag updates
 * (updateThumbSent, updateThumbIgnored, updateAskedToSendImgFull, updateFullImageSent) each flip
 * one boolean column, and the pending queries select rows by those same columns. The count and
 * pending queries skip rows whose flight_dir is 'remote', except
 * getImagesCountForSourceNameAndMissionId and getPendingDownloadRemoteImagesMissionId.
 */
package com.zaldania.aeryonconnect.datamodel.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;

import java.util.List;

/**
 * Room supplies the implementation, ImageDao_Impl, which AppDatabase_Impl.imageDao hands out.
 */
@Dao
public interface ImageDao {
    /*
        Create
     */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertImage(Image image);

    /**
     * REPLACE on conflict means an image whose three key values match a stored row replaces the
     * whole row. Every flag takes the value in the passed object, so inserting a fresh Image for
     * an existing key resets sent_thumb and the other flags to false.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertImages(List<Image> images);


    /*
        Read
     */

    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName")
    LiveData<List<Image>> getImagesForSource(final String sourceName);

    /**
     * Same filter as getImagesForSource, but it returns once and blocks on the query, so call it
     * off the main thread.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName")
    List<Image> fetchImagesForSource(final String sourceName);

    /**
     * Rows without a camera_name match any requested camera. With a null cameraName the equality
     * is never true, so only rows whose camera_name is null come back.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND (camera_name = :cameraName OR camera_name IS NULL)")
    LiveData<List<Image>> getImagesForSourceCamera(final String sourceName, final String cameraName);

    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND (camera_name = :cameraName OR camera_name IS NULL)")
    List<Image> fetchImagesForSourceCamera(final String sourceName, final String cameraName);

    /**
     * Compares the mission id with flight_dir, not with the mission_id column, and lists the
     * newest images first.
     */
    @Query("SELECT * " +
            "FROM Image WHERE flight_dir = :mMissionId ORDER BY created_at DESC")
    LiveData<List<Image>> getImagesForMission(String mMissionId);

    @Query("SELECT * " +
            "FROM Image WHERE flight_dir = :mMissionId ORDER BY created_at DESC")
    List<Image> fetchImagesForMission(String mMissionId);

    // Returns a Live Data instance to update the counts (if/when photos are added/remove/snapped) for the UI
    @Query("SELECT COUNT(flight_dir) AS count, flight_dir AS missionId, MAX(created_at) AS created_at   " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND camera_name = :cameraName AND flight_dir != 'remote'" +
            "GROUP BY flight_dir " +
            "ORDER BY created_at DESC")
    LiveData<List<ImageCount>> getImagesCountWithCameraNameForSourceName(String sourceName, String cameraName);

    /**
     * Adds a flight_dir match to the source and camera filter; a null camera_name again counts as
     * a match for any camera.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir = :missionId AND source_name = :sourceName AND (camera_name = :cameraName OR camera_name IS NULL)")
    LiveData<List<Image>> getImagesForSourceCameraMissionId(final String sourceName, final String cameraName, final String missionId);

    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir = :missionId AND source_name = :sourceName AND (camera_name = :cameraName OR camera_name IS NULL)")
    List<Image> fetchImagesForSourceCameraMissionId(final String sourceName, final String cameraName, final String missionId);

    /**
     * Counts only rows without a camera, across all sources. Unlike the other count queries, it
     * orders by the flight_dir text descending, not by time.
     */
    @Query("SELECT COUNT(flight_dir) AS count, flight_dir AS missionId, MAX(created_at) AS created_at   " +
            "FROM Image " +
            "WHERE camera_name is NULL AND flight_dir != 'remote'" +
            "GROUP BY flight_dir " +
            "ORDER BY flight_dir DESC")
    LiveData<List<ImageCount>> getImagesCountWithAnyCameraNameForSources();

    /**
     * Gives one ImageCount per flight_dir for the source, over all cameras, with created_at set to
     * the newest image in the group. For example, a flight dir with images at 100 and 300 yields
     * count 2 and created_at 300.
     */
    @Query("SELECT COUNT(flight_dir) AS count, flight_dir AS missionId, MAX(created_at) AS created_at   " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND flight_dir != 'remote'" +
            "GROUP BY flight_dir " +
            "ORDER BY created_at DESC")
    LiveData<List<ImageCount>> getImagesCountForSourceName(String sourceName);

    /**
     * Uses MIN instead of MAX, so each group carries its oldest image time and groups are sorted
     * by it; images at 100 and 300 report 100.
     */
    @Query("SELECT COUNT(flight_dir) AS count, flight_dir AS missionId, MIN(created_at) AS created_at  " +
            "FROM Image WHERE flight_dir != 'remote' GROUP BY flight_dir ORDER BY created_at DESC")
    LiveData<List<ImageCount>> getImagesCountForSources();

    /**
     * flight_dir is fixed by the parameter, so the list has at most one entry, and 'remote' rows
     * are not left out here.
     */
    @Query("SELECT COUNT(flight_dir) AS count, flight_dir AS missionId, MAX(created_at) AS created_at  " +
            "FROM Image WHERE source_name = :sourceName AND flight_dir = :mMissionId GROUP BY flight_dir ORDER BY created_at DESC")
    LiveData<List<ImageCount>> getImagesCountForSourceNameAndMissionId(String sourceName, String mMissionId);

    /**
     * Sets the flag by full primary key; a key that matches no row changes nothing. flagAsSeen
     * runs the same update.
     */
    @Query("UPDATE Image " +
            "SET have_seen = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void markImageAsSeen(
            final String sourceName,
            final String flightDir,
            final String imgFullName
    );

    /**
     * Besides the full key, mission_id must equal missionId. SQL equality with NULL is never true,
     * so a null missionId, or a row with a null mission_id, matches nothing and the LiveData holds
     * null.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName AND mission_id = :missionId")
    LiveData<Image> getImage(
            final String sourceName,
            final String flightDir,
            final String imgFullName,
            String missionId
    );

    /**
     * Blocking form of getImage; returns null when no row matches, including the null mission_id
     * case.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName AND mission_id = :missionId")
    Image fetchImage(
            final String sourceName,
            final String flightDir,
            final String imgFullName,
            String missionId
    );

    // This should give us images regardless of mission
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND sent_thumb = 0 AND thumb_flyer_path IS NOT NULL AND img_full_flyer_path IS NULL")
    List<Image> getPendingDownloadAndSendThumbnailImages();


    // This should give us images for the current mission only
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND sent_thumb = 0 AND thumb_flyer_path IS NOT NULL AND img_full_flyer_path IS NULL AND mission_id = :missionId")
    List<Image> getPendingDownloadAndSendThumbnailImagesMissionId(final String missionId);

    /**
     * Selects 'remote' rows that have a remote full-image URL but no local full-image path yet,
     * for one mission only.
     */
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir = 'remote' AND img_full_remote_url IS NOT NULL AND img_full_flyer_path IS NULL AND mission_id = :missionId")
    List<Image> getPendingDownloadRemoteImagesMissionId(final String missionId);

    // This should give us images regardless of mission
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND sent_thumb = 1 AND ignore_thumb = 0 AND asked_to_send_img_full = 0 AND img_full_flyer_path IS NOT NULL AND sent_img_full = 0")
    List<Image> getPendingDownloadAndSendFullIgnoreThumbImages();

    // This should give us images for any mission but the one specified
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND img_full_original_downloaded = 0 AND thumb_flyer_path IS NULL AND img_full_flyer_path IS NOT NULL AND sent_img_full = 0 AND mission_id != :missionId")
    List<Image> getPendingDownloadAndSendFullImagesMissionButNotId(final String missionId);

    // This should give us images for the current mission only
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND img_full_original_downloaded = 0 AND thumb_flyer_path IS NULL AND img_full_flyer_path IS NOT NULL AND sent_img_full = 0 AND mission_id = :missionId")
    List<Image> getPendingDownloadAndSendFullImagesMissionId(final String missionId);

    /**
     * IFNULL turns the empty case into 0, the same value as Image.FLYER_NO_CREATED_AT. Callers
     * therefore get 0 both for a directory without images and for images that have no time.
     */
    @Query("SELECT IFNULL(MAX(created_at),0) FROM Image WHERE flight_dir = :flightDir")
    long getNewestCreatedAtFromAircraft(String flightDir);

    // This should give us images for any mission but the one specified
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND sent_img_full = 0 AND img_full_original_downloaded = 1 AND ((ignore_thumb = 1 AND img_full_flyer_path IS NOT NULL) OR (ignore_thumb = 0 AND sent_thumb = 1 AND asked_to_send_img_full = 1)) AND mission_id != :missionId")
    List<Image> getPendingSendImagesAnyMissionButNotId(String missionId);

    // This should give us images for the current mission only
    @Query("SELECT * " +
            "FROM Image " +
            "WHERE flight_dir != 'remote' AND sent_img_full = 0 AND img_full_original_downloaded = 1 AND ((ignore_thumb = 1 AND img_full_flyer_path IS NOT NULL) OR (ignore_thumb = 0 AND sent_thumb = 1 AND asked_to_send_img_full = 1)) AND mission_id = :missionId")
    List<Image> getPendingSendImagesMissionId(String missionId);

    /*
        Update
     */

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateImage(Image image);

    /**
     * Rows are matched by primary key and every column is overwritten from the entity; an entity
     * whose key matches no row is skipped.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateImages(List<Image> images);

    /**
     * Sets only sent_thumb and leaves the other columns alone, unlike updateImage, which writes
     * the whole row. After this the row leaves the pending-thumbnail queries and can match the
     * sent_thumb = 1 branch of the pending-send queries.
     */
    @Query("UPDATE Image " +
            "SET sent_thumb = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void updateThumbSent(
            final String sourceName,
            final String flightDir,
            final String imgFullName
    );

    /**
     * Runs the same update as markImageAsSeen.
     */
    @Query("UPDATE Image " +
            "SET have_seen = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void flagAsSeen(
            String sourceName,
            String flightDir,
            String imgFullName
    );

    /**
     * With ignore_thumb = 1, the pending-send queries no longer need asked_to_send_img_full; they
     * need only a local full-image path and img_full_original_downloaded = 1.
     */
    @Query("UPDATE Image " +
            "SET ignore_thumb = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void updateThumbIgnored(final String sourceName, final String flightDir, final String imgFullName);


    /**
     * Fills the ignore_thumb = 0 branch of the pending-send queries, which also needs sent_thumb =
     * 1 and img_full_original_downloaded = 1.
     */
    @Query("UPDATE Image " +
            "SET asked_to_send_img_full = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void updateAskedToSendImgFull(final String sourceName, final String flightDir, final String imgFullName);

    /**
     * Once sent_img_full is 1, the row matches none of the pending full-image queries, since they
     * all require 0.
     */
    @Query("UPDATE Image " +
            "SET sent_img_full = 1 " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void updateFullImageSent(final String sourceName, final String flightDir, final String imgFullName);


    /**
     * Writes the camera name for one key. Passing null makes the row match every camera in the
     * camera-filtered reads but drops it from getImagesCountWithCameraNameForSourceName.
     */
    @Query("UPDATE Image " +
            "SET camera_name = :cameraName " +
            "WHERE source_name = :sourceName AND flight_dir = :flightDir AND img_full_name = :imgFullName")
    void updateCameraName(final String sourceName, final String flightDir, final String imgFullName, final String cameraName);

    /*
        Delete
     */

    @Delete
    void deleteImage(Image image);

    /**
     * Each entity is deleted by its primary key; other field values are not compared.
     */
    @Delete
    void deleteImages(List<Image> images);

    /**
     * The comparison is strict, so a row at exactly epochTimestamp stays. Any positive timestamp
     * also removes rows still holding created_at 0.
     */
    @Query("DELETE FROM Image WHERE created_at<:epochTimestamp")
    void removeImagesWhereCreatedAtSmallerThanEpochTimestamp(long epochTimestamp);
}
