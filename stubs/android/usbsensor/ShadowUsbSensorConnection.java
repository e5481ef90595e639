package usbsensor;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN: the device side of a connection to a sensor of UsbSensors, under Robolectric. The stock
 * shadow cannot feed bulk IN, so this one replaces bulkTransfer: a command on bulk OUT ("CAPT" or
 * "INFO", 8 bytes) queues its answer, which bulk IN hands out; bulk IN with nothing queued returns
 * -1, as a timed-out transfer does.
 *   CAPT: width, height (4 bytes LE each; 0 x 0 without a palm), then the frame's grey bytes.
 *   INFO: serial, kind (the product id), firmware version 3, firmware level 1 (4 bytes LE each),
 *         then the unit number in 16 bytes, zero padded.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbSensorConnection extends ShadowUsbDeviceConnection
{
	@RealObject
	private UsbDeviceConnection realConnection;

	private final ArrayDeque<Byte> in = new ArrayDeque<>();

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout)
	{
		synchronized (in) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
				int n = 0;
				while (n < length && !in.isEmpty()) {
					buffer[offset + n++] = in.poll();
				}
				return n > 0 ? n : -1;
			}
			UsbSensors.Sensor sensor = UsbSensors.of((UsbDevice) ReflectionHelpers.getField(realConnection, "mDevice"));
			String command = new String(buffer, offset, Math.min(4, length));
			if (command.equals("CAPT")) {
				byte[] frame = sensor.frame != null ? sensor.frame : new byte[8];
				queue(frame);
			}
			else if (command.equals("INFO")) {
				ByteBuffer info = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
				info.putInt((int) sensor.serial).putInt(sensor.kind).putInt(3).putInt(1);
				byte[] unit = sensor.unit.getBytes();
				info.put(unit, 0, Math.min(16, unit.length));
				queue(info.array());
			}
			return length;
		}
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	private void queue(byte[] bytes)
	{
		for (byte b : bytes) {
			in.add(b);
		}
	}
}
