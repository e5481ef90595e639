/*
 * Runs the same operations on the Android side under Robolectric, where a simulated USB sensor
 * attached with UsbSensors supplies frames set through place and usb/PalmSecureDriver carries them
 * to the native library. Each test starts with one permitted sensor holding a seed-1 palm, a
 * loaded module, a refused ApAuthenticate and an attached handle, and ends with detach and unload.
 * Frames are 160 by 120, so captured data must cross several bulk transfers. Besides results, the
 * tests check argument range checks (200), that a call made while another is running throws 500,
 * sensor selection by preset profile, and the driver's log and hex dump output.
 */
package com.belnonex.frontech.palmsecure;

import static com.belnonex.frontech.palmsecure.PalmSecureValues.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.belnonex.frontech.palmsecure.usb.PalmSecureDriver;
import com.belnonex.frontech.palmsecure.util.PalmSecureException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import usbsensor.UsbSensors;

/**
 * Each operation of the Android part through PalmSecureIf(Context), the stand-in (stubs/f3bc4jni.c,
 * stubs/f3bc4usb.c), usb/PalmSecureDriver and the USB sensor stand-in (stubs/android/usbsensor).
 */
@RunWith(RobolectricTestRunner.class)
public class PalmSecureIfTest
{
	static final byte[] MODULE = "bsp-module".getBytes();
	/** 160 x 120: more than the driver's 16384-byte bulk transfers */
	static final int W = 160, H = 120;

	/**
	 * Robolectric's application context; the constructor writes its log and trace files under this
	 * context's cache and files directories.
	 */
	Context context = RuntimeEnvironment.getApplication();
	UsbDevice sensor;
	PalmSecureIf ps;
	JAVA_uint32 handle = new JAVA_uint32();

	/**
	 * 160 * 120 = 19200 pixel bytes plus the 8-byte size header, more than one 16384-byte
	 * transfer.
	 */
	static byte[] palm(int seed)
	{
		return PalmSecureValues.palm(seed, W, H);
	}

	long attach(JAVA_uint32 h) throws Throwable
	{
		// Unlike the desktop helper, no version object is passed.
		return ps.JAVA_BioAPI_ModuleAttach(MODULE, null, null, null, null, null, null, null, null, null, h);
	}

	@Before
	public void start() throws Throwable
	{
		// The final true lets the driver use the device; driverRefusesAMissingOrForbiddenSensor
		// attaches one with false and gets 105.
		sensor = UsbSensors.attach(context, 0x1526, 1001, "UNIT-A", true);
		UsbSensors.place(sensor, palm(1));
		ps = new PalmSecureIf(context);
		assertEquals(0, ps.JAVA_BioAPI_ModuleLoad(MODULE, null, null, null));
		// 認証は常に拒否される。ジョブはその後ろから始まる
		assertEquals(109, ps.JAVA_PvAPI_ApAuthenticate("any key"));
		assertEquals(0, attach(handle));
	}

	@After
	public void stop() throws Throwable
	{
		ps.JAVA_BioAPI_ModuleDetach(handle);
		ps.JAVA_BioAPI_ModuleUnload(MODULE, null, null);
	}

