/*
 * A plain holder with no behaviour: reading Length bytes from FD starting at Offset yields the
 * entry's contents, which holds only for entries stored uncompressed.
 */
package com.engine;

import java.io.FileDescriptor;

// ---------------------------------------------------------------
// An entry inside the expansion zip: the zip's descriptor, and where the entry lies in it
// ---------------------------------------------------------------
public class AssetsFileDescriptorData {
	public FileDescriptor FD;
	public long Offset;
	public long Length;
}
