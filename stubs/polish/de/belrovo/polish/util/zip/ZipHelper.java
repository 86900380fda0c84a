/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry): the
 * standard CRC-32 (as in zip and java.util.zip.CRC32).
 */
package de.belrovo.polish.util.zip;

public final class ZipHelper {
	private ZipHelper() {
	}

	/**
	 * Continues the CRC-32 value crc (0 to start) over data[start .. start+length-1] and returns
	 * the new value, so crc32(t, crc32(t, 0, a), b) is the CRC-32 of a followed by b. The table of
	 * 256 entries is filled here when it is still empty.
	 */
	public static int crc32(int[] crc32Table, int crc, byte[] data, int start, int length) {
		if (crc32Table[1] == 0)
			fillTable(crc32Table);
		int c = ~crc;
		for (int i = start; i < start + length; i++)
			c = crc32Table[(c ^ data[i]) & 0xff] ^ (c >>> 8);
		return ~c;
	}

	private static void fillTable(int[] table) {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			table[n] = c;
		}
	}
}
