/*
 * Serializable holder for one photo: its id, thumbnail and source paths, name, and flags for
 * selection and network origin.
 */
package com.velnevik.icolleague2.cmp.mine.bean;

import java.io.Serializable;

public class PhotoBean implements Serializable{
    private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public String name;
    public boolean isSelected=false;
    public boolean isNetResource=false;
}
