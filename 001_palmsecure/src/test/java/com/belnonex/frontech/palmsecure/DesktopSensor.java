package com.belnonex.frontech.palmsecure;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: puts a palm frame on the desktop stand-in's sensor (the file that F3BC4_PALM
 * names) and runs the common start of every job: load, the refused ApAuthenticate, attach.
 */
class DesktopSensor
{
	static final byte[] MODULE = "bsp-module".getBytes();
	static final int W = 40, H = 30;

	/** A palm: a bright rectangle whose pixels depend on seed, on a black background. */
	static byte[] palm(int seed)
	{
		byte[] frame = new byte[8 + W * H];
		frame[0] = W;
		frame[4] = H;
		for (int y = 5; y < H - 5; y++)
			for (int x = 10; x < W - 10; x++)
				frame[8 + y * W + x] = (byte) ((x * 7 + y * 13 + seed * 31) % 200 + 1);
		return frame;
	}

	static void place(byte[] frame) throws Exception
	{
		Files.write(new File(System.getenv("F3BC4_PALM")).toPath(), frame);
	}

	static void removePalm()
	{
		new File(System.getenv("F3BC4_PALM")).delete();
	}

	static JAVA_uint32 u32(long v)
	{
		JAVA_uint32 u = new JAVA_uint32();
		u.value = v;
		return u;
	}

	static JAVA_uint8 u8(int v)
	{
		JAVA_uint8 u = new JAVA_uint8();
		u.value = (short) v;
		return u;
	}

	static JAVA_sint32 s32(int v)
	{
		JAVA_sint32 s = new JAVA_sint32();
		s.value = v;
		return s;
	}

	static long attach(PalmSecureIf ps, JAVA_uint32 handle) throws Throwable
	{
		return ps.JAVA_BioAPI_ModuleAttach(MODULE, new JAVA_BioAPI_VERSION(), null, null, null, null, null,
				null, null, null, handle);
	}
}
