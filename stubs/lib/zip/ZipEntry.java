/*
 * Stand-in for the ZipEntry of the zip library the project used (package "zip"; it can't be had):
 * an entry of java.util.zip, which does the work. Members the project calls: getName, isDirectory.
 */
package zip;

public class ZipEntry extends java.util.zip.ZipEntry {

    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
