/*
 * Resolves names relative to the external storage root and creates, tests, deletes and writes
 * files there; write2SDFromInput creates the directory and the file, then copies a stream into it.
 */
package com.drarolia.android.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	private String SDPATH;

	public FileUtil() {
		// The trailing slash lets callers pass relative names such as "imgs/a.png".
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public String getSdpath() {
		return SDPATH;
	}

	public boolean isExistFile(String address) {
		File file = new File(SDPATH + address);
		boolean isExist = file.exists();
		return isExist;
	}

	public File makeDir(String dir) {
		File mdDirPath = new File(SDPATH + dir);
		// mkdir creates only the last level, so parent directories must already exist; its result
		// is ignored.
		mdDirPath.mkdir();
		return mdDirPath;
	}

	public File makeFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * Returns true when there is nothing to delete.
	 */
	public boolean deleteFile(String fileName) {
		File file = new File(SDPATH + fileName);
		boolean tmp = true;
		if (isExistFile(fileName)) {
			tmp = file.delete();
		}
		return tmp;
	}

	public File getFile(String fileName) {
		return new File(SDPATH + fileName);
	}

	/**
	 * path and fileName are joined as they are, so path needs a trailing slash. A null input
	 * leaves an empty file; on an IOException the partial file is deleted and null is returned.
	 * The input stream is not closed here.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		makeDir(path);
		File file = null;
		OutputStream output = null;
		try {
			file = makeFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			while (input != null) {
				int temp = input.read(buffer);
				if (temp == -1) {
					break;
				}
				output.write(buffer, 0, temp);
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
