/*
 * Drives each desktop operation of PalmSecureIf against a native library that reads its palm frame
 * from the file F3BC4_PALM names, so a test changes what the sensor sees by writing or deleting
 * that file. Every test starts with a loaded module, one refused ApAuthenticate and an attached
 * handle, and ends by detaching and unloading in reverse order. Helpers chain Enroll and
 * GetBIRFromHandle to turn a placed palm into a BIR that later Verify, Identify and template calls
 * take as input. Bad arguments are expected to throw PalmSecureException with ErrNumber 200.
 */
package com.belnonex.frontech.palmsecure;

import static com.belnonex.frontech.palmsecure.DesktopSensor.*;
import static com.belnonex.frontech.palmsecure.PalmSecureValues.*;
import static org.junit.Assert.*;

import com.belnonex.frontech.palmsecure.util.PalmSecureException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each operation of the desktop part through new PalmSecureIf() and the stand-in (stubs/f3bc4jni.c).
 */
public class PalmSecureIfTest
{
	/**
	 * JUnit builds a new test object for each test method, so ps and handle start fresh each time.
	 */
	PalmSecureIf ps;
	JAVA_uint32 handle = new JAVA_uint32();

	@Before
	public void start() throws Throwable
	{
		// The seed-1 frame is in place before any capture, so tests that never call place see that
		// frame.
		place(palm(1));
		ps = new PalmSecureIf();
		assertEquals(0, ps.JAVA_BioAPI_ModuleLoad(MODULE, null, null, null));
		// 認証は常に拒否される。ジョブはその後ろから始まる
		assertEquals(109, ps.JAVA_PvAPI_ApAuthenticate("any key"));
		// Writes the new module handle into handle, which every later call in the test passes.
		assertEquals(0, attach(ps, handle));
	}

	@After
	public void stop() throws Throwable
	{
		// Return codes are ignored so cleanup still runs in tests that already detached or whose
		// handle is in another state.
		ps.JAVA_BioAPI_ModuleDetach(handle);
		ps.JAVA_BioAPI_ModuleUnload(MODULE, null, null);
	}

