package com.belnonex.frontech.palmsecure;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: puts a palm frame on the desktop stand-in's sensor (the file that F3BC4_PALM
 * names) and runs the common start of every test: load, the refused ApAuthenticate, attach.
 */
class DesktopSensor
{
	static final byte[] MODULE = "bsp-module".getBytes();
	static final int W = 40, H = 30;

	static byte[] palm(int seed)
	{
		return PalmSecureValues.palm(seed, W, H);
	}

	static void place(byte[] frame) throws Exception
	{
		Files.write(new File(System.getenv("F3BC4_PALM")).toPath(), frame);
	}

	static void removePalm()
	{
		new File(System.getenv("F3BC4_PALM")).delete();
	}

	static long attach(PalmSecureIf ps, JAVA_uint32 handle) throws Throwable
	{
		return ps.JAVA_BioAPI_ModuleAttach(MODULE, new JAVA_BioAPI_VERSION(), null, null, null, null, null,
				null, null, null, handle);
	}
}
