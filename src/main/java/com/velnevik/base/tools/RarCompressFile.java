/*
 * Adapts a rar archive read with junrar to ICompressFile, so JQOpenCompressHelper can walk and
 * extract rar entries the same way as zip entries.
 */
package com.velnevik.base.tools;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.OutputStream;
import java.util.Enumeration;

public class RarCompressFile implements ICompressFile {

    private Archive mRarFile;

    public RarCompressFile(File compressedFile) throws UncompressException
    {
        try
        {
            mRarFile = new Archive(compressedFile);
        }
        catch (Exception e)
        {
            throw new UncompressException(e);
        }
    }

    public Enumeration<ICompressEntry> getEntries()
    {
        // Entries are read lazily from the archive's header cursor, so the enumeration is meant to
        // be walked once, in order.
        return new EnumerationCompressEntry(mRarFile.nextFileHeader());
    }

    public void extract(ICompressEntry entry, OutputStream os) throws UncompressException
    {
        try
        {
            // The entry must come from this class's enumeration, since it is cast to
            // RarCompressEntry to reach its header.
            mRarFile.extractFile(((RarCompressEntry) entry).getFileHeader(), os);
        }
        catch (Exception e)
        {
            throw new UncompressException(e);
        }
    }

    private class EnumerationCompressEntry implements Enumeration<ICompressEntry> {

        private FileHeader nextFileHeader;

        public EnumerationCompressEntry(FileHeader fileHeader) {
            this.nextFileHeader = fileHeader;
        }

        public boolean hasMoreElements()
        {
            return nextFileHeader != null;
        }

        public ICompressEntry nextElement()
        {
            // The enumeration stays one header ahead. hasMoreElements only checks the header
            // already fetched, and a null from the archive ends the walk.
            FileHeader next = nextFileHeader;
            nextFileHeader = mRarFile.nextFileHeader();
            return new RarCompressEntry(next);
        }
    }
}
