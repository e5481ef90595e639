/*
 * Round-trips a BIR through the byte form PalmSecureHelper produces and checks that null,
 * truncated or inconsistent input throws PalmSecureException 200.
 */
package com.belnonex.frontech.palmsecure.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static com.belnonex.frontech.palmsecure.PalmSecureValues.expect;

import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR;
import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT;
import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR_HEADER;

import org.junit.Test;

public class PalmSecureHelperTest
{
	/**
	 * Several fields need their full range kept: Type 0xF4 and Quality -3 have the high bit set,
	 * and FactorsMask and Signature exceed Integer.MAX_VALUE.
	 */
	static JAVA_BioAPI_BIR bir(byte[] data)
	{
		JAVA_BioAPI_BIR bir = new JAVA_BioAPI_BIR();
		bir.Header = new JAVA_BioAPI_BIR_HEADER();
		bir.Header.Format = new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT();
		bir.Header.Length = 16 + data.length;
		bir.Header.HeaderVersion = 1;
		bir.Header.Type = 0xF4;
		bir.Header.Format.FormatOwner = 0xBEEF;
		bir.Header.Format.FormatID = 0x1234;
		bir.Header.Quality = -3;
		bir.Header.Purpose = 200;
		bir.Header.FactorsMask = 0x80000001L;
		bir.Signature = 4000000000L;
		bir.BiometricData = data;
		return bir;
	}

	@Test
	public void birTurnsIntoBytesAndBack() throws Throwable
	{
		byte[] data = { 1, 2, (byte) 0xFF, 0, 9 };
		byte[] bytes = PalmSecureHelper.convertBIRToByte(bir(data));
		// The byte form carries 24 bytes before the data, so 5 data bytes give 29; Length 16 + 5 =
		// 21 is the low byte at offset 0, and the low byte 0xEF of FormatOwner 0xBEEF sits at
		// offset 6.
		assertEquals(24 + data.length, bytes.length);
		// Length と FormatOwner はリトルエンディアン
		assertEquals(21, bytes[0]);
		assertEquals((byte) 0xEF, bytes[6]);

		JAVA_BioAPI_BIR back = PalmSecureHelper.convertByteToBIR(bytes);
		assertEquals(21, back.Header.Length);
		assertEquals(1, back.Header.HeaderVersion);
		assertEquals(0xF4, back.Header.Type);
		assertEquals(0xBEEF, back.Header.Format.FormatOwner);
		assertEquals(0x1234, back.Header.Format.FormatID);
		assertEquals(-3, back.Header.Quality);
		assertEquals(200, back.Header.Purpose);
		assertEquals(0x80000001L, back.Header.FactorsMask);
		assertEquals(4000000000L, back.Signature);
		assertArrayEquals(data, back.BiometricData);

		// Reads only the header out of the same bytes and gets the same values.
		JAVA_BioAPI_BIR_HEADER header = PalmSecureHelper.convertByteToBirHeader(bytes);
		assertEquals(0x1234, header.Format.FormatID);
		assertEquals(200, header.Purpose);
	}

	@Test
	public void nullOrShortInputGives200() throws Throwable
	{
		byte[] bytes = PalmSecureHelper.convertBIRToByte(bir(new byte[10]));
		// One byte shorter than a valid encoding.
		byte[] cut = new byte[bytes.length - 1];
		System.arraycopy(bytes, 0, cut, 0, cut.length);
		JAVA_BioAPI_BIR shortData = bir(new byte[10]);
		// Length 40 disagrees with 16 + 10 data bytes = 26, so encoding it fails.
		shortData.Header.Length = 40;

		expect(200, () -> PalmSecureHelper.convertByteToBIR(null));
		expect(200, () -> PalmSecureHelper.convertByteToBIR(cut));
		expect(200, () -> PalmSecureHelper.convertByteToBIR(new byte[20]));
		expect(200, () -> PalmSecureHelper.convertByteToBirHeader(null));
		// 15 bytes is one short of the 16-byte header.
		expect(200, () -> PalmSecureHelper.convertByteToBirHeader(new byte[15]));
		expect(200, () -> PalmSecureHelper.convertBIRToByte(null));
		expect(200, () -> PalmSecureHelper.convertBIRToByte(shortData));
	}
}
