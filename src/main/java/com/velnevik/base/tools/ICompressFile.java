/*
 * An opened archive that lists its entries and writes one entry's contents into a given stream.
 */
package com.velnevik.base.tools;

import java.io.OutputStream;
import java.util.Enumeration;

public interface ICompressFile {

	public Enumeration<ICompressEntry> getEntries();
	public void extract(ICompressEntry entry, OutputStream os) throws UncompressException;
}