	/**
	 * Enroll with purpose 3 stores its result under a BIR handle written into the returned holder;
	 * enrollGetAndFreeTheBir reads that 3 back from Header.Purpose.
	 */
	JAVA_sint32 enroll() throws Throwable
	{
		JAVA_sint32 bir = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Enroll(handle, u8(3), null, bir, null, null, null));
		return bir;
	}

	/**
	 * Copies the BIR behind a handle into a Java object and fails the test unless the call returns
	 * 0.
	 */
	JAVA_BioAPI_BIR birOf(JAVA_sint32 bir) throws Throwable
	{
		JAVA_BioAPI_BIR out = new JAVA_BioAPI_BIR();
		assertEquals(0, ps.JAVA_BioAPI_GetBIRFromHandle(handle, bir, out));
		return out;
	}

	/**
	 * Places the seeded palm first, so the BIR comes from that frame; equal seeds give identical
	 * frames and therefore matching BIRs.
	 */
	JAVA_BioAPI_BIR enrolled(int seed) throws Throwable
	{
		place(palm(seed));
		return birOf(enroll());
	}

	@Test
	public void loadUnloadAndAttachDetach() throws Throwable
	{
		byte[] other = "other".getBytes();
		JAVA_uint32 second = new JAVA_uint32();
		// Before "other" is loaded, both unloading and attaching it give 102.
		assertEquals(102, ps.JAVA_BioAPI_ModuleUnload(other, null, null));
		assertEquals(102, ps.JAVA_BioAPI_ModuleAttach(other, null, null, null, null, null, null, null, null, null, second));
		assertEquals(0, ps.JAVA_BioAPI_ModuleLoad(other, null, null, null));
		assertEquals(0, ps.JAVA_BioAPI_ModuleAttach(other, null, null, null, null, null, null, null, null, null, second));
		// The second attach gets a handle value of its own, distinct from the one made in start.
		assertNotEquals(handle.value, second.value);
		assertEquals(0, ps.JAVA_BioAPI_ModuleDetach(second));
		// Detaching an already detached handle gives 103, and unloading a second time gives 102
		// again.
		assertEquals(103, ps.JAVA_BioAPI_ModuleDetach(second));
		assertEquals(0, ps.JAVA_BioAPI_ModuleUnload(other, null, null));
		assertEquals(102, ps.JAVA_BioAPI_ModuleUnload(other, null, null));
	}

	@Test
	public void refusedAuthenticationLeavesItsErrorInfo() throws Throwable
	{
		// The refused ApAuthenticate in start is the last error, so GetErrorInfo reports level 1,
		// code 109 and 14 as the first APIInfo entry.
		JAVA_PvAPI_ErrorInfo info = new JAVA_PvAPI_ErrorInfo();
		ps.JAVA_PvAPI_GetErrorInfo(info);
		assertEquals(1, info.ErrorLevel);
		assertEquals(109, info.ErrorCode);
		assertEquals(14, info.APIInfo[0]);

		// 9999 was never attached; the error info then carries code 103 and the handle value
		// itself in ErrorModule.
		assertEquals(103, ps.JAVA_BioAPI_ModuleDetach(u32(9999)));
		ps.JAVA_PvAPI_GetErrorInfo(info);
		assertEquals(103, info.ErrorCode);
		assertEquals(9999, info.ErrorModule);
	}

	@Test
	public void guiCallbacksSeeEachCapture() throws Throwable
	{
		List<Long> steps = new ArrayList<>();
		List<JAVA_BioAPI_GUI_BITMAP> frames = new ArrayList<>();
		Object context = new Object();
		// Registers a streaming callback that checks it receives the same context object it was
		// given, and a state callback that records each feedback value.
		assertEquals(0, ps.JAVA_BioAPI_SetGUICallbacks(handle,
				(ctx, bitmap) -> { assertSame(context, ctx); frames.add(bitmap); return 0; }, context,
				(ctx, result, type, feedback, action, bitmap) -> { steps.add(feedback); return 0; }, null));
		JAVA_sint32 bir = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		// A successful capture reports feedback 1 then 2 and streams exactly one frame, whose
		// pixels are the placed frame without its 8-byte size header.
		assertEquals(Arrays.asList(1L, 2L), steps);
		assertEquals(1, frames.size());
		assertEquals(W, frames.get(0).Width);
		assertEquals(H, frames.get(0).Height);
		assertArrayEquals(Arrays.copyOfRange(palm(1), 8, 8 + W * H), frames.get(0).Bitmap.Data);

		// With the palm file deleted, capture returns 106 and the state callback adds 1 then 3 to
		// the earlier steps.
		removePalm();
		assertEquals(106, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		assertEquals(Arrays.asList(1L, 2L, 1L, 3L), steps);

		// 例外を投げるコールバックでもキャプチャは続く
		place(palm(1));
		// Both callbacks now throw; the capture still returns 0 and a positive BIR handle, so
		// exceptions in callbacks do not abort it.
		ps.JAVA_BioAPI_SetGUICallbacks(handle, (ctx, bitmap) -> { throw new IllegalStateException(); }, null,
				(ctx, result, type, feedback, action, bitmap) -> { throw new IllegalStateException(); }, null);
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		assertTrue(bir.value > 0);
	}

	@Test
	public void captureKeepsTheFrameUnderABirHandle() throws Throwable
	{
		JAVA_sint32 bir = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_Capture(handle, u8(1), bir, null, null));
		JAVA_BioAPI_BIR got = birOf(bir);
		assertEquals(1, got.Header.Purpose);
		// Length counts the 16-byte header plus the pixels: 16 + 40 * 30 = 1216.
		assertEquals(16 + W * H, got.Header.Length);
		assertArrayEquals(Arrays.copyOfRange(palm(1), 8, 8 + W * H), got.BiometricData);
		assertEquals(33, got.Header.Quality);
	}

	@Test
	public void enrollGetAndFreeTheBir() throws Throwable
	{
		JAVA_sint32 bir = enroll();
		JAVA_BioAPI_BIR got = birOf(bir);
		assertEquals(3, got.Header.Purpose);
		// Freeing the same handle again gives 104, and reading it after the free gives 104 too.
		assertEquals(0, ps.JAVA_BioAPI_FreeBIRHandle(handle, bir));
		assertEquals(104, ps.JAVA_BioAPI_FreeBIRHandle(handle, bir));
		assertEquals(104, ps.JAVA_BioAPI_GetBIRFromHandle(handle, bir, new JAVA_BioAPI_BIR()));
	}

	@Test
	public void verifyMatchesTheEnrolledPalmOnly() throws Throwable
	{
		JAVA_BioAPI_BIR stored = enrolled(1);
		JAVA_uint32 result = new JAVA_uint32();
		JAVA_sint32 score = new JAVA_sint32();
		// The live seed-1 frame against the BIR enrolled from seed 1 gives result 1 and score
		// 1000.
		assertEquals(0, ps.JAVA_BioAPI_Verify(handle, null, s32(0), null, input(stored), null, result, score, null, null, null, null));
		assertEquals(1, result.value);
		assertEquals(1000, score.value);

		// A different seed shifts every bright pixel value by 31 modulo 200, so result becomes 0
		// and the score falls below 900.
		place(palm(2));
		assertEquals(0, ps.JAVA_BioAPI_Verify(handle, null, s32(0), null, input(stored), null, result, score, null, null, null, null));
		assertEquals(0, result.value);
		assertTrue(score.value < 900);
	}

	@Test
	public void verifyMatchComparesTwoBirs() throws Throwable
	{
		// a and a2 both come from seed-1 frames, so they match each other but not b from seed 2.
		JAVA_BioAPI_BIR a = enrolled(1), b = enrolled(2), a2 = enrolled(1);
		JAVA_uint32 result = new JAVA_uint32();
		JAVA_sint32 score = new JAVA_sint32();
		assertEquals(0, ps.JAVA_BioAPI_VerifyMatch(handle, null, s32(0), null, input(a), input(a2), null, result, score, null, null));
		assertEquals(1, result.value);
		assertEquals(0, ps.JAVA_BioAPI_VerifyMatch(handle, null, s32(0), null, input(a), input(b), null, result, score, null, null));
		assertEquals(0, result.value);
	}

	@Test
	public void identifyOverAnArrayAndAPresetPopulation() throws Throwable
	{
		// The population holds a, b, c, b at indices 0 to 3 and the live frame is seed 2, so b
		// matches at indices 1 and 3.
		JAVA_BioAPI_BIR a = enrolled(1), b = enrolled(2), c = enrolled(3);
		place(palm(2));
		JAVA_uint32 count = new JAVA_uint32();
		JAVA_BioAPI_CANDIDATE[] found = new JAVA_BioAPI_CANDIDATE[4];
		assertEquals(0, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, population(a, b, c, b), null, u32(4), count, found, null, null));
		// Both matches come back in array order, the first with FARAchieved 1000.
		assertEquals(2, count.value);
		assertEquals(1, found[0].BIRInArray);
		assertEquals(3, found[1].BIRInArray);
		assertEquals(1000, found[0].FARAchieved);

		// 最大数で打ち切る
		assertEquals(0, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, population(a, b, c, b), null, u32(1), count, found, null, null));
		// With a maximum of 1 only the first of the two matches is returned.
		assertEquals(1, count.value);

		JAVA_BioAPI_IDENTIFY_POPULATION preset = new JAVA_BioAPI_IDENTIFY_POPULATION();
		preset.Type = 3;
		// Type 3 uses a population preset on the handle; before any preset, Identify gives 112.
		assertEquals(112, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, preset, null, u32(4), count, found, null, null));
		// Presetting c, b puts b at index 1, which is the one candidate the following Identify
		// returns.
		assertEquals(0, ps.JAVA_PvAPI_PresetIdentifyPopulation(handle, population(c, b)));
		assertEquals(0, ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, preset, null, u32(4), count, found, null, null));
		assertEquals(1, count.value);
		assertEquals(1, found[0].BIRInArray);
	}

	@Test
	public void identifyMatchFindsTheInputBir() throws Throwable
	{
		JAVA_BioAPI_BIR a = enrolled(1), b = enrolled(2);
		JAVA_uint32 count = new JAVA_uint32();
		JAVA_BioAPI_CANDIDATE[] found = new JAVA_BioAPI_CANDIDATE[2];
		// Input b against population a, b yields one candidate at index 1 with Type 2.
		assertEquals(0, ps.JAVA_BioAPI_IdentifyMatch(handle, null, s32(0), null, input(b), population(a, b), null, u32(2), count, found, null));
		assertEquals(1, count.value);
		assertEquals(1, found[0].BIRInArray);
		assertEquals(2, found[0].Type);
	}

	@Test
	public void setProfileInItsThreeForms() throws Throwable
	{
		JAVA_PvAPI_SharedCaptureDataInfo shared = new JAVA_PvAPI_SharedCaptureDataInfo();
		shared.uiSharedMode = 1;
		shared.szCaptureSharedKey = "key";
		// The second argument selects the form of the third: a JAVA_uint32 for 1, a String for 2
		// and a JAVA_PvAPI_SharedCaptureDataInfo for 3, each accepted with 0.
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(1), u32(5), null, null));
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(2), "text", null, null));
		assertEquals(0, ps.JAVA_PvAPI_SetProfile(handle, u32(3), shared, null, null));
	}

	@Test
	public void preSetProfileChoosesTheSensorOfTheNextAttach() throws Throwable
	{
		JAVA_uint32 other = new JAVA_uint32();
		JAVA_PvAPI_SensorInfo sensor = new JAVA_PvAPI_SensorInfo();
		sensor.uiSerialNo = 1;
		sensor.szUnitNo = "UNIT0001";
		// Kind 1 names the sensor for the next attach; serial 1 with UNIT0001 matches the
		// connected sensor, so attach succeeds.
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(1), sensor, null, null));
		assertEquals(0, attach(ps, other));
		ps.JAVA_BioAPI_ModuleDetach(other);

		sensor.uiSerialNo = 2;
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(1), sensor, null, null));
		// Serial 2 matches no connected sensor, so the next attach gives 105.
		assertEquals(105, attach(ps, other));

		// Kind 2 with value 1 also makes attach give 105, and value 0 lets it succeed again.
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(2), u32(1), null, null));
		assertEquals(105, attach(ps, other));
		assertEquals(0, ps.JAVA_PvAPI_PreSetProfile(u32(2), u32(0), null, null));
		assertEquals(0, attach(ps, other));
		ps.JAVA_BioAPI_ModuleDetach(other);
	}

	@Test
	public void getExDataGivesTheLastFrame() throws Throwable
	{
		JAVA_BioAPI_DATA data = new JAVA_BioAPI_DATA();
		// Before any capture there is no frame yet, so GetExData gives 106.
		assertEquals(106, ps.JAVA_PvAPI_GetExData(handle, u32(0), data));
		ps.JAVA_BioAPI_Capture(handle, u8(1), new JAVA_sint32(), null, null);
		assertEquals(0, ps.JAVA_PvAPI_GetExData(handle, u32(0), data));
		// After a capture it returns the whole raw frame including the 8-byte size header: 8 +
		// 1200 = 1208 bytes.
		assertEquals(8 + W * H, data.Length);
		assertArrayEquals(palm(1), data.Data);
	}

	@Test
	public void senseFindsAPalmAndCancelEndsAWaitingSense() throws Throwable
	{
		// With a palm present, Sense returns 0 without waiting.
		assertEquals(0, ps.JAVA_PvAPI_Sense(handle, u32(10), u32(1), u32(0), u32(0)));

		removePalm();
		long[] sensed = new long[1];
		// Runs Sense with no palm on its own thread so it waits until the Cancel below; a thrown
		// error is stored negated so it can be told apart from a returned code.
		Thread waiting = new Thread(() -> {
			try {
				sensed[0] = ps.JAVA_PvAPI_Sense(handle, u32(100), u32(1), u32(0), u32(0));
			}
			catch (PalmSecureException e) {
				sensed[0] = -e.ErrNumber;
			}
		});
		long begin = System.currentTimeMillis();
		waiting.start();
		// Gives the waiting Sense time to start before Cancel is called.
		Thread.sleep(500);
		JAVA_PvAPI_ErrorInfo info = new JAVA_PvAPI_ErrorInfo();
		assertEquals(0, ps.JAVA_PvAPI_Cancel(handle, info));
		waiting.join(5000);
		// Sense returned 107 rather than throwing, well within the 5-second join, and Cancel
		// filled its error info with the same code.
		assertEquals(107, sensed[0]);
		assertTrue(System.currentTimeMillis() - begin < 5000);
		assertEquals(107, info.ErrorCode);

		// Still without a palm and with 2 instead of 100 as the second argument, Sense returns 108
		// with no Cancel.
		assertEquals(108, ps.JAVA_PvAPI_Sense(handle, u32(2), u32(1), u32(0), u32(0)));
	}

	@Test
	public void connectedSensorsLibraryAndTemplateInfo() throws Throwable
	{
		JAVA_uint32 count = new JAVA_uint32();
		JAVA_PvAPI_SensorInfoEx[] sensors = new JAVA_PvAPI_SensorInfoEx[8];
		// The library reports one connected sensor, with serial 1 and unit UNIT0001, into an
		// 8-entry array.
		assertEquals(0, ps.JAVA_PvAPI_GetConnectSensorInfoEx(count, sensors));
		assertEquals(1, count.value);
		assertEquals(1, sensors[0].uiSerialNo);
		assertEquals("UNIT0001", sensors[0].szUnitNo);

		JAVA_PvAPI_LBINFO lib = new JAVA_PvAPI_LBINFO();
		assertEquals(0, ps.JAVA_PvAPI_GetLibraryInfo(lib));
		assertEquals(1, lib.uiLibVersion);
		assertEquals("DESKTOP", lib.szDrvVersion);
		assertEquals(1, lib.uiSerialNo);
		assertEquals("UNIT0001", lib.szUnitNo);

		JAVA_BioAPI_BIR bir = enrolled(1);
		JAVA_PvAPI_TemplateInfoEx template = new JAVA_PvAPI_TemplateInfoEx();
		// Template info echoes the BIR header: HeaderVersion as uiVersion, FormatID as uiSensor
		// and Quality as uiDataExtInfo, with index kind 3.
		assertEquals(0, ps.JAVA_PvAPI_GetTemplateInfoEx(handle, input(bir), template));
		assertEquals(bir.Header.HeaderVersion, template.uiVersion);
		assertEquals(bir.Header.Format.FormatID, template.uiSensor);
		assertEquals(3, template.uiIndexKind);
		assertEquals(bir.Header.Quality, template.uiDataExtInfo);
	}

	@Test
	public void argumentErrorsGive200BeforeAnyNativeCall() throws Throwable
	{
		// Form 3 with no BIR attached is the invalid input every Verify, VerifyMatch and template
		// check below uses.
		JAVA_BioAPI_INPUT_BIR noBir = new JAVA_BioAPI_INPUT_BIR();
		noBir.Form = 3;
		JAVA_BioAPI_BIR a = enrolled(1);
		JAVA_BioAPI_IDENTIFY_POPULATION none = population(a);
		// NumberOfMembers is forced to disagree with the one-element Members array: 0 here and 2
		// in tooMany.
		none.BIRArray.NumberOfMembers = 0;
		JAVA_BioAPI_IDENTIFY_POPULATION tooMany = population(a);
		tooMany.BIRArray.NumberOfMembers = 2;
		// The second member is null, which PresetIdentifyPopulation rejects.
		JAVA_BioAPI_IDENTIFY_POPULATION nullMember = population(a, null);
		JAVA_uint32 count = new JAVA_uint32();

		// null の引数
		expect(200, () -> ps.JAVA_BioAPI_ModuleLoad(null, null, null, null));
		expect(200, () -> ps.JAVA_BioAPI_Capture(handle, null, new JAVA_sint32(), null, null));
		expect(200, () -> ps.JAVA_BioAPI_SetGUICallbacks(handle, null, null, null, null));
		expect(200, () -> ps.JAVA_PvAPI_GetErrorInfo(null));
		expect(200, () -> ps.JAVA_PvAPI_PreSetProfile(u32(1), u32(0), null, null));
		// Form 3 で BIR がない
		expect(200, () -> ps.JAVA_BioAPI_Verify(handle, null, s32(0), null, noBir, null, new JAVA_uint32(), new JAVA_sint32(), null, null, null, null));
		expect(200, () -> ps.JAVA_BioAPI_VerifyMatch(handle, null, s32(0), null, input(a), noBir, null, new JAVA_uint32(), new JAVA_sint32(), null, null));
		expect(200, () -> ps.JAVA_PvAPI_GetTemplateInfoEx(handle, noBir, new JAVA_PvAPI_TemplateInfoEx()));
		// 母集団の不備
		expect(200, () -> ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, none, null, u32(1), count, new JAVA_BioAPI_CANDIDATE[1], null, null));
		expect(200, () -> ps.JAVA_BioAPI_IdentifyMatch(handle, null, s32(0), null, input(a), tooMany, null, u32(1), count, new JAVA_BioAPI_CANDIDATE[1], null));
		expect(200, () -> ps.JAVA_PvAPI_PresetIdentifyPopulation(handle, nullMember));
		// 候補配列が最大数より短い
		expect(200, () -> ps.JAVA_BioAPI_Identify(handle, null, s32(0), null, population(a), null, u32(3), count, new JAVA_BioAPI_CANDIDATE[2], null, null));
		expect(200, () -> ps.JAVA_BioAPI_IdentifyMatch(handle, null, s32(0), null, input(a), population(a), null, u32(3), count, new JAVA_BioAPI_CANDIDATE[2], null));
		expect(200, () -> ps.JAVA_PvAPI_GetConnectSensorInfoEx(count, new JAVA_PvAPI_SensorInfoEx[7]));
	}
}
