/*
 * Holds per-camera counts of new and available images for a source.
 */
package com.zaldania.aeryonconnect.datamodel.database.querieresults;

public class ImageCount {

    public String sourceName;
    public String cameraName;
    public int newImagesCount;
    public int availableImagesCount;
}
