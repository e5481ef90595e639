/*
 * Fills every native area slot with live PalmSecureIf instances, checks that one more construction
 * throws, then frees a slot with a load and unload on the first instance and constructs once more.
 */
package com.belnonex.frontech.palmsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belnonex.frontech.palmsecure.util.PalmSecureException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The two constructors and the 512 native area slots; a JVM of its own (surefire reuseForks=false).
 */
public class NativeAreaSlotsTest
{
	@Test
	public void the513thLiveInstanceFailsAndAnUnloadFreesASlot() throws Throwable
	{
		// The first instance names the native library and the rest use the no-argument
		// constructor, so each constructor takes a slot.
		List<PalmSecureIf> live = new ArrayList<>();
		live.add(new PalmSecureIf("f3bc4jni"));
		while (live.size() < 512) {
			live.add(new PalmSecureIf());
		}
		try {
			new PalmSecureIf();
			fail("a 513th slot");
		}
		catch (PalmSecureException e) {
			assertEquals(400, e.ErrNumber);
		}

		PalmSecureIf first = live.get(0);
		assertEquals(0, first.JAVA_BioAPI_ModuleLoad(DesktopSensor.MODULE, null, null, null));
		assertEquals(0, first.JAVA_BioAPI_ModuleUnload(DesktopSensor.MODULE, null, null));
		// Succeeds only if the unload above gave back the first instance's slot; otherwise it
		// would throw 400 like the 513th attempt.
		live.add(new PalmSecureIf());
	}
}
