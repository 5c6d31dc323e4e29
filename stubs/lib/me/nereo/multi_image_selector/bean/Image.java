/*
 * Stand-in for the MultiImageSelector library (me.nereo.multi_image_selector), which no registry
 * serves. Written from the app's calls only: one picture, by path, name and time.
 */
package me.nereo.multi_image_selector.bean;

/**
 * Equality is by reference here, unlike the library's Image, which compares paths.
 */
public class Image {

    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
