package com.thoughtworks.twist.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * java.io helpers for text files and folders. Text without a named charset is read and written
 * in the platform's default charset. Reading, copying and creating folders rethrow I/O failures
 * unchecked; appending and writing report them as IOException.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Adds each line, followed by a line separator, to the end of the file.
	 */
	public static void appendToFile(String[] lines, File file) throws IOException {
		// true opens the file for appending. Every line, including the last, ends with the
		// platform line separator.
		try (Writer writer = new FileWriter(file, true)) {
			for (String line : lines) {
				writer.write(line);
				writer.write(System.lineSeparator());
			}
		}
	}

	/**
	 * Replaces the file's content with the text.
	 */
	public static void writeFile(String content, File file) throws IOException {
		try (Writer writer = new FileWriter(file)) {
			writer.write(content);
		}
	}

	public static String readText(File file) {
		try {
			// A missing file fails here and is rethrown unchecked with the file's name. Once the
			// stream is open, readBytes closes it.
			return readText(new FileInputStream(file));
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + file, e);
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String readText(InputStream stream) {
		return new String(readBytes(stream), Charset.defaultCharset());
	}

	/**
	 * Reads the stream to its end in the named charset and closes it.
	 */
	public static String readText(InputStream stream, String charsetName) {
		try {
			// An unknown charset name is rethrown unchecked. By then readBytes has already closed
			// the stream.
			return new String(readBytes(stream), charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readBytes(InputStream stream) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			transfer(stream, bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The stream is closed here whether reading succeeded or failed, so callers never
			// close it themselves.
			closeQuietly(stream);
		}
	}

	public static ByteArrayInputStream asInputStream(String text) {
		// The text is encoded in the platform default charset, the same one readText(InputStream)
		// decodes with.
		return new ByteArrayInputStream(text.getBytes());
	}

	/**
	 * Closes without throwing; a null is ignored, so a stream that was never opened can be passed
	 * from a finally block.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// Closing is best effort: the content was read or written already.
		}
	}

	/**
	 * Copies the file's content to target, replacing what target held.
	 */
	public static void copy(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			transfer(in, out);
		} catch (IOException e) {
			throw new RuntimeException("Could not copy " + source + " to " + target, e);
		} finally {
			// Both streams are closed even if opening target failed. A stream left null by a
			// failed open is skipped.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies the folder with everything below it to target, which is created if needed.
	 */
	public static void copyDir(File sourceDir, File targetDir) {
		mkdirs(targetDir);
		// sourceDir must be an existing folder, because listFiles gives null otherwise.
		for (File file : sourceDir.listFiles()) {
			File target = new File(targetDir, file.getName());
			if (file.isDirectory()) {
				copyDir(file, target);
			} else {
				copy(file, target);
			}
		}
	}

	public static void mkdirs(String dir) {
		mkdirs(new File(dir));
	}

	/**
	 * Creates the folder and its missing parents; an existing folder is left as it is.
	 */
	public static void mkdirs(File dir) {
		dir.mkdirs();
	}

	/**
	 * A sorted copy, ordered by file name regardless of case.
	 */
	public static File[] sortAlpabetically(File[] files) {
		// The array is cloned so the caller's array keeps its order.
		File[] sorted = files.clone();
		Arrays.sort(sorted, new Comparator<File>() {
			public int compare(File one, File other) {
				return one.getName().compareToIgnoreCase(other.getName());
			}
		});
		return sorted;
	}

	private static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// A read of -1 marks the end of the stream. Only the bytes read in each pass are written,
		// not the whole buffer.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
