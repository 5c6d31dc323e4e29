/*
 * Describes one archive entry: its path name and whether it is a directory.
 */
package com.velnevik.base.tools;

public interface ICompressEntry {

	public boolean isDirectory();
	public String getName();
}
