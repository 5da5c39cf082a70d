/*
 * Flattens a JSON image listing into Image records appended to the caller's list. The JSON is an
 * object keyed by image type; the JPG value is an object keyed by flight directory, each holding
 * an array of entries with createdDateTime, path and thumbnailPath. parse walks the types,
 * parseFlightDir keeps only JPG and walks its directories and arrays, and parseImageData turns
 * each entry into an Image or skips it.
 */
package com.zaldania.aeryonconnect.managers.utils;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class ListImagesParser {

    public static void parse(List<Image> imageList, JsonObject json) throws JsonIOException {

        parseImageType(imageList, json);
    }

    private static void parseImageType(List<Image> imageList, JsonObject json) throws JsonIOException {

        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String imageType = entry.getKey();
            JsonElement element = entry.getValue();
            parseFlightDir(imageList, imageType, element);
        }
    }

    /**
     * Other image types are skipped silently. For JPG the value must be an object of arrays, or
     * Gson's getAsJsonObject or getAsJsonArray throws IllegalStateException.
     */
    private static void parseFlightDir(List<Image> imageList, String imageType, JsonElement element) throws JsonIOException {

        // Only JPG images are listed
        if (!"JPG".equals(imageType)) {
            return;
        }

        JsonObject mapFileJson = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : mapFileJson.entrySet()) {
            String flightDir = entry.getKey();
            JsonArray imagesJsonArray = entry.getValue().getAsJsonArray();
            for (JsonElement eImage : imagesJsonArray) {
                Image img = parseImageData(flightDir, eImage);
                if (img != null) {
                    imageList.add(img);
                }
            }
        }
    }

    private static Image parseImageData(String flightDir, JsonElement eImage) throws JsonIOException {

        // for example: {"createdDateTime":202005181225270,"path":"/mnt/storage/captured/JPG/100ALPHA/IMG_202005181225_002.jpg","thumbnailPath":"/mnt/storage/captured/JPG/100ALPHA/THUMB_IMG_202005181225_002.jpg"}
        JsonObject image = eImage.getAsJsonObject();
        // A missing field makes JsonObject.get return null and the getAs call then throws, so
        // every entry needs all three fields.
        long createdDateTime = image.get("createdDateTime").getAsLong();
        String imgFullFlyerPath = image.get("path").getAsString();
        String thumbFlyerPath = image.get("thumbnailPath").getAsString();

        // If the full image path is empty, the thumbnail is used as the full image.
        if (imgFullFlyerPath.isEmpty()) {
            imgFullFlyerPath = thumbFlyerPath;
            thumbFlyerPath = "";
        }
        // Reached with an empty path only when both paths were empty; such an entry is dropped
        // instead of being added with no file.
        if (imgFullFlyerPath.isEmpty()) {
            return null;
        }

        String imgFullName = getImageFullName(imgFullFlyerPath);
        // An empty thumbnail path gives an empty thumbnail name.
        String thumbName = getImageFullName(thumbFlyerPath);

        Image img = Image.createAircraftImage(flightDir);
        img.setCreatedAt(createdDateTime);
        img.setImgFullName(imgFullName);
        img.setThumbName(thumbName);
        img.setImgFullFlyerPath(imgFullFlyerPath);
        img.setThumbFlyerPath(thumbFlyerPath);
        img.setCameraName("");
        return img;
    }

    /**
     * Returns the file name without its directory or extension:
     * /mnt/storage/captured/JPG/100ALPHA/IMG_202005181225_002.jpg gives IMG_202005181225_002, and
     * a name with no dot is kept to its end. Any dot must come after the last slash, or substring
     * throws.
     */
    private static String getImageFullName(String fullFlyerPath) {

        int watershedStart = 0;
        int lastPathSeparatorIndex = fullFlyerPath.lastIndexOf('/');
        if (lastPathSeparatorIndex >= 0) {
            watershedStart = lastPathSeparatorIndex + 1;
        }
        int lastDotIndex = fullFlyerPath.lastIndexOf('.');
        if (lastDotIndex == -1) {
            lastDotIndex = fullFlyerPath.length();
        }

        return fullFlyerPath.substring(watershedStart, lastDotIndex);
    }
}
