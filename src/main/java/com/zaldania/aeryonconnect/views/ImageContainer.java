/*
 * Plain holder grouping an image entity, its file and the view model ImageActivity loads from.
 */
package com.zaldania.aeryonconnect.views;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.viewmodels.FlyerImageStateModel;

import java.io.File;

public class ImageContainer {
    public Image image;
    public File file;
    public FlyerImageStateModel vm;
}
