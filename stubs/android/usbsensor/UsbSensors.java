package usbsensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the palm vein USB sensor under Robolectric (002 tests and example); not the maker's
 * device. attach() puts a sensor on the UsbManager: vendor 0x4c5, the product id given, one
 * interface with a bulk OUT and a bulk IN endpoint, permission given or not. place() lays a palm
 * frame on it (width, height as 4 bytes little-endian each, then the grey bytes; null: no palm).
 * ShadowUsbSensorConnection answers the commands of stubs/f3bc4usb.c from these sensors.
 */
public final class UsbSensors
{
	public static final int VENDOR = 0x4c5;

	static final class Sensor
	{
		long serial;
		String unit;
		int kind;
		byte[] frame;
	}

	static final Map<String, Sensor> SENSORS = new HashMap<>();

	private UsbSensors() {}

	public static synchronized UsbDevice attach(Context context, int productId, long serial, String unit, boolean permission)
	{
		String name = "/dev/bus/usb/001/" + (SENSORS.size() + 2);
		UsbInterface intf = new UsbInterface(0, 0, "palm", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		intf.setEndpoints(new Parcelable[] {
				new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
		config.setInterfaces(new Parcelable[] { intf });
		IUsbSerialReader serialReader = new IUsbSerialReader.Stub() {
			@Override
			public String getSerial(String packageName)
			{
				return unit;
			}
		};
		UsbDevice device = new UsbDevice.Builder(name, VENDOR, productId, 0, 0, 0, "vendor", "palm sensor", "1.00",
				new UsbConfiguration[] { config }, unit, false, false, false, false, false).build(serialReader);
		Sensor sensor = new Sensor();
		sensor.serial = serial;
		sensor.unit = unit;
		sensor.kind = productId;
		SENSORS.put(name, sensor);
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	public static synchronized void place(UsbDevice device, byte[] frame)
	{
		SENSORS.get(device.getDeviceName()).frame = frame;
	}

	static synchronized Sensor of(UsbDevice device)
	{
		return SENSORS.get(device.getDeviceName());
	}
}
