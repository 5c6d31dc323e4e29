package com.velnevik.base.tools;

import com.github.junrar.rarfile.FileHeader;

/**
 * Adapts a junrar FileHeader to ICompressEntry. RAR stores paths with '\' between folders; the
 * name is given with '/', like a zip entry name.
 */
public class RarCompressEntry implements ICompressEntry {

	private FileHeader fileHeader;

	public RarCompressEntry(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}

	/**
	 * Package-private so that code in this package can get back the junrar header of an entry.
	 */
	FileHeader getFileHeader() {
		return this.fileHeader;
	}

	public boolean isDirectory() {
		return fileHeader.isDirectory();
	}

	public String getName() {
		// For example, "docs\a.txt" becomes "docs/a.txt".
		return fileHeader.getFileName().replace('\\', '/');
	}
}
