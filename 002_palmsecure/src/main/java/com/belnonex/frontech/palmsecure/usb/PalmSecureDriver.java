/*
 * Loads the f3bc4usb native library and drives one USB sensor through Android's USB host API.
 * open_helper picks the devNo-th attached device matching the vendor and product IDs, and
 * setDevice checks it, records its bulk endpoints and claims its interface into mConnection.
 * read_helper and write_helper then move data in chunks of at most 16384 bytes, ioctl_helper runs
 * control transfers or answers status and info queries, and close_helper releases the connection.
 * Every transfer depends on mConnection, so an open must succeed first; reads, checks and control
 * messages return -1 while it is null.
 */
package com.belnonex.frontech.palmsecure.usb;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class PalmSecureDriver extends ContextWrapper {
	static {
		// Runs once at class initialization; if the library cannot be found, UnsatisfiedLinkError
		// is thrown and the class is unusable.
		System.loadLibrary("f3bc4usb");
	}

	private static final String TAG = "PalmSecure.usb";

	/*
	 * ioctl command
	 */
	public final static int USBLIB_IOCTL_CTRLMSG = 1;
	public final static int USBLIB_IOCTL_CHECK = 2;
	public final static int USBLIB_IOCTL_INFO = 3;
	public final static int USBLIB_IOCTL_CONFIRM = 4;

	public final static int USBLIB_CTRL_TIMEOUT = 10000; /* Timeout(msec) */
	public final static int USBLIB_BULK_TIMEOUT = 5000; /* Timeout(msec) */
	public final static int USBLIB_MAGIC = 0x464a5056; /* Magic number */
	/**
	 * open_helper adds the zero-based device index, so devNo 1 gets minor 161.
	 */
	public final static int USBLIB_MINOR_BASE = 160; /* Base number of minor */
	public final static String USBLIB_VERSION = "V31L03"; /* Library version */

	/**
	 * ioctl_helper replaces Data with a new zeroed array of Length bytes, so content set
	 * beforehand is discarded.
	 */
	public class IoctlRequest {
		public int RequestType;
		public int Request;
		public int Value;
		public int Index;
		public int Length;
		public byte[] Data;
	};

	/**
	 * An INFO request fills this with fixed values; the four error fields are always zero.
	 */
	public class IoctlInfo {
		public int magic;
		public int minor;
		public int o_timeout;
		public int w_error;
		public int w_lasterr;
		public int r_error;
		public int r_lasterr;
		byte[] version;
	};

	/**
	 * Largest chunk per bulk transfer: 40000 bytes move as 16384, 16384 and 7232.
	 */
	private final static int BULKBUF_SIZE = 16384;

	/* Sensor vendor ID */
	private final static int USBLIB_SENSOR_VID_FJ = 0x4c5; /* Fujitsu */

	/* Sensor product ID */
	private final static int USBLIB_SENSOR_PID_V2 = 0x1084;
	private final static int USBLIB_SENSOR_PID_SL = 0x125a;
	private final static int USBLIB_SENSOR_PID_M5B = 0x1526;
	private final static int USBLIB_SENSOR_PID_M5C = 0x1527;
	private final static int USBLIB_SENSOR_PID_M6 = 0x15be;

	private native int JNI_initialize();

	private native int JNI_cleanup();

	/**
	 * Set by open_helper once an index matches, even if setDevice then fails.
	 */
	private int minor;

	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbDeviceConnection mConnection;
	private UsbEndpoint mEndpointIn;
	private UsbEndpoint mEndpointOut;
	private UsbInterface mInterface;

	public PalmSecureDriver(Context base) {
		super(base);
		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
	}

	public void initialize() {
		JNI_initialize();
	}

	public void cleanup() {
		JNI_cleanup();
	}

	/**
	 * devNo counts only matching devices, in HashMap iteration order, which is not guaranteed.
	 * Returns false when fewer than devNo + 1 match or setDevice fails.
	 */
	private boolean open_helper(int devNo) {
		boolean bRet = false;
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		int count = 0;
		while (deviceIterator.hasNext()) {
			UsbDevice d = deviceIterator.next();
			if ((d.getVendorId() == USBLIB_SENSOR_VID_FJ && d.getProductId() == USBLIB_SENSOR_PID_V2)
					|| (d.getVendorId() == USBLIB_SENSOR_VID_FJ && d.getProductId() == USBLIB_SENSOR_PID_SL)
					|| (d.getVendorId() == USBLIB_SENSOR_VID_FJ && d.getProductId() == USBLIB_SENSOR_PID_M5B)
					|| (d.getVendorId() == USBLIB_SENSOR_VID_FJ && d.getProductId() == USBLIB_SENSOR_PID_M5C)
					|| (d.getVendorId() == USBLIB_SENSOR_VID_FJ && d.getProductId() == USBLIB_SENSOR_PID_M6)) {
				// Example: devNo 1 skips the first match (count becomes 1) and opens the second.
				if (devNo == count) {
					minor = USBLIB_MINOR_BASE + devNo;
					bRet = setDevice(d);
					break;
				}
				count++;
			}
		}
		return bRet;
	}

	/**
	 * Refuses, before opening, a device without permission, without exactly one interface and two
	 * endpoints, or with a non-bulk endpoint.
	 */
	private boolean setDevice(UsbDevice device) {
		if (!mUsbManager.hasPermission(device)) {
			return false;
		}
		if (device.getInterfaceCount() != 1) {
			return false;
		}
		UsbInterface intf = device.getInterface(0);
		if (intf.getEndpointCount() != 2) {
			return false;
		}
		
		mInterface = intf;
		int epcount = intf.getEndpointCount();
		for (int i = 0; i < epcount; ++i) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				return false;
			}
			if ((ep.getDirection() & UsbConstants.USB_ENDPOINT_DIR_MASK) == UsbConstants.USB_DIR_IN) {
				mEndpointIn = ep;
			} else {
				mEndpointOut = ep;
			}
		}
		
		mDevice = device;
		if (mDevice != null) {
			UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
			if ((connection != null)
					&& connection.claimInterface(intf, true)) {
				mConnection = connection;
				return true;
			} else {
				// Closing on a failed claim leaves no handle open, and the null mConnection makes
				// later reads and control messages return -1.
				if (connection != null) {
					connection.close();
				}
				mConnection = null;
			}
		}
		return false;
	}

	/**
	 * Releases the interface before closing; does nothing when not open.
	 */
	private void close_helper() {
		if (mConnection != null) {
			mConnection.releaseInterface(mInterface);
			mConnection.close();
			mConnection = null;
		}
	}

	/**
	 * Unknown commands return 0. CTRLMSG returns controlTransfer's result (negative on failure) or
	 * -1 when not open; the lock serializes control messages.
	 */
	private int ioctl_helper(int cmd, Object req) {
		int ret = 0;
		if (cmd == USBLIB_IOCTL_CTRLMSG) {
			IoctlRequest ref = (IoctlRequest) req;
			ref.Data = new byte[ref.Length];
			synchronized (this) {
				if (mConnection != null) {
					ret = mConnection.controlTransfer(ref.RequestType,
							ref.Request, ref.Value, ref.Index, ref.Data,
							ref.Length, USBLIB_CTRL_TIMEOUT);

				} else {
					ret = -1;
				}
			}
		} else if (cmd == USBLIB_IOCTL_CHECK) {
			if (mConnection == null) {
				ret = -1;
			} else {
				ret = 0;
			}
		} else if (cmd == USBLIB_IOCTL_INFO) {
			IoctlInfo info = (IoctlInfo) req;
			info.magic = USBLIB_MAGIC;
			info.minor = minor;
			info.o_timeout = 0;
			info.r_error = 0;
			info.r_lasterr = 0;
			info.w_error = 0;
			info.w_lasterr = 0;
			info.version = USBLIB_VERSION.getBytes();
			ret = 0;
		} else if (cmd == USBLIB_IOCTL_CONFIRM) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Clears buf and fills it to capacity, at most 16384 bytes per request, continuing after short
	 * reads: capacity 20000 asks for 16384 then 3616. Any transfer returning zero or less gives
	 * -1, leaving received bytes in buf.
	 */
	private long read_helper(ByteBuffer buf) {
		long size = 0;
		int remain_byte = buf.capacity();
		int readsize;
		int ret;
		byte[] dat = new byte[BULKBUF_SIZE];
		buf.clear();
		
		if (mConnection == null) {
			return -1;
		}

		do {
			if (remain_byte > BULKBUF_SIZE) {
				readsize = BULKBUF_SIZE;
			} else {
				readsize = remain_byte;
			}
			ret = mConnection.bulkTransfer(mEndpointIn, dat,
					readsize, USBLIB_BULK_TIMEOUT);
			if (ret > 0) {
				buf.put(dat, 0, ret);
				remain_byte -= ret;
				size += ret;
			} else {
				size = -1;
				break;
			}
		} while (remain_byte > 0);

		return size;
	}

	/**
	 * Sends from buf's current position, not its start, so the caller must position it; buf.get
	 * throws BufferUnderflowException if fewer than capacity bytes remain.
	 */
	private long write_helper(ByteBuffer buf) {
		long size = 0;
		int remain_byte = buf.capacity();
		int writesize;
		int ret;
		byte[] dat = new byte[BULKBUF_SIZE];

		do {
			if (remain_byte > BULKBUF_SIZE) {
				writesize = BULKBUF_SIZE;
			} else {
				writesize = remain_byte;
			}
			buf.get(dat, 0, writesize);
			ret = mConnection.bulkTransfer(mEndpointOut, dat,
					writesize, USBLIB_BULK_TIMEOUT);
			if (ret > 0) {
				remain_byte -= ret;
				size += ret;
			} else {
				size = -1;
				break;
			}
		} while (remain_byte > 0);
		return size;
	}

	/* Get SHA-1 hashes of the device serial and the Android ID */
	private int getSysInfo_helper(ByteBuffer bb) {

		// Writes two 20-byte SHA-1 digests, 40 bytes in all; digest() resets the MessageDigest, so
		// the second covers only the Android ID. Any exception, such as a null ID or too little
		// room, yields -1.
		int result = -1;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");

			digest.update(Build.SERIAL.getBytes());
			byte[] digestSerial = digest.digest();
			bb.put(digestSerial);

			digest.update(Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID).getBytes());
			byte[] digestAndroid_id = digest.digest();
			bb.put(digestAndroid_id);

			result = 0;

		} catch (Exception e) {
			result = -1;
		}

		return result;
	}

	/**
	 * Logs at most 256 bytes as hex, 16 per line: 20 bytes give lines of 16 and 4; empty logs
	 * nothing.
	 */
	public void dump(byte[] bufferData) {

		final int segment = 16;
		final int maxsize = 256;

		int l = (bufferData.length > maxsize) ? maxsize : bufferData.length;

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < l; i++) {
			if (i % segment == 0 && i > 0) {
				Log.d(TAG, buf.toString());
				buf.delete(0, buf.length());
			}
			// Formatter prints a negative byte unsigned, so -1 prints as ff.
			String s = String.format("%02x ", bufferData[i]);
			buf.append(s);
		}

		if (0 < buf.length()) {
			Log.d(TAG, buf.toString());
		}
	}
}