	JAVA_sint32 enroll() throws Throwable
	{
		JAVA_sint32 bir = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Enroll(handle, u8(3), null, bir, null, null, null));
		return bir;
	}

	JAVA_BioAPI_BIR birOf(JAVA_sint32 bir) throws Throwable
	{
		JAVA_BioAPI_BIR out = new JAVA_BioAPI_BIR();
		assertEquals(0, ps.JAVA_BioAPI_GetBIRFromHandle(handle, bir, out));
		return out;
	}

	JAVA_BioAPI_BIR enrolled(int seed) throws Throwable
	{
		UsbSensors.place(sensor, palm(seed));
		return birOf(enroll());
	}

	@Test
	public void constructionSetsUpTheLogAndTrace() throws Throwable
	{
		// The log goes to the external cache when external storage is mounted, otherwise to the
		// internal cache.
		File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : context.getCacheDir();
		assertTrue(new File(cache, "f3bc4_standin.log").length() > 0);
		assertTrue(new File(context.getFilesDir(), "pvapi_trace.log").length() > 0);
		assertFalse(ShadowLog.getLogsForTag("F3BC4").isEmpty());
		// A null Context is rejected with 200.
		expect(200, () -> new PalmSecureIf(null));
	}

	@Test
	public void loadUnloadAndAttachDetach() throws Throwable
	{
		byte[] other = "other".getBytes();
		JAVA_uint32 second = new JAVA_uint32();
		assertEquals(102, ps.JAVA_BioAPI_ModuleUnload(other, null, null));
		assertEquals(102, ps.JAVA_BioAPI_ModuleAttach(other, null, null, null, null, null, null, null, null, null, second));
		assertEquals(0, ps.JAVA_BioAPI_ModuleLoad(other, null, null, null));
		assertEquals(0, ps.JAVA_BioAPI_ModuleAttach(other, null, null, null, null, null, null, null, null, null, second));
		assertNotEquals(handle.value, second.value);
		assertEquals(0, ps.JAVA_BioAPI_ModuleDetach(second));
		assertEquals(103, ps.JAVA_BioAPI_ModuleDetach(second));
		assertEquals(0, ps.JAVA_BioAPI_ModuleUnload(other, null, null));
		// 同じセンサを使う別モジュールのデタッチの後も、最初のモジュールでキャプチャできる
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), new JAVA_sint32(), null, null));
	}

	@Test
	public void refusedAuthenticationLeavesItsErrorInfo() throws Throwable
	{
		JAVA_PvAPI_ErrorInfo info = new JAVA_PvAPI_ErrorInfo();
		ps.JAVA_PvAPI_GetErrorInfo(info);
		assertEquals(1, info.ErrorLevel);
		assertEquals(109, info.ErrorCode);
		// Same refusal record as on the desktop: level 1, code 109, APIInfo[0] 14.
		assertEquals(14, info.APIInfo[0]);
	}

	@Test
	public void guiCallbacksSeeEachCapture() throws Throwable
	{
		List<Long> steps = new ArrayList<>();
		List<JAVA_BioAPI_GUI_BITMAP> frames = new ArrayList<>();
		assertEquals(0, ps.JAVA_BioAPI_SetGUICallbacks(handle, (ctx, bitmap) -> { frames.add(bitmap); return 0; }, null,
				(ctx, result, type, feedback, action, bitmap) -> { steps.add(feedback); return 0; }, null));
		JAVA_sint32 bir = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		assertEquals(Arrays.asList(1L, 2L), steps);
		// The streamed pixels arrive whole even though they span more than one transfer.
		assertArrayEquals(Arrays.copyOfRange(palm(1), 8, 8 + W * H), frames.get(0).Bitmap.Data);

		// Placing null removes the palm, so capture gives 106 and the state callback adds 1 then
		// 3.
		UsbSensors.place(sensor, null);
		assertEquals(106, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		assertEquals(Arrays.asList(1L, 2L, 1L, 3L), steps);
	}

	@Test
	public void aStateCallbackWithGuideDataGetsThePalmCentre() throws Throwable
	{
		List<JAVA_PvAPI_GUI_GUIDE> guides = new ArrayList<>();
		List<Long> plain = new ArrayList<>();
		// The callback implements both overloads: the plain one gets each state step and the one
		// with guide data gets each frame.
		JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF callback = new JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF() {
			public long JAVA_BioAPI_GUI_STATE_CALLBACK(Object ctx, long level, short changes, long command, short prompt,
					JAVA_BioAPI_GUI_BITMAP bitmap)
			{
				plain.add(command);
				return 0;
			}

			public long JAVA_BioAPI_GUI_STATE_CALLBACK(Object ctx, long level, short changes, long command, short prompt,
					JAVA_BioAPI_GUI_BITMAP bitmap, JAVA_PvAPI_GUI_GUIDE guide)
			{
				assertEquals(W, bitmap.Width);
				guides.add(guide);
				return 0;
			}
		};
		ps.JAVA_BioAPI_SetGUICallbacks(handle, null, null, callback, null);
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), new JAVA_sint32(), null, null));
		assertEquals(Arrays.asList(1L, 2L), plain);
		assertEquals(1, guides.size());
		// Guide Pos is the centre of the bright rectangle: x runs 10 to 149, giving (10 + 149) / 2
		// = 79.5, and y runs 5 to 114, giving 59.5.
		assertEquals((10 + W - 11) / 2.0, guides.get(0).Pos[0], 1e-9);
		assertEquals((5 + H - 6) / 2.0, guides.get(0).Pos[1], 1e-9);
	}

	@Test
	public void captureEnrollGetAndFreeTheBir() throws Throwable
	{
		JAVA_sint32 captured = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), captured, null, null));
		// A captured BIR carries purpose 1, an enrolled one 3.
		assertEquals(1, birOf(captured).Header.Purpose);

		JAVA_sint32 bir = enroll();
		JAVA_BioAPI_BIR got = birOf(bir);
		assertEquals(3, got.Header.Purpose);
		// 16384 バイトを超えるフレームも全体が届く
		assertArrayEquals(Arrays.copyOfRange(palm(1), 8, 8 + W * H), got.BiometricData);
		assertEquals(0, ps.JAVA_BioAPI_FreeBIRHandle(handle, bir));
		assertEquals(104, ps.JAVA_BioAPI_FreeBIRHandle(handle, bir));
	}

	@Test
	public void verifyAndVerifyMatch() throws Throwable
	{
		JAVA_BioAPI_BIR a = enrolled(1), b = enrolled(2);
		JAVA_uint32 result = new JAVA_uint32();
		JAVA_sint32 far = new JAVA_sint32();
		// enrolled(2) left seed 2 on the sensor, so seed 1 is placed again before verifying
		// against a and b.
		UsbSensors.place(sensor, palm(1));
		assertEquals(0, ps.JAVA_BioAPI_Verify(handle, null, s32(0), null, input(a), null, result, far, null, null, null, null));
		assertEquals(1, result.value);
		assertEquals(0, ps.JAVA_BioAPI_Verify(handle, null, s32(0), null, input(b), null, result, far, null, null, null, null));
		assertEquals(0, result.value);

		// VerifyMatch of b against itself gives result 1 and 1000.
		assertEquals(0, ps.JAVA_BioAPI_VerifyMatch(handle, null, s32(0), null, input(b), input(b), null, result, far, null, null));
		assertEquals(1, result.value);
		assertEquals(1000, far.value);
		assertEquals(0, ps.JAVA_BioAPI_VerifyMatch(handle, null, s32(0), null, input(a), input(b), null, result, far, null, null));
		assertEquals(0, result.value);
	}

	@Test
	public void identifyIdentifyMatchAndPresetPopulation() throws Throwable
	{
		JAVA_BioAPI_BIR a = enrolled(1), b = enrolled(2);
		JAVA_uint32 count = new JAVA_uint32();
		JAVA_BioAPI_CANDIDATE[] found = new JAVA_BioAPI_CANDIDATE[2];
		// The live frame is still seed 2, so only b at index 1 matches.
		assertEquals(0, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, population(a, b), null, u32(2), count, found, null, null));
		assertEquals(1, count.value);
		assertEquals(1, found[0].BIRInArray);

		JAVA_BioAPI_IDENTIFY_POPULATION preset = new JAVA_BioAPI_IDENTIFY_POPULATION();
		preset.Type = 3;
		// The preset order b, a puts b at index 0, which the Type 3 Identify then returns.
		assertEquals(0, ps.JAVA_PvAPI_PresetIdentifyPopulation(handle, population(b, a)));
		assertEquals(0, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, preset, null, u32(2), count, found, null, null));
		assertEquals(1, count.value);
		assertEquals(0, found[0].BIRInArray);

		// Input a against b, a matches at index 1.
		assertEquals(0, ps.JAVA_BioAPI_IdentifyMatch(handle, null, s32(0), null, input(a), population(b, a), null, u32(2), count, found, null));
		assertEquals(1, count.value);
		assertEquals(1, found[0].BIRInArray);
	}

	@Test
	public void setProfileAndPreSetProfile() throws Throwable
	{
		JAVA_PvAPI_SharedCaptureDataInfo shared = new JAVA_PvAPI_SharedCaptureDataInfo();
		shared.szCaptureSharedKey = "key";
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(1), u32(5), null, null));
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(2), "text", null, null));
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(3), shared, null, null));

		// Detaching first means the preset profile below applies to the next attach.
		ps.JAVA_BioAPI_ModuleDetach(handle);
		// A second sensor with serial 2002 and unit UNIT-B; the enrolled BIR's FormatID 0x15be
		// shows that this device, not the first, served the capture.
		UsbDevice second = UsbSensors.attach(context, 0x15be, 2002, "UNIT-B", true);
		UsbSensors.place(second, palm(7));
		JAVA_PvAPI_SensorInfo info = new JAVA_PvAPI_SensorInfo();
		info.uiSerialNo = 2002;
		info.szUnitNo = "UNIT-B";
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(1), info, null, null));
		assertEquals(0, attach(handle));
		JAVA_BioAPI_BIR got = birOf(enroll());
		assertEquals(0x15be, got.Header.Format.FormatID);
		ps.JAVA_BioAPI_ModuleDetach(handle);

		// Serial 2002 with a unit number no sensor has gives 105.
		info.szUnitNo = "UNIT-C";
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(1), info, null, null));
		assertEquals(105, attach(handle));
		// Kind 2 with value 2 gives 105 and value 1 attaches, with both sensors connected.
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(2), u32(2), null, null));
		assertEquals(105, attach(handle));
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(2), u32(1), null, null));
		assertEquals(0, attach(handle));
	}

	@Test
	public void senseAndCancel() throws Throwable
	{
		assertEquals(0, ps.JAVA_PvAPI_Sense(handle, u32(10), u32(1), u32(0), u32(0)));

		// Without a palm the Sense below keeps waiting until cancelled.
		UsbSensors.place(sensor, null);
		long[] sensed = new long[1];
		Thread waiting = new Thread(() -> {
			try {
				sensed[0] = ps.JAVA_PvAPI_Sense(handle, u32(100), u32(1), u32(0), u32(0));
			}
			catch (PalmSecureException e) {
				sensed[0] = -e.ErrNumber;
			}
		});
		waiting.start();
		Thread.sleep(500);
		// Sense の間は他の呼び出しは 500、Cancel と GetErrorInfo は通る
		expect(500, () -> ps.JAVA_PvAPI_GetLibraryInfo(new JAVA_PvAPI_LBINFO()));
		JAVA_PvAPI_ErrorInfo info = new JAVA_PvAPI_ErrorInfo();
		// Cancel fills info with 107, the code the waiting Sense returns, and GetErrorInfo
		// afterwards still reports it.
		assertEquals(0, ps.JAVA_PvAPI_Cancel(handle, info));
		waiting.join(5000);
		assertEquals(107, sensed[0]);
		assertEquals(107, info.ErrorCode);
		ps.JAVA_PvAPI_GetErrorInfo(info);
		assertEquals(107, info.ErrorCode);
	}

	@Test
	public void connectedSensorsLibraryAndTemplateInfo() throws Throwable
	{
		JAVA_uint32 count = new JAVA_uint32();
		JAVA_PvAPI_SensorInfoEx[] sensors = new JAVA_PvAPI_SensorInfoEx[8];
		// One sensor is listed with the serial, unit and first attach argument given to
		// UsbSensors.attach in start.
		assertEquals(0, ps.JAVA_PvAPI_GetConnectSensorInfoEx(count, sensors));
		assertEquals(1, count.value);
		assertEquals(1001, sensors[0].uiSerialNo);
		assertEquals("UNIT-A", sensors[0].szUnitNo);
		assertEquals(0x1526, sensors[0].uiSensor);
		// 一覧の後も接続中のセンサは使える
		enroll();

		JAVA_PvAPI_LBINFO lib = new JAVA_PvAPI_LBINFO();
		assertEquals(0, ps.JAVA_PvAPI_GetLibraryInfo(lib));
		// Library info reports the driver's USBLIB_VERSION, the attached sensor's serial 1001 and
		// firmware version 3.
		assertEquals(PalmSecureDriver.USBLIB_VERSION, lib.szDrvVersion);
		assertEquals(1001, lib.uiSerialNo);
		assertEquals(3, lib.uiFwVersion);

		JAVA_BioAPI_BIR bir = enrolled(1);
		JAVA_PvAPI_TemplateInfoEx template = new JAVA_PvAPI_TemplateInfoEx();
		assertEquals(0, ps.JAVA_PvAPI_GetTemplateInfoEx(handle, input(bir), template));
		assertEquals(1, template.uiVersion);
		assertEquals(0x1526, template.uiSensor);
		// auiMultiDataMode has two entries on this side.
		assertEquals(2, template.auiMultiDataMode.length);
	}

	@Test
	public void rangeChecksAndOneCallAtATime() throws Throwable
	{
		// A uint32 accepts 0 to 4294967295: -1 and 4294967296 are rejected, and a uint8 of 256 is
		// one past 255.
		expect(200, () -> ps.JAVA_BioAPI_ModuleDetach(u32(-1)));
		expect(200, () -> ps.JAVA_BioAPI_ModuleDetach(u32(4294967296L)));
		expect(200, () -> ps.JAVA_BioAPI_Capture(handle, u8(256), new JAVA_sint32(), null, null));
		expect(200, () -> ps.JAVA_BioAPI_FreeBIRHandle(handle, null));

		int[] inside = new int[1];
		// The state callback calls another operation while Capture runs; that nested call throws
		// 500 while the capture still returns 0, and afterwards the same call succeeds.
		ps.JAVA_BioAPI_SetGUICallbacks(handle, null, null, (ctx, result, type, feedback, action, bitmap) -> {
			try {
				ps.JAVA_PvAPI_GetLibraryInfo(new JAVA_PvAPI_LBINFO());
			}
			catch (PalmSecureException e) {
				inside[0] = e.ErrNumber;
			}
			return 0;
		}, null);
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), new JAVA_sint32(), null, null));
		assertEquals(500, inside[0]);
		assertEquals(0, ps.JAVA_PvAPI_GetLibraryInfo(new JAVA_PvAPI_LBINFO()));
	}

	@Test
	public void driverRefusesAMissingOrForbiddenSensor() throws Throwable
	{
		UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		ps.JAVA_BioAPI_ModuleDetach(handle);
		// With the device gone from UsbManager attach gives 105, and so does a sensor attached
		// with false.
		Shadows.shadowOf(usb).removeUsbDevice(sensor);
		assertEquals(105, attach(handle));

		UsbSensors.attach(context, 0x1526, 1002, "UNIT-F", false);
		assertEquals(105, attach(handle));
	}

	@Test
	public void dumpLogsHexLines()
	{
		// 20 bytes give a full line of 16 hex pairs and a line of the remaining 4, each pair
		// followed by a space; -1 prints as ff, and index 17 is second on the last line.
		byte[] data = new byte[20];
		data[0] = -1;
		data[17] = 0x2a;
		new PalmSecureDriver(context).dump(data);
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("PalmSecure.usb");
		assertEquals("ff 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 ", lines.get(lines.size() - 2).msg);
		assertEquals("00 2a 00 00 ", lines.get(lines.size() - 1).msg);
	}
}
