/*
 * Runs the whole Android flow once against a simulated USB palm sensor. A sensor is attached and
 * given a random frame, the library is built on the same application context, then load,
 * authenticate and attach fill a handle. Enroll captures that frame and the stored BIR is taken
 * from its handle in memory. Verify runs twice, first on the enrolled frame and then after a new
 * random frame is placed, and the return code, result and score are printed each time.
 */
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.belnonex.frontech.palmsecure.*;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usbsensor.UsbSensors;

/**
 * What an app does with the Android library, run under Robolectric with the USB sensor stand-in:
 * PalmSecureIf(context), load, attach, enroll the palm on the sensor, verify it, then verify
 * another palm.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExample
{
	/**
	 * Builds a sensor frame: an 8-byte header giving width 160 and height 120, then 160 * 120 =
	 * 19200 random grey bytes, so two calls almost surely give different palms.
	 */
	static byte[] randomPalm(Random random)
	{
		byte[] frame = new byte[8 + 160 * 120];
		random.nextBytes(frame);
		// Each dimension is a 4-byte little-endian int: 160 and 120 both fit in the low byte, so
		// the other three bytes stay zero.
		byte[] header = { (byte) 160, 0, 0, 0, 120, 0, 0, 0 };
		System.arraycopy(header, 0, frame, 0, 8);
		return frame;
	}

	@Test
	public void enrollAndVerify() throws Throwable
	{
		Context context = RuntimeEnvironment.getApplication();
		// Puts a sensor with product id 0x1526, serial 1001 and unit "UNIT-A" on the UsbManager of
		// this context, with permission granted.
		UsbDevice sensor = UsbSensors.attach(context, 0x1526, 1001, "UNIT-A", true);
		Random random = new Random();
		// The frame must be on the sensor before Enroll, which captures whatever frame is present
		// when it runs.
		UsbSensors.place(sensor, randomPalm(random));

		byte[] module = "bsp-module".getBytes();
		JAVA_uint32 handle = new JAVA_uint32();
		PalmSecureIf ps = new PalmSecureIf(context);
		System.out.println("ModuleLoad: " + ps.JAVA_BioAPI_ModuleLoad(module, null, null, null));
		System.out.println("ApAuthenticate: " + ps.JAVA_PvAPI_ApAuthenticate("application key"));
		System.out.println("ModuleAttach: " + ps.JAVA_BioAPI_ModuleAttach(module, null, null, null, null, null, null,
				null, null, null, handle));

		JAVA_uint8 purpose = new JAVA_uint8();
		purpose.value = 3;
		JAVA_sint32 birHandle = new JAVA_sint32();
		System.out.println("Enroll: " + ps.JAVA_BioAPI_Enroll(handle, purpose, null, birHandle, null, null, null));
		JAVA_BioAPI_INPUT_BIR stored = new JAVA_BioAPI_INPUT_BIR();
		stored.Form = 3;
		// Allocated here and filled in place by GetBIRFromHandle; unlike the desktop example, the
		// BIR never passes through bytes.
		stored.BIR = new JAVA_BioAPI_BIR();
		System.out.println("GetBIRFromHandle: " + ps.JAVA_BioAPI_GetBIRFromHandle(handle, birHandle, stored.BIR));

		JAVA_uint32 result = new JAVA_uint32();
		JAVA_sint32 far = new JAVA_sint32();
		// The Verify call is evaluated before result.value and far.value in the string, so the
		// printed values come from this call; both holders are reused by the second Verify.
		System.out.println("Verify (same palm): " + ps.JAVA_BioAPI_Verify(handle, new JAVA_sint32(), new JAVA_sint32(),
				null, stored, null, result, far, null, null, null, null) + ", result " + result.value + ", score " + far.value);
		// Replacing the frame makes the second Verify compare a different palm with the enrolled
		// BIR.
		UsbSensors.place(sensor, randomPalm(random));
		System.out.println("Verify (another palm): " + ps.JAVA_BioAPI_Verify(handle, new JAVA_sint32(), new JAVA_sint32(),
				null, stored, null, result, far, null, null, null, null) + ", result " + result.value + ", score " + far.value);

		// Nothing here is in a finally block, so an exception earlier in the test skips detach and
		// unload.
		ps.JAVA_BioAPI_ModuleDetach(handle);
		ps.JAVA_BioAPI_ModuleUnload(module, null, null);
	}
}
