package com.belnonex.frontech.palmsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belnonex.frontech.palmsecure.util.PalmSecureException;

/**
 * Test helper shared by both parts' tests (002 takes 001's test jar): palm frames, argument values
 * and the expected PalmSecureException.
 */
public final class PalmSecureValues
{
	private PalmSecureValues() {}

	/** A w x h frame: a bright rectangle whose pixels depend on seed, on a black background. */
	public static byte[] palm(int seed, int w, int h)
	{
		byte[] frame = new byte[8 + w * h];
		frame[0] = (byte) w;
		frame[4] = (byte) h;
		for (int y = 5; y < h - 5; y++)
			for (int x = 10; x < w - 10; x++)
				frame[8 + y * w + x] = (byte) ((x * 7 + y * 13 + seed * 31) % 200 + 1);
		return frame;
	}

	public static JAVA_uint32 u32(long v)
	{
		JAVA_uint32 u = new JAVA_uint32();
		u.value = v;
		return u;
	}

	public static JAVA_uint8 u8(int v)
	{
		JAVA_uint8 u = new JAVA_uint8();
		u.value = (short) v;
		return u;
	}

	public static JAVA_sint32 s32(int v)
	{
		JAVA_sint32 s = new JAVA_sint32();
		s.value = v;
		return s;
	}

	public static JAVA_BioAPI_INPUT_BIR input(JAVA_BioAPI_BIR bir)
	{
		JAVA_BioAPI_INPUT_BIR in = new JAVA_BioAPI_INPUT_BIR();
		in.Form = 3;
		in.BIR = bir;
		return in;
	}

	public static JAVA_BioAPI_IDENTIFY_POPULATION population(JAVA_BioAPI_BIR... members)
	{
		JAVA_BioAPI_IDENTIFY_POPULATION p = new JAVA_BioAPI_IDENTIFY_POPULATION();
		p.Type = 2;
		p.BIRArray = new JAVA_BioAPI_BIR_ARRAY_POPULATION();
		p.BIRArray.Members = members;
		p.BIRArray.NumberOfMembers = members.length;
		return p;
	}

	public interface Call
	{
		void run() throws Throwable;
	}

	public static void expect(int errNumber, Call call) throws Throwable
	{
		try {
			call.run();
			fail("no PalmSecureException");
		}
		catch (PalmSecureException e) {
			assertEquals(errNumber, e.ErrNumber);
		}
	}
}
