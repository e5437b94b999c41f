/*
 * Reads and writes whole files as byte arrays or streams, adding gzip compression on read and gzip
 * decompression on write. Failures come back as false or null: IOExceptions are printed and
 * swallowed. Every write goes through ensureFile first, which rejects null and accepts only an
 * existing regular file, otherwise creating the file and its missing parents. String paths become
 * File via toFile, where a blank path yields null and so fails that check. Streams are closed in
 * finally through StreamUtils.closeQuietly.
 */
package com.dradelix.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FileUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Chunk size shared by every copy loop in this class.
     */
    private static int BUFFER_SIZE = 8192;

    /**
     * Copies inputStream into file, replacing or appending per append; the caller's stream is
     * closed here on success and on failure.
     */
    public static boolean writeStream(File file, InputStream inputStream, boolean append) {
        // ensure
        if (!ensureFile(file)) {
            return false;
        }
        // Checked after ensureFile, so a null stream still leaves a newly created empty file.
        if (inputStream == null) {
            return false;
        }

        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file, append));

            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // count can be smaller than the buffer, so only that many bytes are written; -1 marks
            // end of stream.
            while ((count = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bufferedOutputStream.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream, bufferedOutputStream);
        }
        return false;
    }

    /**
     * Overwrites rather than appends.
     */
    public static boolean writeBytes(String path, byte[] data) {
        return writeBytes(toFile(path), data, false);
    }

    public static boolean writeBytes(String path, byte[] data, boolean append) {
        return writeBytes(toFile(path), data, append);
    }

    /**
     * With append false, FileOutputStream truncates an existing file.
     */
    public static boolean writeBytes(File file, byte[] data, boolean append) {
        // check
        if (data == null) {
            return false;
        }

        // ensure
        if (!ensureFile(file)) {
            return false;
        }

        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file, append));
            bufferedOutputStream.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(bufferedOutputStream);
        }

        return false;
    }


    public static byte[] readBytes(String path) {
        return readBytes(toFile(path));
    }

    /**
     * Returns the entire contents, or null if the file is null, missing or unreadable, such as a
     * directory.
     */
    public static byte[] readBytes(File file) {
        // ensure
        if (!exists(file)) {
            return null;
        }

        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream, outputStream);
        }

        return null;
    }

    /**
     * Despite the name, this compresses the file's raw contents and returns them as gzip bytes; it
     * returns null on a missing file or an IO error.
     */
    public static byte[] readGzipBytes(File file) {
        // ensure
        if (!exists(file)) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);
            baos  = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = fis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                gzos.write(buffer, 0, count);
            }
            // Closing the GZIPOutputStream writes the gzip trailer into baos, so toByteArray must
            // come after it to return a complete stream.
            gzos.flush();
            gzos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fis, baos);
        }

        return null;
    }


    /**
     * Treats data as gzip and writes its decompressed bytes to file. Non-gzip data makes the
     * GZIPInputStream constructor throw, which returns false, but ensureFile may already have
     * created the file.
     */
    public static boolean writeDecompressedBytes(File file, byte[] data, boolean append) {
        // check
        if (data == null) {
            return false;
        }

        // ensure
        if (!ensureFile(file)) {
            return false;
        }

        BufferedOutputStream bufferedOutputStream = null;
        ByteArrayInputStream byteInputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file, append));

            byteInputStream = new ByteArrayInputStream(data);
            gzipInputStream = new GZIPInputStream(byteInputStream);
            byte[] tempBuffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = gzipInputStream.read(tempBuffer, 0, tempBuffer.length)) > 0) {
                bufferedOutputStream.write(tempBuffer, 0, n);
            }
            // Flushing inside the try routes a buffered write failure to the catch and the false
            // result.
            bufferedOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(
                    bufferedOutputStream, byteInputStream, gzipInputStream);
        }
        return false;
    }

    /**
     * exists
     */
    private static boolean exists(File file) {
        return file != null && file.exists();
    }

    /**
     * isBlank
     */
    private static boolean isBlank(String str) {
        // Null, empty and all-whitespace strings all count as blank.
        if (str == null) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * toFile
     */
    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * ensureFile
     */
    private static boolean ensureFile(File file) {
        // A directory at the path is rejected. createNewFile returns false if the path appeared
        // after the exists check.
        if (file == null) {
            return false;
        } else if (file.exists()) {
            return file.isFile();
        } else {
            // ensure parent directory
            if (file.getParentFile() != null && !ensureDirectory(file.getParentFile())) {
                return false;
            }
            // create file
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * mkdirs creates every missing ancestor; an existing non-directory at the path yields false.
     */
    static boolean ensureDirectory(File directory) {
        if (directory != null) {
            return directory.exists()
                    ? directory.isDirectory()
                    : directory.mkdirs();
        }
        return false;
    }
}
