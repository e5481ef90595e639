/*
 * Converts palm vein BIR records between the JAVA_BioAPI_BIR object form and a flat byte array,
 * and parses just the header from a byte array. Both directions use the same field order: Length,
 * HeaderVersion, Type, FormatOwner, FormatID, Quality, Purpose and FactorsMask, then a 4-byte
 * extra-info size, the Signature and the biometric data. Multi-byte fields pass through
 * ConvertEndian, and single bytes go straight through the Data streams. Every failure reaches the
 * caller as a PalmSecureException with ErrNumber 200.
 */
package com.belnonex.frontech.palmsecure.util;

import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR;
import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT;
import com.belnonex.frontech.palmsecure.JAVA_BioAPI_BIR_HEADER;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class PalmSecureHelper
{
    /**
     * JAVA_BioAPI_BIRからbyte[]に変換する<br>
     * 機能説明 JAVA_BioAPI_BIR形式のデータをbyte配列に変換する。<br>
     * @param argBir JAVA_BioAPI_BIR
     * @return 変換したbyte配列
     * @throws PalmSecureException
     */
    public static byte[] convertBIRToByte(final JAVA_BioAPI_BIR argBir) 
        throws PalmSecureException, IOException
    {
        // IO
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] retByte = null;

        // Header fields per the type comments take 4+1+1+2+2+1+1+4 = 16 bytes, so Length - 16 is
        // the data size. The extra-info size and Signature follow but are not counted in Length;
        // Length 116 gives 100 data bytes and a 124-byte array.
        try
        {
            // 返却用 byte を生成する。
            // Uint32 Length;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            ConvertEndian.convertEndianInt(dos, argBir.Header.Length);

            // Headerを書込む
            // unsigned char HeaderVersion
            dos.writeByte(argBir.Header.HeaderVersion);
            
            // unsigned char Type;
            dos.writeByte(argBir.Header.Type);
            
            // BioAPI_BIR_BIOMETRIC_DATA_FORMAT Format;
            // Uint16 FormatOwner;
            ConvertEndian.convertEndianShort(dos, argBir.Header.Format.FormatOwner);
            // Uint16 FormatID;
            ConvertEndian.convertEndianShort(dos, argBir.Header.Format.FormatID);
            
            // char	Quality;
            dos.writeByte(argBir.Header.Quality);
            // unsigned char Purpose;
            dos.writeByte(argBir.Header.Purpose);
            // Uint32 FactorsMask;
            ConvertEndian.convertEndianInt(dos, argBir.Header.FactorsMask);

            // 付加情報サイズ = 0x00
            dos.writeInt(0x00);
            
            // 署名書込み
            ConvertEndian.convertEndianInt(dos, argBir.Signature);
            
            // BiometricDataを書込む。
            dos.write(argBir.BiometricData,0,(int) (argBir.Header.Length - 16));
            
            // byte[]回収。
            retByte = baos.toByteArray();
        }
        catch (Exception e)
        {
            // Any failure, such as a null Header, a negative Length - 16 or Length - 16 larger
            // than BiometricData, is wrapped here with the original as ErrCause.
            PalmSecureException pse = new PalmSecureException();
            pse.ErrNumber = 200;
            pse.ErrCause = e;
            throw pse;
        }
        finally
        {
            // Closing the byte array streams releases nothing external; retByte was already copied
            // out by toByteArray.
            if (null != dos)
            {
                dos.close();
                dos = null;
            }
            if (null != baos)
            {
                baos.close();
                baos = null;
            }
        }
        return retByte;
    }

    /**
     * byte[]からJAVA_BioAPI_BIRに変換する<br>
     * 機能説明 バッファからJAVA_BioAPI_BIR形式のデータへの変換を行う。<br>
     * @param argByte 変換元のバイト列。nullの場合は例外を発生する。<br>
     * @return 変換したのJAVA_BioAPI_BIR<br>
     * @throws PalmSecureException<br>
     * @throws IOException
     */
    public static JAVA_BioAPI_BIR convertByteToBIR(final byte[] argByte)
        throws PalmSecureException, IOException
    {
        // A null input gets error 200 with no ErrCause, unlike the wrapped failures below.
        if (null == argByte)
        {
            PalmSecureException pse = new PalmSecureException();
            pse.ErrNumber = 200;
            throw pse;
        }
        // 返却用
        JAVA_BioAPI_BIR bir = new JAVA_BioAPI_BIR();
        DataInputStream dis = null;
        // The extra-info size is skipped without being read, so its bytes never affect the result.
        // Input whose extra-info size is not zero is still parsed as if no extra data followed it.
        try
        {
            // 入力ストリーム
            dis = new DataInputStream(new ByteArrayInputStream(argByte));

            // Headerを読込む
            bir.Header = 
                new JAVA_BioAPI_BIR_HEADER();
            // HeaderVersion, Type and Purpose are masked to 0..255, while Quality keeps the signed
            // byte. A byte 0xF0 gives HeaderVersion 240 but Quality -16.
            bir.Header.Format =
                new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT();
            // Uint32 Length;
            bir.Header.Length = ConvertEndian.convertEndianInt(dis);
            // unsigned char HeaderVersion
            bir.Header.HeaderVersion = (short) (0xFF & dis.readByte());
            // unsigned char Type;
            bir.Header.Type = (short) (0xFF & dis.readByte());
            // BioAPI_BIR_BIOMETRIC_DATA_FORMAT Format;
            // Uint16 FormatOwner;
            bir.Header.Format.FormatOwner = ConvertEndian.convertEndianShort(dis);
            // Uint16 FormatID;
            bir.Header.Format.FormatID = ConvertEndian.convertEndianShort(dis);
            // char	Quality;
            bir.Header.Quality = dis.readByte();
            // unsigned char Purpose;
            bir.Header.Purpose = (short) (0xFF & dis.readByte());
            // Uint32 FactorsMask;
            bir.Header.FactorsMask = ConvertEndian.convertEndianInt(dis);

            // 付加情報サイズ = 0x00
            dis.skipBytes(4);
            
            // 署名
            bir.Signature = ConvertEndian.convertEndianInt(dis);

            // BiometricDataを設定
            long dataSize = bir.Header.Length - 16;
            // After the 24 fixed bytes, ByteArrayInputStream reports exactly the bytes left. With
            // Length 116, at least 100 must remain, so the single read below fills the whole
            // array. Any bytes after the data are ignored. A Length below 16 or a too-short array
            // ends here as error 200.
            if (dataSize < 0 || dataSize > dis.available())
            {
                throw new EOFException();
            }
            bir.BiometricData = new byte[(int) (bir.Header.Length - 16)];
            dis.read(bir.BiometricData, 0, (int) (bir.Header.Length-16));
        }
        catch (PalmSecureException e)
        {
            // ConvertEndian reports a read past the end as 400; here it is input too short: 200.
            e.ErrNumber = 200;
            throw e;
        }
        catch (Exception e)
        {
            // Errors other than PalmSecureException, for example an EOFException from readByte or
            // from the length check above, are wrapped with ErrCause set.
            PalmSecureException pse = new PalmSecureException();
            pse.ErrNumber = 200;
            pse.ErrCause = e;
            throw pse;
        }
        finally
        {
            if (null != dis)
            {
                dis.close();
                dis = null;
            }
        }
        return bir;
    }

    /**
     * バイト列からJAVA_API_BIR_HEADER構造体のデータへ変換する<br>
     * 機能説明	バイト列からJAVA_API_BIR_HEADER構造体のデータへ変換する<br>
     * 
     * @param argByte 変換元のバイト列<BR>
     * @return 変換したJAVA_BioAPI_BIR_HEADER
     */
    public static JAVA_BioAPI_BIR_HEADER convertByteToBirHeader(final byte[] argByte)
    throws PalmSecureException, IOException
    {
        // Only the first 16 header bytes are parsed, with the same masking as convertByteToBIR.
        // Length is read but not checked against the array size, so a header-only array of 16
        // bytes is enough.
        if (null == argByte)
        {
            PalmSecureException pse = new PalmSecureException();
            pse.ErrNumber = 200;
            throw pse;
        }
        // 返却用
        JAVA_BioAPI_BIR_HEADER bir = new JAVA_BioAPI_BIR_HEADER();
        DataInputStream dis = null;
        try
        {
            // 入力ストリーム
            dis = new DataInputStream(new ByteArrayInputStream(argByte));

            // Headerを読込む
            bir.Format = new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT();
            // Uint32 Length;
            bir.Length = ConvertEndian.convertEndianInt(dis);
            // unsigned char HeaderVersion
            bir.HeaderVersion = (short) (0xFF & dis.readByte());
            // unsigned char Type;
            bir.Type = (short) (0xFF & dis.readByte());
            // BioAPI_BIR_BIOMETRIC_DATA_FORMAT Format;
            // Uint16 FormatOwner;
            bir.Format.FormatOwner = ConvertEndian.convertEndianShort(dis);
            // Uint16 FormatID;
            bir.Format.FormatID = ConvertEndian.convertEndianShort(dis);
            // char Quality;
            bir.Quality = dis.readByte();
            // unsigned char Purpose;
            bir.Purpose = (short) (0xFF & dis.readByte());
            // Uint32 FactorsMask;
            bir.FactorsMask = ConvertEndian.convertEndianInt(dis);
        }
        catch (PalmSecureException e)
        {
            // As in convertByteToBIR, a PalmSecureException from ConvertEndian is re-tagged as 200
            // without a new ErrCause.
            e.ErrNumber = 200;
            throw e;
        }
        catch (Exception e)
        {
            // A readByte past the end throws EOFException, which arrives here and is wrapped as
            // error 200.
            PalmSecureException pse = new PalmSecureException();
            pse.ErrNumber = 200;
            pse.ErrCause = e;
            throw pse;
        }
        finally
        {
            if (null != dis)
            {
                dis.close();
                dis = null;
            }
        }
        return bir;
    }

}
