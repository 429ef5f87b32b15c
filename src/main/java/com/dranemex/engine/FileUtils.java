/*
 * Static helpers that read whole files into byte arrays, write arrays back to files, and
 * gzip-compress or inflate data between files and memory. decompressGzipFile chains getBytes,
 * in-memory inflation and saveBytes. Failures are reported in two ways: compressToGzipBytes and
 * decompressGzipFile catch IOException and return null, while the other methods let it propagate
 * to the caller.
 */
package com.dranemex.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

	/**
	 * Returns null when the file is null or missing, and also when its length exceeds
	 * Integer.MAX_VALUE, in which case only a console message is printed.
	 */
	public static byte[] getBytes(File file) throws IOException {
		byte[] buffer = null;

		if (file != null && file.exists())
		{
			long fileSize = file.length();
			if (fileSize > Integer.MAX_VALUE) {
				System.out.println("file too big...");
			}
			else
			{
				FileInputStream fi = new FileInputStream(file);
				try {
					buffer = new byte[(int) fileSize];
					int offset = 0;
					int numRead = 0;
					// A single read may return fewer bytes than asked for, so the loop advances
					// offset until the buffer is full or read returns -1; a 10-byte file read as 6
					// then 4 bytes ends with offset 10.
					while (offset < buffer.length
							&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
						offset += numRead;
					}
					// 确保所有数据均被读取
					if (offset != buffer.length) {
						// Reached when end of stream comes before the length measured earlier, for
						// example if the file shrank while it was being read.
						throw new IOException("Could not completely read file "
								+ file.getName());
					}
				} finally {
					fi.close();
				}
			}
		}
		return buffer;
	}

	public static byte[] getBytes(String filePath) throws IOException {
		File file = new File(filePath);
		return getBytes(file);
	}

	/**
	 * Does nothing when either argument is null; otherwise the destination ends up holding exactly
	 * these bytes.
	 */
	public static void saveBytes(final byte[] bytes, File dst)
			throws IOException {
		if (dst != null && bytes != null) {
			if (dst.exists()) {
				dst.delete();
			}
			FileOutputStream outputStream = new FileOutputStream(dst);
			try {
				outputStream.write(bytes);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		}
	}

	/**
	 * Compresses the file in 4096-byte chunks into memory; a missing file and an IOException both
	 * give null, so callers cannot tell them apart.
	 */
	public static byte[] compressToGzipBytes(File file) {
		byte[] bytes = null;
		if (file != null && file.exists()) {
			try {
				FileInputStream instream = new FileInputStream(file);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				GZIPOutputStream goutstream = new GZIPOutputStream(outstream);
				try {
					byte[] tempBytes = new byte[4096];
					int count;
					while ((count = instream.read(tempBytes, 0, tempBytes.length)) > 0) {
						goutstream.write(tempBytes, 0, count);
					}
				} finally {
					// Closing the gzip stream writes the gzip trailer into outstream, so it must
					// come before toByteArray, or the returned data would be incomplete.
					goutstream.close();
					instream.close();
				}
				bytes = outstream.toByteArray();
				outstream.close();
			} catch (IOException e) {
				bytes = null;
			}
		}
		return bytes;
	}

	/**
	 * Writes the gzip form of the bytes to the file, replacing any existing file; a null file
	 * writes nothing and returns null.
	 */
	public static File compressToGzipFile(File file, final byte[] bytes) throws IOException {
		// 是否存在同名文件，存在就删除文件
		if (file != null) {
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream outstream = new FileOutputStream(file);
			try {
				GZIPOutputStream goutstream = new GZIPOutputStream(outstream);
				goutstream.write(bytes);
				// finish writes the trailer without closing; the file itself is closed through
				// outstream in the finally block.
				goutstream.finish();
				outstream.flush();
			} finally {
				outstream.close();
			}
		}
		return file;
	}

	/**
	 * Reads the whole source with getBytes, inflates it in 512-byte chunks and saves the result to
	 * toFile; a missing source returns null and writes nothing, and a null toFile returns the
	 * bytes without writing.
	 */
	public static byte[] decompressGzipFile(File from, File toFile) {
		byte[] bytes = null;
		try {
			byte[] tempBytes = getBytes(from);
			if (tempBytes != null) {
				ByteArrayInputStream instream = new ByteArrayInputStream(
						tempBytes);
				GZIPInputStream gzipstream = new GZIPInputStream(instream);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				tempBytes = new byte[512];
				int count;
				while ((count = gzipstream.read(tempBytes, 0, tempBytes.length)) > 0) {
					outstream.write(tempBytes, 0, count);
				}
				bytes = outstream.toByteArray();
				instream.close();
				gzipstream.close();
				outstream.close();
				// write to file

				saveBytes(bytes, toFile);
			}
		} catch (IOException e) {
			// Also reached when saveBytes fails after inflation succeeded, so the caller gets null
			// even though the data was decoded.
			bytes = null;
		}
		return bytes;
	}

	/**
	 * Streams inflated data straight into toFile instead of buffering it all; an existing toFile
	 * is deleted first, so input that is not gzip data removes it and leaves no file.
	 */
	public static File decompressGzipBytesToFile(final byte[] bytes, File toFile)
			throws IOException {
		// 是否存在同名文件，存在就删除文件
		if (toFile != null) {
			if (toFile.exists()) {
				toFile.delete();
			}

			ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
			// The gzip header is read before toFile is opened, so bytes that are not gzip data
			// leave no file behind.
			GZIPInputStream gzipstream = new GZIPInputStream(instream);
			FileOutputStream outstream = new FileOutputStream(toFile);

			int count;
			byte[] tempBytes = new byte[512];
			while ((count = gzipstream.read(tempBytes, 0, tempBytes.length)) > 0) {
				outstream.write(tempBytes, 0, count);
			}

			// The file is flushed before the streams are closed so that all inflated bytes reach
			// it.
			outstream.flush();
			instream.close();
			gzipstream.close();
			outstream.close();
		}
		return toFile;
	}

}
