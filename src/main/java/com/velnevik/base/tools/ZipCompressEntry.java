/*
 * Wraps a ZipEntry as an ICompressEntry. getZipEntry is package-private, so code in the same
 * package can reach the underlying entry.
 */
package com.velnevik.base.tools;

import zip.ZipEntry;

public class ZipCompressEntry implements ICompressEntry {

	private ZipEntry zipEntry;
	
	public ZipCompressEntry(ZipEntry zipEntry) {
		this.zipEntry = zipEntry;
	}
	
	ZipEntry getZipEntry() {
		return this.zipEntry;
	}
	
	public boolean isDirectory() {
		return zipEntry.isDirectory();
	}

	public String getName() {
		return zipEntry.getName();
	}
}
