/*
 * Named integer codes 0 to 3 for whether and how a header structure is present.
 */
package com.garvozo.pinch;

public class CodedFlags {
	public static final int HeaderStructureNotPresent = 0;
	public static final int HeaderStructurePresent = 1;
	public static final int HeaderStructurePresentFromStore = 2;
	public static final int HeaderStructurePresentAndStore = 3;
}
