/*
 * Reads and writes unsigned little-endian integers of four and two bytes, whereas DataInputStream
 * and DataOutputStream use big-endian order natively. Each reader pairs with a same-named writer,
 * and any stream failure is rethrown as PalmSecureException with ErrNumber 400 and the original
 * cause.
 */
package com.belnonex.frontech.palmsecure.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class ConvertEndian {
	static long convertEndianInt(DataInputStream is) throws Exception, PalmSecureException {
        long toReturn = 0;
        try {
            long w1 = is.readByte();
            // readByte is signed, so adding 256 maps -128..-1 to 128..255; byte 0xFF reads as -1
            // and becomes 255.
            if (w1 < 0) {w1 = 256 + w1;}
            toReturn = toReturn + w1;
            long w2 = is.readByte();
            if (w2 < 0) {w2 = 256 + w2;}
            // The first byte is least significant: bytes 0x34 then 0x12 give 52 + 18*256 = 4660.
            toReturn = toReturn + w2 * 256;
            long w3 = is.readByte();
            if (w3 < 0) {w3 = 256 + w3;}
            toReturn = toReturn + w3 * 256 * 256;
            long w4 = is.readByte();
            if (w4 < 0) {w4 = 256 + w4;}
            // The result ranges from 0 to 4294967295, beyond int, hence long.
            toReturn = toReturn + w4 * 256 * 256 * 256;
        } catch (Exception f) {
        	// Bytes read before the failure, such as at end of stream, stay consumed.
        	PalmSecureException g = new PalmSecureException();
    		g.ErrNumber = 400;
        	g.ErrCause = f;
        	throw (g);
        }
        return toReturn;
    }
    static int convertEndianShort(DataInputStream is) throws Exception, PalmSecureException {
        int toReturn = 0;
        try {
            int w1 = is.readByte();
            if (w1 < 0) {w1 = 256 + w1;}
            toReturn = toReturn + w1;
            int w2 = is.readByte();
            if (w2 < 0) {w2 = 256 + w2;}
            toReturn = toReturn + w2 * 256;
        } catch (Exception f) {
        	PalmSecureException g = new PalmSecureException();
    		g.ErrNumber = 400;
        	g.ErrCause = f;
        	throw (g);
        }
        return toReturn;
    }
    static void convertEndianInt(DataOutputStream dos, long integer) throws Exception, PalmSecureException {
        try {
            // Lowest byte first: 4660 writes 0x34, 0x12, 0, 0.
            dos.writeByte ( (int)(integer % 256) );
            dos.writeByte ( (int)(integer / 256 % 256) );
            dos.writeByte ( (int)(integer / 256 / 256 % 256) );
            dos.writeByte ( (int)(integer / 256 / 256 / 256 % 256) );
        } catch (Exception f) {
        	PalmSecureException g = new PalmSecureException();
    		g.ErrNumber = 400;
        	g.ErrCause = f;
        	throw (g);
        }
    }
    static void convertEndianShort(DataOutputStream dos, int integer) throws Exception, PalmSecureException {
        try {
            dos.writeByte ( integer % 256 );
            // Only two bytes are written, so bits above 65535 are dropped.
            dos.writeByte ( integer / 256 % 256 );
        } catch (Exception f) {
        	PalmSecureException g = new PalmSecureException();
    		g.ErrNumber = 400;
        	g.ErrCause = f;
        	throw (g);
        }
    }
}
