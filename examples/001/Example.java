/*
 * Command-line program that loads and attaches the biometric module, then enrolls a palm into a
 * file, verifies against one file, or identifies against several, by the first argument. Module
 * load, authentication and attach run in that order and fill one handle, which every later call
 * and the cleanup use. BIRs travel to and from disk only as bytes from the helper's
 * convertBIRToByte and convertByteToBIR. After any branch, or none, the last error code is
 * printed, and the finally block always detaches and unloads.
 */
import com.belnonex.frontech.palmsecure.*;
import com.belnonex.frontech.palmsecure.util.PalmSecureException;
import com.belnonex.frontech.palmsecure.util.PalmSecureHelper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The desktop library at work: enrolls the palm on the sensor into a BIR file, or verifies or
 * identifies the palm on the sensor against BIR files.
 *
 *   java ... Example.java enroll palm.bir
 *   java ... Example.java verify palm.bir
 *   java ... Example.java identify a.bir b.bir ...
 */
public class Example
{
	public static void main(String[] args) throws Throwable
	{
		// The module is named by the bytes of this string in the platform default charset, and the
		// same array goes to load, attach and unload.
		byte[] module = "bsp-module".getBytes();
		// ModuleAttach fills this handle; the finally block passes it to ModuleDetach even when
		// attach never ran.
		JAVA_uint32 handle = new JAVA_uint32();
		PalmSecureIf ps = new PalmSecureIf();
		try {
			System.out.println("ModuleLoad: " + ps.JAVA_BioAPI_ModuleLoad(module, null, null, null));
			System.out.println("ApAuthenticate: " + ps.JAVA_PvAPI_ApAuthenticate("application key"));
			System.out.println("ModuleAttach: " + ps.JAVA_BioAPI_ModuleAttach(module, null, null, null, null,
					null, null, null, null, null, handle));
			// Passed as the third argument of both Verify and Identify, left at its default value.
			JAVA_sint32 any = new JAVA_sint32();
			if (args[0].equals("enroll")) {
				JAVA_uint8 purpose = new JAVA_uint8();
				purpose.value = 3;
				// Enroll puts a BIR handle here; GetBIRFromHandle then turns it into the BIR that
				// gets written.
				JAVA_sint32 bir = new JAVA_sint32();
				System.out.println("Enroll: " + ps.JAVA_BioAPI_Enroll(handle, purpose, null, bir, null, null, null));
				JAVA_BioAPI_BIR data = new JAVA_BioAPI_BIR();
				System.out.println("GetBIRFromHandle: " + ps.JAVA_BioAPI_GetBIRFromHandle(handle, bir, data));
				// Written as the helper's bytes, so the verify and identify branches can read the
				// file back with convertByteToBIR.
				Files.write(Paths.get(args[1]), PalmSecureHelper.convertBIRToByte(data));
				System.out.println("written: " + args[1]);
			}
			else if (args[0].equals("verify")) {
				JAVA_BioAPI_INPUT_BIR stored = new JAVA_BioAPI_INPUT_BIR();
				stored.Form = 3;
				stored.BIR = PalmSecureHelper.convertByteToBIR(Files.readAllBytes(Paths.get(args[1])));
				JAVA_uint32 result = new JAVA_uint32();
				JAVA_sint32 score = new JAVA_sint32();
				System.out.println("Verify: " + ps.JAVA_BioAPI_Verify(handle, null, any, null, stored, null,
						result, score, null, null, null, null));
				// A result of 1 is printed as a match; any other value as no match, with the score
				// either way.
				System.out.println(result.value == 1 ? "match, score " + score.value : "no match, score " + score.value);
			}
			else if (args[0].equals("identify")) {
				JAVA_BioAPI_IDENTIFY_POPULATION population = new JAVA_BioAPI_IDENTIFY_POPULATION();
				population.Type = 2;
				population.BIRArray = new JAVA_BioAPI_BIR_ARRAY_POPULATION();
				// One member for each file after the command word: for "identify a.bir b.bir" this
				// is 2.
				population.BIRArray.NumberOfMembers = args.length - 1;
				population.BIRArray.Members = new JAVA_BioAPI_BIR[args.length - 1];
				for (int i = 1; i < args.length; i++) {
					population.BIRArray.Members[i - 1] = PalmSecureHelper.convertByteToBIR(Files.readAllBytes(Paths.get(args[i])));
				}
				JAVA_uint32 max = new JAVA_uint32();
				// The maximum equals the population size, which is also the length of the
				// candidates array, so Identify is never asked for more candidates than the array
				// holds.
				max.value = args.length - 1;
				JAVA_uint32 count = new JAVA_uint32();
				JAVA_BioAPI_CANDIDATE[] candidates = new JAVA_BioAPI_CANDIDATE[args.length - 1];
				System.out.println("Identify: " + ps.JAVA_BioAPI_Identify(handle, null, any, null, population, null,
						max, count, candidates, null, null));
				System.out.println(count.value + " match(es)");
				for (int i = 0; i < count.value; i++) {
					// BIRInArray indexes Members, which starts at args[1], so candidate index 0
					// names args[1].
					System.out.println("  " + args[1 + (int) candidates[i].BIRInArray] + ", score " + candidates[i].FARAchieved);
				}
			}
			// Also reached when the first argument matches no branch.
			JAVA_PvAPI_ErrorInfo error = new JAVA_PvAPI_ErrorInfo();
			ps.JAVA_PvAPI_GetErrorInfo(error);
			System.out.println("last error: " + error.ErrorCode);
		}
		catch (PalmSecureException e) {
			// Only this exception is caught; any other, such as ArrayIndexOutOfBoundsException
			// when no argument is given, still passes through finally.
			System.out.println("PalmSecureException " + e.ErrNumber);
		}
		finally {
			ps.JAVA_BioAPI_ModuleDetach(handle);
			ps.JAVA_BioAPI_ModuleUnload(module, null, null);
		}
	}
}
