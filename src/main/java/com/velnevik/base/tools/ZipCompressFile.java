/*
 * Wraps a java.util.zip.ZipFile behind ICompressFile. The constructor opens the archive,
 * getEntries walks its entries and wraps each one as a ZipCompressEntry, and extract copies the
 * bytes of one such entry into the caller's stream. Failures while opening or copying reach the
 * caller as UncompressException.
 */
package com.velnevik.base.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipFile;

import zip.ZipEntry;

/**
 * ZIP reader: lists the entries of a zip file and extracts one entry into a stream.
 */
public class ZipCompressFile implements ICompressFile {

    private ZipFile mZipFile;

    public ZipCompressFile(File compressedFile) throws UncompressException
    {
        try
        {
            mZipFile = new ZipFile(compressedFile);
        }
        catch (IOException e)
        {
            throw new UncompressException(e);
        }
    }

    /**
     * Each call starts a fresh walk, and an entry object is made only when nextElement is called,
     * so the whole list is never built up front.
     */
    public Enumeration<ICompressEntry> getEntries()
    {
        final Enumeration<? extends java.util.zip.ZipEntry> entries = mZipFile.entries();
        return new Enumeration<ICompressEntry>()
        {
            public boolean hasMoreElements()
            {
                return entries.hasMoreElements();
            }

            public ICompressEntry nextElement()
            {
                return new ZipCompressEntry(new ZipEntry(entries.nextElement()));
            }
        };
    }

    /**
     * entry must be a ZipCompressEntry, as getEntries gives; any other kind fails the cast, which
     * the catch turns into UncompressException like read and write errors. os is written to but
     * left open.
     */
    public void extract(ICompressEntry entry, OutputStream os) throws UncompressException
    {
        InputStream is = null;
        try
        {
            is = mZipFile.getInputStream(((ZipCompressEntry) entry).getZipEntry());
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }
        }
        catch (Exception e)
        {
            throw new UncompressException(e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    // A failure while closing the entry stream is ignored, so it can't replace an
                    // exception already thrown above.
                    is.close();
                }
                catch (IOException e)
                {
                    ;
                }
            }
        }
    }
}
