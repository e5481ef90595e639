/*
 * Reads and writes unsigned 32- and 16-bit little-endian values over Data streams one byte at a
 * time. All four methods wrap any stream exception in a PalmSecureException with ErrNumber 400 and
 * the cause attached.
 */
package com.belnonex.frontech.palmsecure.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class ConvertEndian {

	// DataInputStreamからuint型データを読込むとbigEndianとして読込まれるため、
	// littleEndianへの変換を行う。※0x00000001を読み込む→0x01000000となるなど

	// 入力時にuint型をlong型にしているが、この際にintに直すと正の数が負の数になってしまう
	// ため、バッファの予約をlongにした
	static long convertEndianInt(DataInputStream InStream) 
			throws Exception, PalmSecureException  {

		long  data = 0L;
	    long  tempData = 0L;

		try{
			tempData = InStream.readByte();
			// readByte is signed; adding 256 maps -128..-1 to 128..255, so 0xFF read as -1 becomes
			// 255.
			if(tempData < 0){tempData += 256;}
			data += tempData;
			tempData = InStream.readByte();
			if(tempData < 0){tempData += 256;}
			// Bytes 01 00 00 00 give 1, 00 01 00 00 give 256, and FF FF FF FF give 4294967295.
			data += tempData * 256;
			tempData = InStream.readByte();
			if(tempData < 0){tempData += 256;}
			data += tempData * 256 * 256;
			tempData = InStream.readByte();
			if(tempData < 0){tempData += 256;}
		}catch(Exception e){
			PalmSecureException InnerException = new PalmSecureException();
			InnerException.ErrNumber = 400;
			InnerException.ErrCause = e;
			throw InnerException;
		}
		// The last byte is read inside the try but weighted here.
		data += tempData * 256 * 256 * 256;
		
		return data;
	}

	// DataInputStreamからushort型データを読込むとbigEndianとして読込まれるため、
	// littleEndianへの変換を行う
	static int convertEndianShort(DataInputStream InStream) 
			throws Exception, PalmSecureException {

	    int  data = 0;
	    int  tempData = 0;

		try{
			// Example: bytes 34 12 give 0x34 + 0x12 * 256 = 4660.
			tempData = InStream.readByte();
			if(tempData < 0){tempData += 256;}
			data += tempData;
			tempData = InStream.readByte();
			if(tempData < 0){tempData += 256;}
		}catch(Exception e){
			PalmSecureException InnerException = new PalmSecureException();
			InnerException.ErrNumber = 400;
			InnerException.ErrCause = e;
			throw InnerException;
		}
	    data += tempData * 256;
		
		return data;
	}

	// DataOutputStreamからuint型データを出力すると、
	// littleEndianとして入力したデータをbigEndianとして出力されるため、
	// littleEndianへの変換を行う。
	static void convertEndianInt(DataOutputStream OutStream, long data)  throws Exception, PalmSecureException {
		byte setData = 0;
		try{
		    // Least significant byte first: 0x12345678 goes out as 78 56 34 12. Casting 200 gives
		    // byte -56, yet writeByte still emits 0xC8.
		    setData = (byte)((data % 256));OutStream.writeByte(setData);
		    setData = (byte)((data/256%256));OutStream.writeByte(setData);
		    setData = (byte)((data/256/256%256));OutStream.writeByte(setData);
		    setData = (byte)((data/256/256/256%256));OutStream.writeByte(setData);
		}catch(Exception e){
			PalmSecureException InnerException = new PalmSecureException();
			InnerException.ErrNumber = 400;
			InnerException.ErrCause = e;
			throw InnerException;
		}
	}

	// DataOutputStreamからushort型データを出力すると、
	// littleEndianとして入力したデータをbigEndianとして出力されるため、
	// littleEndianへの変換を行う。
	static void convertEndianShort(DataOutputStream OutStream, int data)  throws Exception, PalmSecureException {

		byte setData = 0;
		try{
		    // 4660 goes out as 34 12; for non-negative data, bits above 16 are dropped.
		    setData = (byte)((data % 256));OutStream.writeByte(setData);
		    setData = (byte)((data/256%256));OutStream.writeByte(setData);
		}catch(Exception e){
			PalmSecureException InnerException = new PalmSecureException();
			InnerException.ErrNumber = 400;
			InnerException.ErrCause = e;
			throw InnerException;
		}
	}

}
