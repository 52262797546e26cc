/*
 * Stand-in for Google Play's APK expansion zip library (com.android.vending.expansion.zipfile),
 * which no package registry serves: reads the entries of one or more zip files, a later file's
 * entries replacing an earlier one's. Zip parsing is commons-compress's.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZipResourceFile {

	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		public final long mCRC32;
		final File mFile;
		final ZipFile mZipFile;
		final ZipArchiveEntry mEntry;

		ZipEntryRO(File file, ZipFile zipFile, ZipArchiveEntry entry) {
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
			mFile = file;
			mZipFile = zipFile;
			mEntry = entry;
		}

		public String getZipFileName() {
			return mFile.getPath();
		}
	}

	private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		ZipFile zipFile = ZipFile.builder().setFile(file).get();
		for (ZipArchiveEntry entry : Collections.list(zipFile.getEntries())) {
			if (!entry.isDirectory())
				mEntries.put(entry.getName(), new ZipEntryRO(file, zipFile, entry));
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.values().toArray(new ZipEntryRO[0]);
	}

	/**
	 * The zip file's descriptor with the start offset and length of a stored (uncompressed) entry;
	 * null for a missing or compressed entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null || entry.mEntry.getMethod() != ZipArchiveEntry.STORED)
			return null;
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY),
					entry.mEntry.getDataOffset(), entry.mUncompressedLength);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** The entry's uncompressed bytes; null for a missing entry. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = mEntries.get(assetPath);
		return entry == null ? null : entry.mZipFile.getInputStream(entry.mEntry);
	}
}
