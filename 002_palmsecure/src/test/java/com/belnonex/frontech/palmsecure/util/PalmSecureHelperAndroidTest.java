/*
 * Checks that a BIR turned into bytes by the helper and read back keeps its header length, format
 * owner, factors mask, signature and biometric data, using this part's own byte-order class, and
 * that a 20-byte array handed to the reader ends in error number 200 through expect.
 */
package com.belnonex.frontech.palmsecure.util;

import static com.belnonex.frontech.palmsecure.PalmSecureValues.expect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR;

import org.junit.Test;

/**
 * BIR <-> bytes in the Android part, where this part's util/ConvertEndian does the byte order.
 */
public class PalmSecureHelperAndroidTest
{
	@Test
	public void birTurnsIntoBytesAndBack() throws Throwable
	{
		// The code source path of ConvertEndian must contain "002_palmsecure", so the round trip
		// runs on this part's class.
		assertTrue(ConvertEndian.class.getProtectionDomain().getCodeSource().getLocation().getPath().contains("002_palmsecure"));
		// The data holds (byte) 0xFF, which is -1, and a zero, so the round trip must keep
		// negative and zero bytes unchanged.
		byte[] data = { 1, 2, (byte) 0xFF, 0, 9 };
		byte[] bytes = PalmSecureHelper.convertBIRToByte(PalmSecureHelperTest.bir(data));
		JAVA_BioAPI_BIR back = PalmSecureHelper.convertByteToBIR(bytes);
		assertEquals(21, back.Header.Length);
		assertEquals(0xBEEF, back.Header.Format.FormatOwner);
		// 0x80000001 has its top bit set and 4000000000 is above Integer.MAX_VALUE, so these two
		// checks catch an unsigned 32-bit field read back as a negative int.
		assertEquals(0x80000001L, back.Header.FactorsMask);
		assertEquals(4000000000L, back.Signature);
		assertArrayEquals(data, back.BiometricData);
		expect(200, () -> PalmSecureHelper.convertByteToBIR(new byte[20]));
	}
}
