/*
 * Exposes native biometric libraries through public methods for module setup, capture, enrollment,
 * matching, sensor information, error records and logging. Each public method rejects null or
 * out-of-range arguments with a PalmSecureException whose ErrNumber is 200. It then converts Java
 * objects to byte arrays or holder objects, calls its native method and copies results into the
 * caller's objects. Most native calls run under a static try-lock, checkThreadStatus, that all
 * instances share. A busy lock gives ErrNumber 500, and other unexpected exceptions become
 * ErrNumber 400. Every native call also receives the instance's slot number, taken at construction
 * from a table of 512.
 */
package com.belnonex.frontech.palmsecure;

import android.content.Context;
import android.os.Environment;

import com.belnonex.frontech.palmsecure.usb.PalmSecureDriver;
import com.belnonex.frontech.palmsecure.util.PalmSecureException;
import com.belnonex.frontech.palmsecure.util.PalmSecureHelper;

import java.io.File;
import java.io.IOException;

public class PalmSecureIf {

	static{
	      // Runs once, when the class is initialized, so the libraries are in the process before
	      // any native method below is first called; if one cannot be loaded, class initialization
	      // fails with UnsatisfiedLinkError and no instance can be built. Loading follows the
	      // order listed, with the shared C++ runtime second.
	      System.loadLibrary("f3bc4usb");
	      System.loadLibrary("c++_shared");
	      System.loadLibrary("f3bc4com");
	      System.loadLibrary("f3bc4cap");
	      System.loadLibrary("f3bc4mat");
	      System.loadLibrary("f3bc4bsp");
	      System.loadLibrary("f3bc4bio");
	      // The native methods declared below are resolved against the libraries loaded here the
	      // first time each is called.
	      System.loadLibrary("f3bc4jni");
	}

    /**
     * Each native entry point takes this instance's NativeAreaHandle first and returns a long
     * code; further results come back through holder objects (LOCAL_LONG, LOCAL_INT) or arrays
     * that the Java wrappers allocate, so the wrappers choose every buffer size.
     */
    native long BioAPI_ModuleLoad(int NativeAreaHandle, byte[] ModuleGuid) throws PalmSecureException;
    native long BioAPI_ModuleUnload(int NativeAreaHandle, byte[] ModuleGuid) throws PalmSecureException;
    /**
     * NewModuleHandle is an out-holder whose value JAVA_BioAPI_ModuleAttach copies to the caller's
     * JAVA_uint32.
     */
    native long BioAPI_ModuleAttach(int NativeAreaHandle, byte[] ModuleGuid, LOCAL_LONG NewModuleHandle) throws PalmSecureException;
    native long BioAPI_ModuleDetach(int NativeAreaHandle, long ModuleHandle) throws PalmSecureException;
    native long BioAPI_FreeBIRHandle(int NativeAreaHandle, long ModuleHandle, int BIRHandle) throws PalmSecureException;
    /**
     * BioData is a buffer the wrapper allocates with TEMPLATE_SIZE_MAX bytes and parses only on a
     * zero return code.
     */
    native long BioAPI_GetBIRFromHandle(int NativeAreaHandle, long ModuleHandle, int BIRHandle, byte[] BioData) throws PalmSecureException;
    /**
     * Receives the two wrapper objects kept in localStreamingCB and localStateCB, not the caller's
     * callback interfaces.
     */
    native long BioAPI_SetGUICallbacks(int NativeAreaHandle, long ModuleHandle, LOCAL_GUI_STREAMING_CB GuiStreamingCallback, LOCAL_GUI_STATE_CB GuiStateCallback) throws PalmSecureException;
    native long BioAPI_Capture(int NativeAreaHandle, long ModuleHandle,  short Purpose, LOCAL_INT CapturedBIR) throws PalmSecureException;
    /**
     * Each BIR array is non-null only when its matching Form is 3; Result and FARAchieved are
     * out-holders copied back by the wrapper.
     */
    native long BioAPI_VerifyMatch(int NativeAreaHandle, long ModuleHandle, int MaxFRRRequested, short ProcessedBIR_Form, byte[] ProcessedBIR_BIR, short StoredTemplate_Form, byte[] StoredTemplate_BIR, LOCAL_LONG Result, LOCAL_INT FARAchieved) throws PalmSecureException;
    /**
     * The three Candidate arrays are parallel and sized MAX_NUMBER_OF_RESULTS by the wrapper;
     * NumberOfResults tells how many leading entries are copied back.
     */
    native long BioAPI_IdentifyMatch(int NativeAreaHandle, long ModuleHandle, int MaxFRRRequested, short ProcessedBIR_Form, byte[] ProcessedBIR_BIR, short Population_Type, int Population_BIRArray_NumberOfMembers, byte[][] Population_BIRArray_Members, long MaxNumberOfResults, LOCAL_LONG NumberOfResults, short[] Candidate_Type, long[] Candidate_BIRInArray, int[] Candidate_FARAchieved) throws PalmSecureException;
    native long BioAPI_Enroll(int NativeAreaHandle, long ModuleHandle,  short Purpose, LOCAL_INT NewTemplate) throws PalmSecureException;
    native long BioAPI_Verify(int NativeAreaHandle, long ModuleHandle, int MaxFRRRequested, short StoredTemplate_Form, byte[] StoredTemplate_BIR, LOCAL_LONG Result, LOCAL_INT FARAchieved) throws PalmSecureException;
    native long BioAPI_Identify(int NativeAreaHandle, long ModuleHandle, int MaxFRRRequested, short Population_Type, int Population_BIRArray_NumberOfMembers, byte[][] Population_BIRArray_Members, long MaxNumberOfResults, LOCAL_LONG NumberOfResults, short[] Candidate_Type, long[] Candidate_BIRInArray, int[] Candidate_FARAchieved) throws PalmSecureException;

    /**
     * Pin arrives as the Shift_JIS bytes of the caller's key string.
     */
    native long PvAPI_ApAuthenticate(int NativeAreaHandle, byte[] Pin) throws PalmSecureException;
    /**
     * Three overloads, picked by the Java wrapper from the type of the caller's first parameter: a
     * number, a zero-terminated byte string, or a mode plus a zero-terminated key.
     */
    native long PvAPI_SetProfile(int NativeAreaHandle, long ModuleHandle, long Flag, long Param1) throws PalmSecureException;
    native long PvAPI_SetProfile(int NativeAreaHandle, long ModuleHandle, long Flag, byte[] Param1) throws PalmSecureException;
    native long PvAPI_SetProfile(int NativeAreaHandle, long ModuleHandle, long Flag, long Param1, byte[] Param2) throws PalmSecureException;
    /**
     * Out-holders for one error record; APIInfo and ErrorInfo3 are four-element arrays allocated
     * by the wrapper, and PvAPI_Cancel fills the same set of fields.
     */
    native long PvAPI_GetErrorInfo(int NativeAreaHandle, LOCAL_LONG ErrorLevel, LOCAL_LONG ErrorCode, LOCAL_LONG ErrorDetail, LOCAL_LONG ErrorModule, LOCAL_LONG ErrorOptional1, LOCAL_LONG ErrorOptional2, long[] APIInfo, LOCAL_LONG ErrorInfo1, LOCAL_LONG ErrorInfo2, long[] ErrorInfo3) throws PalmSecureException;
    native long PvAPI_Sense(int NativeAreaHandle, long ModuleHandle, long uiTimeout, long uiInterval, long uiCheckRetryInterval, long uiCheckRetryCount) throws PalmSecureException;
    native long PvAPI_Cancel(int NativeAreaHandle, long ModuleHandle, LOCAL_LONG ErrorLevel, LOCAL_LONG ErrorCode, LOCAL_LONG ErrorDetail, LOCAL_LONG ErrorModule, LOCAL_LONG ErrorOptional1, LOCAL_LONG ErrorOptional2, long[] APIInfo, LOCAL_LONG ErrorInfo1, LOCAL_LONG ErrorInfo2, long[] ErrorInfo3) throws PalmSecureException;

    /**
     * Two forms of the pre-set call: _1 takes a serial number and unit-number bytes, _2 a single
     * numeric value; JAVA_PvAPI_PreSetProfile picks one by flag.
     */
    native long PvAPI_PreSetProfile_1(int NativeAreaHandle, long uiFlag, long lpvParamData1, byte[] lpvParamData2) throws PalmSecureException;
    native long PvAPI_PreSetProfile_2(int NativeAreaHandle, long uiFlag, long lpvParamData) throws PalmSecureException;

    native long PvAPI_PresetIdentifyPopulation(int NativeAreaHandle, long ModuleHandle, short PopulationType, int Population_BIRArray_NumberOfMembers, byte[][] Population_BIRArray_Members) throws PalmSecureException;
    /**
     * Each array holds one row per sensor; the wrapper sizes them for eight rows and reads back
     * lpuiSensorNum rows.
     */
    native long PvAPI_GetConnectSensorInfoEx(int NativeAreaHandle, LOCAL_LONG lpuiSensorNum, long[] lptSensorInfo_uiSerialNo, byte[][] lptSensorInfo_szUnitNo, long[] lptSensorInfo_uiSensor, long[] lptSensorInfo_uiFwVersion, long[] lptSensorInfo_uiFwLevel, byte[][] lptSensorInfo_szReserve) throws PalmSecureException;
    /**
     * The driver version, unit number and reserve byte buffers are supplied by
     * JAVA_PvAPI_GetLibraryInfo at 16, 16 and 496 bytes.
     */
    native long PvAPI_GetLibraryInfo(int NativeAreaHandle, LOCAL_LONG lptLBInfo_uiLibVersion, LOCAL_LONG lptLBInfo_uiLibLevel, LOCAL_LONG lptLBInfo_uiLibSubCounter, byte[] lptLBInfo_szDrvVersion, LOCAL_LONG lptLBInfo_uiFwVersion, LOCAL_LONG lptLBInfo_uiFwLevel, LOCAL_LONG lptLBInfo_uiSensorKind, LOCAL_LONG lptLBInfo_uiSensorExtKind, LOCAL_LONG lptLBInfo_uiSerialNo, byte[] lptLBInfo_szUnitNo, LOCAL_LONG lptLBInfo_uiLoopMode, LOCAL_LONG lptLBInfo_uiCompressMode, LOCAL_LONG lptLBInfo_uiDriverKind, LOCAL_LONG lptLBInfo_uiEdition, byte[] lptLBInfo_szReserve) throws PalmSecureException;
    native long PvAPI_GetTemplateInfoEx(int NativeAreaHandle, long ModuleHandle, short StoredTemplate_Form, byte[] StoredTemplate_BIR, LOCAL_LONG TemplateInfo_uiVersion, LOCAL_LONG TemplateInfo_uiSensor, LOCAL_LONG TemplateInfo_uiGuideMode, LOCAL_LONG TemplateInfo_uiCompressMode, LOCAL_LONG TemplateInfo_uiExtractKind, LOCAL_LONG TemplateInfo_uiIndexKind, LOCAL_LONG TemplateInfo_uiSensorExtKind, LOCAL_LONG TemplateInfo_uiM2ExtInfo, LOCAL_LONG TemplateInfo_uiDataExtInfo, LOCAL_LONG TemplateInfo_uiGExtendedMode, LOCAL_LONG TemplateInfo_uiRExtInfo, long[] TemplateInfo_auiReserve, long[] TemplateInfo_auiMultiDataMode, byte[] TemplateInfo_szReserve) throws PalmSecureException;
    /**
     * Receives a directory path as Shift_JIS bytes; the constructor passes the app's files
     * directory.
     */
    native long PvAPI_F3BC4AndInit(int NativeAreaHandle, byte[] szFilePath) throws PalmSecureException;
    /**
     * During construction the order is SetLogPath, SetPvAPITrace and SetLogCallback from
     * JAVA_SetLogInfo, then PvAPI_F3BC4AndInit and SetPvAPITrace again from
     * JAVA_PvAPI_F3BC4AndInit, each path given as Shift_JIS bytes.
     */
    native long SetLogPath(int NativeAreaHandle, byte[] szFilePath) throws PalmSecureException;
    native long SetPvAPITrace(int NativeAreaHandle, byte[] spath)throws PalmSecureException;
    native long SetLogCallback(int NativeAreaHandle)throws PalmSecureException;

	/**
	 * THREAD_RUNNING and THREAD_STOPPING are the two states of statusThread, while THREAD_GET and
	 * THREAD_RELEASE are the orders given to checkThreadStatus; the pairs share the values 1 and 0
	 * but are compared in different places, so keep them apart when changing either.
	 */
	private static final int THREAD_RUNNING = 1;
	private static final int THREAD_STOPPING  = 0;
	private static final int THREAD_GET = 1;
	private static final int THREAD_RELEASE = 0;
	/**
	 * Shared by every instance and read or written only inside the class-locked checkThreadStatus;
	 * it starts as STOPPING, so the first guarded call in the process succeeds.
	 */
	private static int statusThread = THREAD_STOPPING;
	/**
	 * Wrappers handed to the native side by JAVA_BioAPI_SetGUICallbacks; kept in fields so the
	 * next call can detach the caller's callbacks from them before registering new wrappers.
	 */
	private LOCAL_GUI_STREAMING_CB localStreamingCB;
	private LOCAL_GUI_STATE_CB localStateCB;
	private static final int THREAD_NUM_MAX = 512;										//最大スレッド数を512と定義
	private static boolean[] NativeAreaHandleAry = new boolean[THREAD_NUM_MAX];			//ネイティブ領域ハンドルの使用管理(T:使用中)
	/**
	 * Slot number from getAndFreeNativeAreaHandle, in 1..512, or 0 when every slot was taken;
	 * passed as the first argument of every native call this instance makes.
	 */
	private int NativeAreaHandle  = 0;
	/**
	 * Orders for getAndFreeNativeAreaHandle; any other value makes it do nothing and return 0.
	 */
	private static final int NATIVE_AREA_HANDLE_GET = 1;
	private static final int NATIVE_AREA_HANDLE_FREE = 2;
	/**
	 * Size of the buffer JAVA_BioAPI_GetBIRFromHandle gives the native side: 80 * 1024 = 81920
	 * bytes, allocated fresh on each call.
	 */
	private static final int TEMPLATE_SIZE_MAX = 80 * 1024;
	/**
	 * Length of the three local candidate arrays in IdentifyMatch and Identify; NumberOfResults
	 * entries are copied from their start.
	 */
	private static final int MAX_NUMBER_OF_RESULTS = 30;

	// == USB 制御関連 ==
	private PalmSecureDriver usblib;

    /**
     * Inclusive bounds for isUint32, isSint32, isUint8 and isSint8. Wrapper values live in wider
     * Java types (long, short), so these bounds reject values a native 32-bit or 8-bit field
     * cannot hold, such as -1 or 4294967296 for an unsigned 32-bit handle.
     */
    private static final long JAVA_UINT32_MIN = 0L;
    private static final long JAVA_UINT32_MAX = 4294967295L;
    private static final long JAVA_SINT32_MIN = -2147483648L;
    private static final long JAVA_SINT32_MAX = 2147483647L;
    private static final short JAVA_UINT8_MIN = 0;
    private static final short JAVA_UINT8_MAX = 255;
    private static final short JAVA_SINT8_MIN = -128;
    private static final short JAVA_SINT8_MAX = 127;

    private static final String TAG = "PalmSecureIf";

    /* Constructor */
    public PalmSecureIf(Context cx) throws PalmSecureException {
		// The slot is taken first, so every later call in the constructor, including both native
		// setup calls, already has this instance's NativeAreaHandle; when all 512 slots are in use
		// the handle is 0 and construction still continues.
		this.NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);			//ネイティブ領域ハンドル取得
    	// A null Context is reported as ErrNumber 200, the number this class uses for every
    	// rejected argument.
    	if (cx == null)
    	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
    	}
	   // USBドライバクラスを生成
        this.usblib = new PalmSecureDriver(cx);
        
        // Sets the log path, trace path and log callback before the native init below; this call
        // and the next each take and release the static try-lock, so constructing an instance
        // while another thread holds it throws ErrNumber 500.
        JAVA_SetLogInfo(cx);
        
        // The files directory serves as the init path and, inside JAVA_PvAPI_F3BC4AndInit, as the
        // trace path again, the same directory JAVA_SetLogInfo already gave SetPvAPITrace.
        JAVA_PvAPI_F3BC4AndInit(cx.getFilesDir().getPath());
    }

    @Override
	public void finalize() {
		// Returns this instance's slot to the shared table when the garbage collector finalizes
		// it; a handle of 0 falls outside 1..512 and is ignored.
		getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, this.NativeAreaHandle);			//ネイティブ領域ハンドル解放
	}

	/**
	 * Synchronized on the class, so allocation and release from any thread see one consistent
	 * table. GET scans slots 1..512 and claims the lowest free one; with slots 1 and 2 in use and
	 * slot 1 then freed, the next GET returns 1 again. Slot n lives at array index n-1. FREE
	 * clears an in-range slot and returns 0, as does GET when no slot is free.
	 */
	private synchronized static int getAndFreeNativeAreaHandle(int kind, int FreeHndl) {
    	int i;
    	int GetHndl = 0;
		if (kind == NATIVE_AREA_HANDLE_FREE)
		{
			// Out-of-range numbers, including 0 from a failed GET, are ignored without any error.
			if ((FreeHndl >= 1) && (FreeHndl <= THREAD_NUM_MAX))
			{
				NativeAreaHandleAry[FreeHndl-1] = false;
				GetHndl = 0;
			}
			else
			{
				GetHndl = 0;
			}
		}
		else if (kind == NATIVE_AREA_HANDLE_GET)
		{
			for( i = 1; i <= THREAD_NUM_MAX; i++ )
			{
				if (NativeAreaHandleAry[i-1] == false)												// Free の IDを探す
				{
					NativeAreaHandleAry[i-1] = true;
					GetHndl = i;
					break;
				}
			}
		}
		return GetHndl;
	}

	/**
	 * Non-blocking try-lock for the whole process. THREAD_GET succeeds only while statusThread is
	 * STOPPING, flips it to RUNNING and returns true; if another call holds it, it returns false
	 * at once and the caller throws ErrNumber 500 instead of waiting. Any other order clears the
	 * state and returns true without checking who set it, which is why callers release only after
	 * their own GET returned true.
	 */
	private synchronized static boolean checkThreadStatus(int order) throws PalmSecureException {
		boolean ret = false;

		if (order == THREAD_GET)
		{
			if (statusThread == THREAD_STOPPING)
			{
				ret = true;
				statusThread = THREAD_RUNNING;
			}
			else
			{
				ret = false;
			}
		}
		else
		{
			statusThread = THREAD_STOPPING;
			ret = true;
		}

		return ret;
	}


/* BioAPI interface */

	public long  JAVA_BioAPI_ModuleLoad(byte[] ModuleGuid, JAVA_uint32 Reserved, JAVA_BioAPI_ModuleEventHandler_IF AppNotifyCallback, Object AppNotifyCallbackCtx) throws  PalmSecureException{
		// Loads the module named by the GUID and, only on a zero return code, initializes the USB
		// driver. The GUID check comes before the lock, so a rejected argument never holds it.
		long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleGuid == null)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

               /* Check if the occurrence of the multiple threads */
          threadCheck = checkThreadStatus(THREAD_GET);

          // A busy lock means another guarded call is running somewhere in the process, in this
          // instance or any other.
          if (!threadCheck)
          {
          	PalmSecureException e = new PalmSecureException();
          	e.ErrNumber = 500;
          	throw e;
          }


		try {
			jni_ret = BioAPI_ModuleLoad(NativeAreaHandle, ModuleGuid);

			/* If succeeded in the loading module, PalmSecureDriver is initialized. */
			if( jni_ret  == 0L )
				{
				// Driver setup happens while the lock is held, so no other guarded call can start
				// between a successful load and driver initialization; an exception from
				// initialize() reaches the caller as ErrNumber 400 even though the native load
				// already succeeded.
				usblib.initialize();
				}

		} catch (PalmSecureException e) {
			// A PalmSecureException passes through unchanged so its ErrNumber survives; every
			// other exception type is wrapped below with ErrNumber 400 and the caught exception
			// kept in ErrCause. Every public method here uses this same pair of catches.
			throw  e;
		} catch (Exception ex){
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 400;
			e.ErrCause = ex;
			throw e;
		} finally {

		   // Here threadCheck is always true because a failed GET throws before the try; the flag
		   // matters in methods that take the lock inside their try.
		   if (threadCheck)
		   	{
	        /* Release Lock */
	        checkThreadStatus(THREAD_RELEASE);
		   	}

	    }//end - finally

		return  jni_ret;
	}//End ModuleLoad


	/**
	 * Counterpart of JAVA_BioAPI_ModuleLoad: unloads the module and, only on a zero return code,
	 * releases the USB driver through cleanup().
	 */
	public long JAVA_BioAPI_ModuleUnload(byte[] ModuleGuid, JAVA_BioAPI_ModuleEventHandler_IF AppNotifyCallback, Object AppNotifyCallbackCtx ) throws  PalmSecureException{
		long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleGuid == null)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

		/* Check if the occurrence of the multiple threads */
		 threadCheck = checkThreadStatus(THREAD_GET);
		 if( !threadCheck )
		 	{
		 	PalmSecureException e = new PalmSecureException();
		 	e.ErrNumber = 500;
		 	throw e;
		 	}



		   	try {
		   		jni_ret = BioAPI_ModuleUnload(NativeAreaHandle, ModuleGuid);

			   /* If succeeded in the unloading, PalmSecureDriver is released. */
				if(jni_ret == 0L)
				{
					// Cleanup runs while the lock is held; if it throws, the caller sees ErrNumber
					// 400 although the module is already unloaded.
					usblib.cleanup();
				}
			} catch (PalmSecureException e) {
		   		throw e;
		   	} catch (Exception ex) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally	{
		   		if(threadCheck)	{
		   		/* Release Lock */
		     	checkThreadStatus(THREAD_RELEASE);
		   		}
		   	}

		   return jni_ret;
	}

	/**
	 * Attaches the module and returns its new handle through NewModuleHandle; both ModuleGuid and
	 * NewModuleHandle must be non-null or ErrNumber 200 is thrown before the lock is taken.
	 */
	public long  JAVA_BioAPI_ModuleAttach(byte[] ModuleGuid, JAVA_BioAPI_VERSION Version, JAVA_BioAPI_MEMORY_FUNCS MemoryFuncs, JAVA_uint32 DeviceID, JAVA_uint32 Reserved1, JAVA_uint32 Reserved2, JAVA_uint32 Reserved3, JAVA_BioAPI_FUNC_NAME_ADDR FunctionTable, JAVA_uint32 NumFunctionTable, Object Reserved4, JAVA_uint32 NewModuleHandle) throws  PalmSecureException{

		long jni_ret = 10L;
		boolean threadCheck = false;

		if( ModuleGuid == null)
			{
				PalmSecureException e = new PalmSecureException();
				e.ErrNumber = 200;
				throw e;
			}

		if( NewModuleHandle == null)
			{
				PalmSecureException e = new PalmSecureException();
				e.ErrNumber = 200;
				throw e;
			}


		       /* Check if the occurrence of the multiple threads */
		  threadCheck = checkThreadStatus(THREAD_GET);

		  if (!threadCheck)
		  	{
		  	PalmSecureException e = new PalmSecureException();
		  	e.ErrNumber = 500;
		  	throw e;
		  	}


		   try {
			   LOCAL_LONG localMHandle = new LOCAL_LONG();
			   jni_ret = BioAPI_ModuleAttach(NativeAreaHandle, ModuleGuid, localMHandle);
			   // The handle is copied even when the return code is nonzero, so callers must check
			   // the return code before using NewModuleHandle.value.
			   NewModuleHandle.value = localMHandle.value;
		   } catch (PalmSecureException e) {
			   throw  e;
		   } catch (Exception ex) {
			   PalmSecureException e = new PalmSecureException();
			   e.ErrNumber = 400;
			   e.ErrCause = ex;
		       throw e;
		   } finally {
		       if (threadCheck)
		       	{
		      	   /* Release Lock */
		      	   checkThreadStatus(THREAD_RELEASE);
		       	}
		   }//end - finally

		 return  jni_ret;
	}//end ModuleAttach

    /**
     * Detaches a module handle after checking that the handle fits an unsigned 32-bit value.
     */
    public long JAVA_BioAPI_ModuleDetach(JAVA_uint32 ModuleHandle) throws  PalmSecureException {
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if ( ModuleHandle == null )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        // isUint32 accepts 0 through 4294967295; a negative long such as -1 is rejected with
        // ErrNumber 200 before the lock is touched.
        if ( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        /* Check if the occurrence of the multiple threads */
		 threadCheck = checkThreadStatus(THREAD_GET);
		 if( !threadCheck )
		 	{
		 	PalmSecureException e = new PalmSecureException();
		 	e.ErrNumber = 500;
		 	throw e;
		 	}

		try {
			jni_ret = BioAPI_ModuleDetach(NativeAreaHandle,  ModuleHandle.value);
		} catch ( PalmSecureException e ) {
			throw e;
		} catch ( Exception ex ) {
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 400;
			e.ErrCause = ex;
			throw e;
		} finally {
			if ( threadCheck ) {
				/* Release Lock */
				checkThreadStatus( THREAD_RELEASE );
			} //End ReleaseLock
		} //End finally part
		return jni_ret;
	}

    /**
     * Frees a BIR handle in the native module; the module handle must fit unsigned 32 bits and the
     * BIR handle signed 32 bits.
     */
    public long  JAVA_BioAPI_FreeBIRHandle(JAVA_uint32 ModuleHandle, JAVA_sint32 BIRHandle) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( BIRHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        // isSint32 accepts -2147483648 through 2147483647; a long holding 2147483648 fails.
        if( !isSint32(BIRHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}


        /* Check if the occurrence of the multiple threads */
          threadCheck = checkThreadStatus(THREAD_GET);

          if (!threadCheck)
          	{
          	PalmSecureException e = new PalmSecureException();
          	e.ErrNumber = 500;
          	throw e;
          	}


		   try {
			   jni_ret = BioAPI_FreeBIRHandle(NativeAreaHandle, ModuleHandle.value,BIRHandle.value) ;
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception ex ) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

	/**
	 * Fetches the record behind a BIR handle into the caller's JAVA_BioAPI_BIR, which must already
	 * exist because only its fields are overwritten.
	 */
	public long  JAVA_BioAPI_GetBIRFromHandle(JAVA_uint32 ModuleHandle, JAVA_sint32 BIRHandle, JAVA_BioAPI_BIR BIR) throws  PalmSecureException {
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

	    if (BIRHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( !isSint32(BIRHandle.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( BIR == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}


        /* Check if the occurrence of the multiple threads */
          threadCheck = checkThreadStatus(THREAD_GET);

          if (!threadCheck)
          	{
          	PalmSecureException e = new PalmSecureException();
          	e.ErrNumber = 500;
          	throw e;
          	}


		   try {
			   // A fresh 81920-byte buffer on each call, zero-filled by Java, for the native side
			   // to write the record into.
			   byte[] birData = new byte[TEMPLATE_SIZE_MAX];
			   jni_ret = BioAPI_GetBIRFromHandle(NativeAreaHandle, ModuleHandle.value, BIRHandle.value, birData) ;
			   // The caller's BIR changes only on success and otherwise keeps what it held; a
			   // parse failure surfaces as ErrNumber 200 from convertByteToBioAPI_BIR and passes
			   // through the first catch unchanged.
			   if (jni_ret == 0L)
			   		{
				    convertByteToBioAPI_BIR(birData, BIR);
			   		}
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception ex ) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part


		   return jni_ret;
    }

    /**
     * Registers GUI callbacks for a module; only the state callback is required, while the
     * streaming callback and both contexts may be null.
     */
    public long  JAVA_BioAPI_SetGUICallbacks(JAVA_uint32 ModuleHandle, JAVA_BioAPI_GUI_STREAMING_CALLBACK_IF GuiStreamingCallback,
			Object GuiStreamingCallbackCtx, JAVA_BioAPI_GUI_STATE_CALLBACK_IF GuiStateCallback,
			Object GuiStateCallbackCtx) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( GuiStateCallback == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}


            /* Check if the occurrence of the multiple threads */
              threadCheck = checkThreadStatus(THREAD_GET);

              if (!threadCheck)
              	{
              	PalmSecureException e = new PalmSecureException();
              	e.ErrNumber = 500;
              	throw e;
              	}


		   try {
			   // Detaches the previous callbacks and contexts from the old wrappers before
			   // replacing them, so the old wrappers no longer point at them.
			   if (localStreamingCB != null)
			   		{
				   	localStreamingCB.setCallbackObject(null);
				   	localStreamingCB.setCallbackContext(null);
			   		}
			   if (localStateCB != null)
			   		{
				   	localStateCB.setCallbackObject(null);
					localStateCB.setCallbackContext(null);
			   		}
			   // New wrappers are registered empty, and the caller's callbacks and contexts are
			   // attached only after the native call returns 0; on a nonzero code the fields keep
			   // these new, empty wrappers, so neither old nor new callbacks are connected.
			   localStreamingCB = new LOCAL_GUI_STREAMING_CB();
			   localStateCB = new LOCAL_GUI_STATE_CB();
			   jni_ret = BioAPI_SetGUICallbacks(NativeAreaHandle, ModuleHandle.value,localStreamingCB,localStateCB) ;
			   if (jni_ret == 0L)
			   	{
				   localStreamingCB.setCallbackObject(GuiStreamingCallback);
				   localStreamingCB.setCallbackContext(GuiStreamingCallbackCtx);
				   localStateCB.setCallbackObject(GuiStateCallback);
				   localStateCB.setCallbackContext(GuiStateCallbackCtx);
			   	}
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception ex ) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part



		   return  jni_ret;
    }

    /**
     * Captures once and returns the new BIR handle through CapturedBIR; Purpose must be non-null
     * and fit 0..255.
     */
    public long  JAVA_BioAPI_Capture(JAVA_uint32 ModuleHandle, JAVA_uint8 Purpose, JAVA_sint32 CapturedBIR, JAVA_sint32 Timeout, JAVA_sint32 AuditData) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( Purpose == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        // isUint8 accepts 0 through 255 in the short field; 256 or -1 is rejected.
        if( !isUint8(Purpose.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( CapturedBIR == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}


              /* Check if the occurrence of the multiple threads */
                threadCheck = checkThreadStatus(THREAD_GET);

                if (!threadCheck)
                	{
                	PalmSecureException e = new PalmSecureException();
                	e.ErrNumber = 500;
                	throw e;
                	}


		   try {
			   LOCAL_INT localCBIR = new LOCAL_INT();
			   jni_ret = BioAPI_Capture(NativeAreaHandle, ModuleHandle.value, Purpose.value,localCBIR) ;
			   // Copied whatever the return code, as in ModuleAttach.
			   CapturedBIR.value = localCBIR.value;
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception ex ) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

    /**
     * Matches a processed BIR against a stored template, reporting the decision in Result and the
     * achieved FAR in FARAchieved. Arguments are checked, any Form 3 BIR is converted to bytes,
     * and only then is the lock taken around the native match.
     */
    public long  JAVA_BioAPI_VerifyMatch(JAVA_uint32 ModuleHandle, JAVA_sint32 MaxFARRequested, JAVA_sint32 MaxFRRRequested, JAVA_uint32 FARPrecedence, JAVA_BioAPI_INPUT_BIR ProcessedBIR, JAVA_BioAPI_INPUT_BIR StoredTemplate, JAVA_sint32 AdaptedBIR, JAVA_uint32 Result, JAVA_sint32 FARAchieved,JAVA_sint32 FRRAchieved, JAVA_BioAPI_DATA Payload) throws  PalmSecureException{

    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

	    if( MaxFRRRequested == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( !isSint32(MaxFRRRequested.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( ProcessedBIR == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint8(ProcessedBIR.Form) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( StoredTemplate == null)
	    	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
	    	}

        if( !isUint8(StoredTemplate.Form))
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( Result == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( FARAchieved == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

		  // These stay null for any Form other than 3, and the native side then receives null in
		  // that position.
		  byte[] lProcessedBIR = null;
	 	  byte[] lStoredBIR = null;

		   try {
			   // Form 3 is the only form whose BIR object is read; for it the BIR must be
			   // non-null, and PalmSecureHelper.convertBIRToByte serializes it.
			   if (ProcessedBIR.Form == 3)
			   	{
				   if( ProcessedBIR.BIR == null)
				   	{
				   	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 200;
			    	throw e;
				   	}
				   lProcessedBIR = PalmSecureHelper.convertBIRToByte(ProcessedBIR.BIR);
			   	}
			   if (StoredTemplate.Form == 3)
			   	{
				   if( StoredTemplate.BIR == null)
				   	{
				   	PalmSecureException ex = new PalmSecureException();
			    	ex.ErrNumber = 200;
			    	throw ex;
				   	}
				   lStoredBIR = PalmSecureHelper.convertBIRToByte(StoredTemplate.BIR);
			   	}

			   LOCAL_LONG localResult = new LOCAL_LONG();
			   LOCAL_INT localFAR = new LOCAL_INT();

			    // The lock is taken inside the try, after conversion, so serialization runs
			    // without holding it. If the lock is busy, threadCheck stays false and the finally
			    // does not clear a lock that belongs to the running call.
			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

			   jni_ret = BioAPI_VerifyMatch(NativeAreaHandle,ModuleHandle.value,MaxFRRRequested.value,ProcessedBIR.Form,lProcessedBIR,StoredTemplate.Form,lStoredBIR,localResult,localFAR);
			   // Result and FARAchieved receive the holders' values even on a nonzero code.
			   Result.value = localResult.value;
			   FARAchieved.value = localFAR.value;

		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

    /**
     * Identifies a processed BIR against a population and fills Candidates with up to
     * NumberOfResults matches.
     */
    public long  JAVA_BioAPI_IdentifyMatch(JAVA_uint32 ModuleHandle, JAVA_sint32 MaxFARRequested, JAVA_sint32 MaxFRRRequested, JAVA_uint32 FARPrecedence, JAVA_BioAPI_INPUT_BIR ProcessedBIR, JAVA_BioAPI_IDENTIFY_POPULATION Population, JAVA_uint32 Binning, JAVA_uint32 MaxNumberOfResults, JAVA_uint32 NumberOfResults, JAVA_BioAPI_CANDIDATE[] Candidates, JAVA_sint32 Timeout) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

	    if( MaxFRRRequested == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( !isSint32(MaxFRRRequested.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( ProcessedBIR == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint8(ProcessedBIR.Form) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( Population == null)
	    	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
	    	}

        if( !isUint8(Population.Type) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
            	}

        if( MaxNumberOfResults == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(MaxNumberOfResults.value) )
	    	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 200;
         	throw e;
	    	}

        if( NumberOfResults == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        // Candidates must have room for MaxNumberOfResults entries; MaxNumberOfResults 5 with a
        // 4-element array is rejected. The int length is widened to long for the comparison.
        if( (Candidates == null )||(Candidates.length<MaxNumberOfResults.value))
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}



		   try {

			   byte[] lProcessedBIR = null;
				if (ProcessedBIR.Form == 3)
					{
					if( ProcessedBIR.BIR == null)
						{
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
						}
					lProcessedBIR = PalmSecureHelper.convertBIRToByte(ProcessedBIR.BIR);
					}

					/*
					 * assemble population
					 */
					byte[][] lPopulation = null;
					int lPopulationCount = 0;
					// Only population type 2 carries an explicit BIR array; for any other type the
					// native side gets null with a count of 0.
					if (Population.Type == 2)
					{
						// NumberOfMembers must be at least 1 and no more than Members.length; with
						// five Members, a count of 3 uses the first three and a count of 6 is
						// rejected.
						if ((Population.BIRArray == null) ||
								(Population.BIRArray.Members == null) ||
								(Population.BIRArray.NumberOfMembers <= 0) ||
								(Population.BIRArray.NumberOfMembers > Population.BIRArray.Members.length))
						{
							PalmSecureException e = new PalmSecureException();
							e.ErrNumber = 200;
							throw e;
						}

						/*
						 * check population
						 */
						for (int i = 0; i < Population.BIRArray.NumberOfMembers; i++)
						{
							// Every member in use must be non-null and a JAVA_BioAPI_BIR; members
							// past NumberOfMembers are not inspected.
							if ((Population.BIRArray.Members[i] == null) ||
									!(Population.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR))
							{
								PalmSecureException e = new PalmSecureException();
								e.ErrNumber = 200;
								throw e;
							}
						}
						// The cast to int follows the bound check above, so the count is at most
						// Members.length.
						lPopulationCount = (int)Population.BIRArray.NumberOfMembers;
						lPopulation = new byte[lPopulationCount][];
						for (int i = 0; i < lPopulationCount; i++)
						{
							lPopulation[i] = PalmSecureHelper.convertBIRToByte(Population.BIRArray.Members[i]);
						}
					}


				LOCAL_LONG localResults = new LOCAL_LONG();
				// Parallel result arrays of 30 entries each, filled by the native side and read
				// back index by index.
				short[] localCandiType = new short[MAX_NUMBER_OF_RESULTS];
				long[] localCandiBIR = new long[MAX_NUMBER_OF_RESULTS];
				int[] localCandiFAR = new int[MAX_NUMBER_OF_RESULTS];


			    // Taken after the population is serialized, with the same release rule as in
			    // VerifyMatch.
			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

				jni_ret = BioAPI_IdentifyMatch(NativeAreaHandle,ModuleHandle.value,MaxFRRRequested.value,ProcessedBIR.Form,lProcessedBIR,Population.Type,lPopulationCount,lPopulation,MaxNumberOfResults.value,localResults,localCandiType,localCandiBIR,localCandiFAR);
				// Each reported result becomes a new JAVA_BioAPI_CANDIDATE at the same index, and
				// entries past the count keep what they held; with 2 results, Candidates[0] and
				// [1] are built from index 0 and 1 of the three local arrays.
				NumberOfResults.value = localResults.value;
				/* Convert local variable to java variable */
				for (int i = 0; i < localResults.value; i++)
				{
					Candidates[i] = new JAVA_BioAPI_CANDIDATE();
					Candidates[i].Type = localCandiType[i];
					Candidates[i].BIRInArray = localCandiBIR[i];
					Candidates[i].FARAchieved = localCandiFAR[i];
				}


		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

    /**
     * Enrolls a new template and returns its handle through NewTemplate; the argument rules match
     * Capture.
     */
    public long  JAVA_BioAPI_Enroll(JAVA_uint32 ModuleHandle, JAVA_uint8 Purpose, JAVA_BioAPI_INPUT_BIR StoredTemplate, JAVA_sint32 NewTemplate, JAVA_BioAPI_DATA Payload, JAVA_sint32 Timeout, JAVA_sint32 AuditData) throws PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( Purpose == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint8(Purpose.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( NewTemplate == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}


         /* Check if the occurrence of the multiple threads */
         threadCheck = checkThreadStatus(THREAD_GET);

         if (!threadCheck)
         	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 500;
         	throw e;
         	}


		   try {
			   LOCAL_INT localNTemplate = new LOCAL_INT();
			   jni_ret = BioAPI_Enroll(NativeAreaHandle,ModuleHandle.value,Purpose.value,localNTemplate);
			   // Copied whatever the return code.
			   NewTemplate.value = localNTemplate.value;
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception ex ) {
		   		PalmSecureException e = new PalmSecureException();
		   		e.ErrNumber = 400;
		   		e.ErrCause = ex;
		   		throw e;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

    /**
     * Verifies a live sample against a stored template; the flow matches VerifyMatch but has no
     * processed BIR, so only StoredTemplate is converted.
     */
    public long  JAVA_BioAPI_Verify(JAVA_uint32 ModuleHandle, JAVA_sint32 MaxFARRequested, JAVA_sint32 MaxFRRRequested, JAVA_uint32 FARPrecedence, JAVA_BioAPI_INPUT_BIR StoredTemplate, JAVA_sint32 AdaptedBIR, JAVA_uint32 Result, JAVA_sint32 FARAchieved, JAVA_sint32 FRRAchieved, JAVA_BioAPI_DATA Payload, JAVA_sint32 Timeout, JAVA_sint32 AuditData) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

	    if( MaxFRRRequested == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( !isSint32(MaxFRRRequested.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( StoredTemplate == null)
	    	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
	    	}

        if( !isUint8(StoredTemplate.Form) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( Result == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( FARAchieved == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        try {

		 	  byte[] lStoredBIR = null;
			   // Form 3 requires a non-null BIR, which is serialized; other forms send null.
			   if (StoredTemplate.Form == 3)
			   	{
				   if( StoredTemplate.BIR == null)
				   	{
				   	PalmSecureException ex = new PalmSecureException();
			    	ex.ErrNumber = 200;
			    	throw ex;
				   	}
				   lStoredBIR = PalmSecureHelper.convertBIRToByte(StoredTemplate.BIR);
			   	}

			   LOCAL_LONG localResult = new LOCAL_LONG();
			   LOCAL_INT localFAR = new LOCAL_INT();

			    // The lock is taken after serialization and released only if acquired here.
			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

			   jni_ret = BioAPI_Verify(NativeAreaHandle,ModuleHandle.value,MaxFRRRequested.value,StoredTemplate.Form,lStoredBIR,localResult,localFAR);
			   Result.value = localResult.value;
			   FARAchieved.value = localFAR.value;
		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

    /**
     * Identifies a live sample against a population; population assembly and candidate copying
     * match IdentifyMatch.
     */
    public long  JAVA_BioAPI_Identify(JAVA_uint32 ModuleHandle, JAVA_sint32 MaxFARRequested, JAVA_sint32 MaxFRRRequested, JAVA_uint32 FARPrecedence, JAVA_BioAPI_IDENTIFY_POPULATION Population, JAVA_uint32 Binning, JAVA_uint32 MaxNumberOfResults, JAVA_uint32 NumberOfResults, JAVA_BioAPI_CANDIDATE[] Candidates, JAVA_sint32 Timeout, JAVA_sint32 AuditData) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

	    if( MaxFRRRequested == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

	    if( !isSint32(MaxFRRRequested.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( Population == null)
	    	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
	    	}

        if( !isUint8(Population.Type) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
            	}

        if( MaxNumberOfResults == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(MaxNumberOfResults.value) )
	    	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 200;
         	throw e;
	    	}

        if( NumberOfResults == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        // Checked before any conversion or locking, so a short array fails fast with ErrNumber
        // 200.
        if( (Candidates == null )||(Candidates.length<MaxNumberOfResults.value))
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        try {
        		/*
				 * assemble population
				 */
				byte[][] lPopulation = null;
				int lPopulationCount = 0;
				// Type 2 builds one byte array per member after the same count and element checks
				// as IdentifyMatch; other types send null and 0.
				if (Population.Type == 2)
				{
					if ((Population.BIRArray == null) ||
							(Population.BIRArray.Members == null) ||
							(Population.BIRArray.NumberOfMembers <= 0) ||
							(Population.BIRArray.NumberOfMembers > Population.BIRArray.Members.length))
					{
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
					}

					/*
					 * check population
					 */
					for (int i = 0; i < Population.BIRArray.NumberOfMembers; i++)
					{
						if ((Population.BIRArray.Members[i] == null) ||
								!(Population.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR))
						{
							PalmSecureException e = new PalmSecureException();
							e.ErrNumber = 200;
							throw e;
						}
					}
					lPopulationCount = (int)Population.BIRArray.NumberOfMembers;
					lPopulation = new byte[lPopulationCount][];
					for (int i = 0; i < lPopulationCount; i++)
					{
						lPopulation[i] = PalmSecureHelper.convertBIRToByte(Population.BIRArray.Members[i]);
					}
				}


				LOCAL_LONG localResults = new LOCAL_LONG();
				short[] localCandiType = new short[MAX_NUMBER_OF_RESULTS];
				long[] localCandiBIR = new long[MAX_NUMBER_OF_RESULTS];
				int[] localCandiFAR = new int[MAX_NUMBER_OF_RESULTS];


			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

				jni_ret = BioAPI_Identify(NativeAreaHandle,ModuleHandle.value,MaxFRRRequested.value,Population.Type,lPopulationCount,lPopulation,MaxNumberOfResults.value,localResults,localCandiType,localCandiBIR,localCandiFAR);
				NumberOfResults.value = localResults.value;
				// Copies the first NumberOfResults candidates into new objects, leaving later
				// entries untouched.
				for (int i = 0; i < localResults.value; i++)
				{
					Candidates[i] = new JAVA_BioAPI_CANDIDATE();
					Candidates[i].Type = localCandiType[i];
					Candidates[i].BIRInArray = localCandiBIR[i];
					Candidates[i].FARAchieved = localCandiFAR[i];
				}


		    } catch ( PalmSecureException e ) {
		    	throw e;
		   	} catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part

		   return  jni_ret;
    }

/* PalmSecure interface */

    public long JAVA_PvAPI_ApAuthenticate(java.lang.String Key) throws  PalmSecureException{
    	// Sends the key string to the native authenticate call as Shift_JIS bytes.
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( Key ==  null)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}



        try
        {
			 byte[] localKey = null;
			 // Encoding happens before the lock is taken; an UnsupportedEncodingException would be
			 // wrapped as ErrNumber 400.
			 localKey = Key.getBytes("Shift_JIS");

			 threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}


			 jni_ret = PvAPI_ApAuthenticate(NativeAreaHandle, localKey);
        }
        catch ( PalmSecureException e ) {
        	throw e;
        }
        catch (Exception e)
        {
        	PalmSecureException ex = new PalmSecureException();
        	ex.ErrNumber = 400;
        	ex.ErrCause = e;
        	throw ex;
        }
        finally
        {
   		if ( threadCheck ) {
			/* Release Lock */
			checkThreadStatus( THREAD_RELEASE );
		} //End ReleaseLock
        }


       return  jni_ret;
    }

    /**
     * String overload: sends dwFlag and an optional string; a null dwParam1 is allowed and reaches
     * the native side as a null array, while ModuleHandle and dwFlag must fit unsigned 32 bits.
     */
    public long  JAVA_PvAPI_SetProfile(JAVA_uint32 ModuleHandle, JAVA_uint32 dwFlag, java.lang.String dwParam1, JAVA_uint32 dwParam2, JAVA_uint32 dwReserve) throws PalmSecureException  {
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( !isUint32(ModuleHandle.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( dwFlag == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(dwFlag.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}



		   try {
			   // null-terminated copy of the parameter string
			   byte[] localParam1 = null;
			   if ( dwParam1 != null ) {
			   // The buffer is one byte longer than the Shift_JIS bytes, and its last byte stays 0,
			   // e.g. "AB12" gives 5 bytes ending in 0.
			   byte[] sjis = dwParam1.getBytes("Shift_JIS");
			   int len = sjis.length;
			   localParam1 = new byte[len + 1];
			   System.arraycopy(sjis, 0, localParam1, 0, len);
			   }


        			// The lock is taken after encoding and released in finally only if acquired
        			// here.
        			threadCheck = checkThreadStatus(THREAD_GET);

        		    if (!threadCheck)
        		    	{
        		    	PalmSecureException e = new PalmSecureException();
        		    	e.ErrNumber = 500;
        		    	throw e;
        		    	}

			   jni_ret = PvAPI_SetProfile(NativeAreaHandle, ModuleHandle.value, dwFlag.value, localParam1) ;

		    } catch (PalmSecureException e) {
		    	throw e;
		   	} catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   	} finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		   	} //End finally part



		   return  jni_ret;
    }

    /**
     * Numeric overload: dwParam1 must be non-null and fit unsigned 32 bits, and its value goes to
     * the long form of PvAPI_SetProfile.
     */
    public long  JAVA_PvAPI_SetProfile(JAVA_uint32 ModuleHandle, JAVA_uint32 dwFlag, JAVA_uint32 dwParam1, JAVA_uint32 dwParam2, JAVA_uint32 dwReserve) throws  PalmSecureException {
        long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( dwFlag == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(dwFlag.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( dwParam1 == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(dwParam1.value))
        	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 200;
         	throw e;
        	}


        // Here the lock is taken before the try, so a busy lock throws ErrNumber 500 directly and
        // the finally never runs for that case.
        threadCheck = checkThreadStatus(THREAD_GET);

        if (!threadCheck)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 500;
        	throw e;
        	}

    	try
        {
            jni_ret = PvAPI_SetProfile(NativeAreaHandle, ModuleHandle.value, dwFlag.value,  dwParam1.value);
        }
		catch (PalmSecureException e) {
			throw e;
		} catch (Exception e) {
			PalmSecureException ex = new PalmSecureException();
			ex.ErrNumber = 400;
			ex.ErrCause = e;
			throw ex;
		} finally {
   		if ( threadCheck ) {
			/* Release Lock */
			checkThreadStatus( THREAD_RELEASE );
		} //End ReleaseLock
       }

        return jni_ret;
    }

    /**
     * Shared-capture overload: sends uiSharedMode and the shared key; the key is optional and,
     * when present, is encoded as Shift_JIS with one trailing zero byte, as in the String
     * overload.
     */
    public long  JAVA_PvAPI_SetProfile(JAVA_uint32 ModuleHandle, JAVA_uint32 dwFlag, JAVA_PvAPI_SharedCaptureDataInfo dwParam1, JAVA_uint32 dwParam2, JAVA_uint32 dwReserve) throws PalmSecureException {
        long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( dwFlag == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(dwFlag.value) )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if( dwParam1 == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}


    	try
        {
    		byte[] localParam1 = null;
			   if ( dwParam1.szCaptureSharedKey != null ) {
			   byte[] sjis = dwParam1.szCaptureSharedKey.getBytes("Shift_JIS");
			   int len = sjis.length;
			   localParam1 = new byte[len + 1];
			   System.arraycopy(sjis, 0, localParam1, 0, len);
			   }

			   threadCheck = checkThreadStatus(THREAD_GET);

	    		    if (!threadCheck)
	    		    	{
	    		    	PalmSecureException e = new PalmSecureException();
	    		    	e.ErrNumber = 500;
	    		    	throw e;
	    		    	}

            jni_ret = PvAPI_SetProfile(NativeAreaHandle, ModuleHandle.value, dwFlag.value,  dwParam1.uiSharedMode,localParam1);
        }
		catch (PalmSecureException e) {
			throw e;
		} catch (Exception e) {
			PalmSecureException ex = new PalmSecureException();
			ex.ErrNumber = 400;
			ex.ErrCause = e;
			throw ex;
		} finally {
   		if ( threadCheck ) {
			/* Release Lock */
			checkThreadStatus( THREAD_RELEASE );
		} //End ReleaseLock
       }

        return jni_ret;
    }


    /**
     * Reads the native error record into the caller's JAVA_PvAPI_ErrorInfo without taking the
     * lock, so it can run while another call holds it.
     */
    public void  JAVA_PvAPI_GetErrorInfo(JAVA_PvAPI_ErrorInfo ErrorInfo) throws  PalmSecureException  {

        if( ErrorInfo == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

		   try {
			   LOCAL_LONG errorLevel = new LOCAL_LONG();
			   LOCAL_LONG errorCode = new LOCAL_LONG();
			   LOCAL_LONG errorDetail = new LOCAL_LONG();
			   LOCAL_LONG errorModule = new LOCAL_LONG();
			   LOCAL_LONG errorOptional1 = new LOCAL_LONG();
			   LOCAL_LONG errorOptional2 = new LOCAL_LONG();
			   // APIInfo and ErrorInfo3 get four-element arrays allocated here, and the caller's
			   // object receives these same arrays, replacing any it held.
			   long[] apiInfo = new long[4];
			   LOCAL_LONG errorInfo1 = new LOCAL_LONG();
			   LOCAL_LONG errorInfo2 = new LOCAL_LONG();
			   long[] errorInfo3= new long[4];

			   // The method returns nothing; failure shows only as an exception, a
			   // PalmSecureException passing through and anything else wrapped as ErrNumber 400.
			   PvAPI_GetErrorInfo(NativeAreaHandle,errorLevel,errorCode,errorDetail,errorModule,errorOptional1,errorOptional2,apiInfo,errorInfo1,errorInfo2,errorInfo3);

			  /* Convert local variable to java variable */
			   ErrorInfo.ErrorLevel = errorLevel.value;
			   ErrorInfo.ErrorCode = errorCode.value;
			   ErrorInfo.ErrorDetail = errorDetail.value;
			   ErrorInfo.ErrorModule = errorModule.value;
			   ErrorInfo.ErrorOptional1 = errorOptional1.value;
			   ErrorInfo.ErrorOptional2 = errorOptional2.value;
			   ErrorInfo.APIInfo = apiInfo;
			   ErrorInfo.ErrorInfo1 = errorInfo1.value;
			   ErrorInfo.ErrorInfo2 = errorInfo2.value;
			   ErrorInfo.ErrorInfo3 = errorInfo3;

		   } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception e ) {
		   	   PalmSecureException ex = new PalmSecureException();
		   	   ex.ErrNumber = 400;
		   	   ex.ErrCause = e;
		   	   throw ex;
		   }

		   return ;
    }

    /**
     * Runs the native sense call with timeout, interval and retry parameters, each required and
     * range-checked as unsigned 32 bits before the lock is taken.
     */
    public long  JAVA_PvAPI_Sense(JAVA_uint32 ModuleHandle, JAVA_uint32 Timeout, JAVA_uint32 Interval, JAVA_uint32 CheckRetryInterval, JAVA_uint32 CheckRetryCount) throws PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( Timeout == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(Timeout.value))
        	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 200;
         	throw e;
        	}

        if( Interval == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(Interval.value))
        	{
         	PalmSecureException e = new PalmSecureException();
         	e.ErrNumber = 200;
         	throw e;
        	}

        if( CheckRetryInterval == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(CheckRetryInterval.value))
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( CheckRetryCount == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint32(CheckRetryCount.value))
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

            		// Taken outside the try, as in the numeric SetProfile overload.
            		threadCheck = checkThreadStatus(THREAD_GET);

            		    if (!threadCheck)
            		    	{
            		    	PalmSecureException e = new PalmSecureException();
            		    	e.ErrNumber = 500;
            		    	throw e;
            		    	}


		   try {
			   jni_ret = PvAPI_Sense(NativeAreaHandle,ModuleHandle.value,Timeout.value,Interval.value,CheckRetryInterval.value,CheckRetryCount.value);
		   } catch (PalmSecureException e) {
			   throw e;
		   } catch ( Exception e ) {
		   	PalmSecureException ex = new PalmSecureException();
		   	ex.ErrNumber = 400;
		   	ex.ErrCause = e;
		   	throw ex;
		 } finally {
 		   		if ( threadCheck ) {
 		   			/* Release Lock */
 		   			checkThreadStatus( THREAD_RELEASE );
 		   		} //End ReleaseLock
 		 		} //End finally part

		   return  jni_ret;
    }

    /**
     * Calls the native cancel and copies the error record it returns into ErrorInfo with the same
     * field mapping as JAVA_PvAPI_GetErrorInfo; unlike that method it also returns the native
     * code.
     */
    public long  JAVA_PvAPI_Cancel(JAVA_uint32 ModuleHandle, JAVA_PvAPI_ErrorInfo ErrorInfo) throws  PalmSecureException{
    	long jni_ret = 10L;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( ErrorInfo == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}


		   // No thread check here, so that a running operation can be cancelled.
		   try {
			  LOCAL_LONG errorLevel = new LOCAL_LONG();
			  LOCAL_LONG errorCode = new LOCAL_LONG();
			  LOCAL_LONG errorDetail = new LOCAL_LONG();
			  LOCAL_LONG errorModule = new LOCAL_LONG();
			  LOCAL_LONG errorOptional1 = new LOCAL_LONG();
			  LOCAL_LONG errorOptional2 = new LOCAL_LONG();
			  long[] apiInfo = new long[4];
			  LOCAL_LONG errorInfo1 = new LOCAL_LONG();
			  LOCAL_LONG errorInfo2 = new LOCAL_LONG();
			  long[] errorInfo3 = new long[4];

			  jni_ret = PvAPI_Cancel(NativeAreaHandle,ModuleHandle.value,errorLevel,errorCode,errorDetail,errorModule,errorOptional1,errorOptional2,apiInfo,errorInfo1,errorInfo2,errorInfo3);

			  /* Convert local variable to java variable */
			  ErrorInfo.ErrorLevel = errorLevel.value;
			  ErrorInfo.ErrorCode = errorCode.value;
			  ErrorInfo.ErrorDetail = errorDetail.value;
			  ErrorInfo.ErrorModule = errorModule.value;
			  ErrorInfo.ErrorOptional1 = errorOptional1.value;
			  ErrorInfo.ErrorOptional2 = errorOptional2.value;
			  ErrorInfo.APIInfo = apiInfo;
			  ErrorInfo.ErrorInfo1 = errorInfo1.value;
			  ErrorInfo.ErrorInfo2 = errorInfo2.value;
			  ErrorInfo.ErrorInfo3 = errorInfo3;

		   } catch ( PalmSecureException e ) {
		   	throw e;
		   } catch ( Exception e ) {
		   	PalmSecureException ex = new PalmSecureException();
		   	ex.ErrNumber = 400;
		   	ex.ErrCause = e;
		   	throw ex;
		 }


		   return jni_ret;
    }

    /**
     * Takes no module handle, only a flag and a parameter object whose required type depends on
     * the flag; either native pre-set call runs under the lock.
     */
    public long  JAVA_PvAPI_PreSetProfile(JAVA_uint32 uiFlag, Object lpvParamData, JAVA_uint32 uiParamDataSize, Object lpvReserve) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( uiFlag == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(uiFlag.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if ( lpvParamData == null )
	    {
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
	    }

		   try {
			   // Flag 1 needs a JAVA_PvAPI_SensorInfo with a non-null szUnitNo; its serial number
			   // and the Shift_JIS bytes of the unit number go to PvAPI_PreSetProfile_1.
			   if (uiFlag.value == 1L)
			   	{
				   /*Sensor Information*/
				   if (!(lpvParamData instanceof JAVA_PvAPI_SensorInfo))
				   	{
					   PalmSecureException e = new PalmSecureException();
			    	   e.ErrNumber = 200;
			    	   throw e;
				   	}
				   if ((((JAVA_PvAPI_SensorInfo)lpvParamData).szUnitNo == null)){
			    	   PalmSecureException e = new PalmSecureException();
			    	   e.ErrNumber = 200;
			    	   throw e;
				   	}
				   LOCAL_LONG localSerialNo = new LOCAL_LONG();
				   byte[] localUnitNo = null;
				   localSerialNo.value = ((JAVA_PvAPI_SensorInfo)lpvParamData).uiSerialNo;
				   localUnitNo = ((JAVA_PvAPI_SensorInfo)lpvParamData).szUnitNo.getBytes("Shift_JIS");

				   threadCheck = checkThreadStatus(THREAD_GET);
				    if (!threadCheck)
				    	{
				    	PalmSecureException e = new PalmSecureException();
				    	e.ErrNumber = 500;
				    	throw e;
				    	}

				   jni_ret = PvAPI_PreSetProfile_1(NativeAreaHandle, uiFlag.value, localSerialNo.value, localUnitNo);
			   }else{
				   // Every other flag needs a JAVA_uint32 whose value fits unsigned 32 bits, so a
				   // sensor-info object here is rejected with ErrNumber 200.
				   if (!(lpvParamData instanceof JAVA_uint32))
				   {
					   PalmSecureException e = new PalmSecureException();
			    	   e.ErrNumber = 200;
			    	   throw e;
				   	}

                   if( !isUint32(((JAVA_uint32)lpvParamData).value) )
	            	{
	            	PalmSecureException e = new PalmSecureException();
	            	e.ErrNumber = 200;
	            	throw e;
	            	}


    				// In both branches the lock is taken just before the native call, after all
    				// checks and encoding.
    				threadCheck = checkThreadStatus(THREAD_GET);
    				    if (!threadCheck)
    				    	{
    				    	PalmSecureException e = new PalmSecureException();
    				    	e.ErrNumber = 500;
    				    	throw e;
    				    	}

				   jni_ret = PvAPI_PreSetProfile_2(NativeAreaHandle, uiFlag.value, ((JAVA_uint32)lpvParamData).value);
			   }
		   } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception e ) {
		   		PalmSecureException ex = new PalmSecureException();
		   		ex.ErrNumber = 400;
		   		ex.ErrCause = e;
		   		throw ex;
		   } finally {
 		   		if ( threadCheck ) {
 		   			/* Release Lock */
 		   			checkThreadStatus( THREAD_RELEASE );
 		   		} //End ReleaseLock
 		 		} //End finally part


		   return  jni_ret;
     }

    /**
     * Sends a population to the native side with the same type 2 rules as Identify: a count
     * between 1 and Members.length, each member a non-null JAVA_BioAPI_BIR. Other types send null
     * with count 0.
     */
    public long  JAVA_PvAPI_PresetIdentifyPopulation(JAVA_uint32 ModuleHandle, JAVA_BioAPI_IDENTIFY_POPULATION Population)  throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if( ModuleHandle == null)
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( !isUint32(ModuleHandle.value) )
	    	{
	    	PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
	    	}

        if( Population == null)
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

        if( !isUint8(Population.Type))
	    	{
 	    	PalmSecureException e = new PalmSecureException();
 	    	e.ErrNumber = 200;
 	    	throw e;
	    	}

		   try {
			   byte[][] lPopulation = null;
				int lPopulationCount = 0;
				if (Population.Type == 2)
				{
					if ((Population.BIRArray == null) ||
							(Population.BIRArray.Members == null) ||
							(Population.BIRArray.NumberOfMembers <= 0) ||
							(Population.BIRArray.NumberOfMembers > Population.BIRArray.Members.length))
					{
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
					}

					/*
					 * check population
					 */
					for (int i = 0; i < Population.BIRArray.NumberOfMembers; i++)
					{
						if ((Population.BIRArray.Members[i] == null) ||
								!(Population.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR))
						{
							PalmSecureException e = new PalmSecureException();
							e.ErrNumber = 200;
							throw e;
						}
					}
					lPopulationCount = (int)Population.BIRArray.NumberOfMembers;
					lPopulation = new byte[lPopulationCount][];
					for (int i = 0; i < lPopulationCount; i++)
					{
						lPopulation[i] = PalmSecureHelper.convertBIRToByte(Population.BIRArray.Members[i]);
					}
				}


		   // The lock covers only the native call, since member conversion has already finished.
		   threadCheck = checkThreadStatus(THREAD_GET);

		    if (!threadCheck)
		    	{
		    	PalmSecureException e = new PalmSecureException();
		    	e.ErrNumber = 500;
		    	throw e;
		    	}

			   jni_ret = PvAPI_PresetIdentifyPopulation(NativeAreaHandle, ModuleHandle.value, Population.Type, lPopulationCount, lPopulation);

		   } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception ex  ) {
			   PalmSecureException e = new PalmSecureException();
			   e.ErrNumber = 400;
			   e.ErrCause = ex;
		       throw e;
		   } finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		 		} //End finally part

		   return  jni_ret;
    }

    /**
     * Lists connected sensors into lptSensorInfo, which must have at least eight slots because the
     * native side gets eight-row arrays.
     */
    public long  JAVA_PvAPI_GetConnectSensorInfoEx(JAVA_uint32 lpuiSensorNum, JAVA_PvAPI_SensorInfoEx[] lptSensorInfo) throws  PalmSecureException {
        long jni_ret = 10L;
        boolean threadCheck = false;

        if (lpuiSensorNum == null )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if (lptSensorInfo == null || lptSensorInfo.length < 8)
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

		   try {
			   LOCAL_LONG lSensorNum = new LOCAL_LONG();
			   // Eight rows per field; the two byte-array fields start with null rows for the
			   // native side to fill.
			   long[] lSerialNo = new long[8];
			   byte[][] lUnitNo = new byte[8][];
			   long[] lSensor = new long[8];
			   long[] lFwVersion= new long[8];
			   long[] lFwLevel= new long[8];
			   byte[][] lReserve = new byte[8][];

			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

			   jni_ret = PvAPI_GetConnectSensorInfoEx(NativeAreaHandle,lSensorNum,lSerialNo,lUnitNo,lSensor,lFwVersion,lFwLevel, lReserve);
			   // lpuiSensorNum receives the count before rows are copied, and only rows 0 to
			   // count-1 of lptSensorInfo are replaced with new objects.
			   lpuiSensorNum.value = lSensorNum.value;
			   for (int i = 0; i < lSensorNum.value; i++)
			   	{
				    lptSensorInfo[i] = new JAVA_PvAPI_SensorInfoEx();
				    lptSensorInfo[i].uiSerialNo = lSerialNo[i];
				    // length of the null-terminated unit number
				    int k = 0;
				    // Finds the first zero byte: a row whose bytes are nonzero, nonzero, 0 gives k
				    // = 2, and those two bytes are decoded as Shift_JIS. A row without a zero
				    // decodes its full length, and k = 0 gives an empty string.
				    for (k = 0; k < lUnitNo[i].length && lUnitNo[i][k] != 0; k++);
					if (k == 0)
						lptSensorInfo[i].szUnitNo = new String("");
					else
						lptSensorInfo[i].szUnitNo = new String(lUnitNo[i],0,k,"Shift_JIS");
				    lptSensorInfo[i].uiSensor = lSensor[i];
				    lptSensorInfo[i].uiFwVersion = lFwVersion[i];
				    lptSensorInfo[i].uiFwLevel = lFwLevel[i];
				    // szReserve receives the native row array itself, not a copy.
				    lptSensorInfo[i].szReserve = lReserve[i] ;
			   	}
		   } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception ex  ) {
			   PalmSecureException e = new PalmSecureException();
			   e.ErrNumber = 400;
			   e.ErrCause = ex;
		       throw e;
		   } finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		 		} //End finally part

		   return jni_ret;
    }

    /**
     * Fills the caller's JAVA_PvAPI_LBINFO from one native call, turning the two zero-terminated
     * byte fields into strings.
     */
    public long  JAVA_PvAPI_GetLibraryInfo(JAVA_PvAPI_LBINFO lptLBInfo)  throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

        if (lptLBInfo == null )
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        if (!(lptLBInfo instanceof JAVA_PvAPI_LBINFO))
        	{
		    PalmSecureException e = new PalmSecureException();
	    	e.ErrNumber = 200;
	    	throw e;
        	}

		   try {
			   LOCAL_LONG lLibVersion = new LOCAL_LONG();
			   LOCAL_LONG lLibLevel = new LOCAL_LONG();
			   LOCAL_LONG lLibSubCounter = new LOCAL_LONG();
			   // The three byte buffers are fixed here at 16 bytes for the driver version, 16 for
			   // the unit number and 496 for the reserve area.
			   byte[] lDrvVersion = new byte[16];
			   LOCAL_LONG lFwVersion = new LOCAL_LONG ();
			   LOCAL_LONG lFwLevel = new LOCAL_LONG();
			   LOCAL_LONG lSensorKind = new LOCAL_LONG();
			   LOCAL_LONG lSensorExtKind = new LOCAL_LONG();
			   LOCAL_LONG lSerialNo = new LOCAL_LONG();
			   byte[] lUnitNo= new byte[16];
			   LOCAL_LONG lLoopMode = new LOCAL_LONG();
			   LOCAL_LONG lCompressMode = new LOCAL_LONG();
			   LOCAL_LONG lDriverKind = new LOCAL_LONG();
			   LOCAL_LONG lEdition = new LOCAL_LONG();
			   byte[] lReserve = new byte[496];

			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

			   jni_ret = PvAPI_GetLibraryInfo(NativeAreaHandle,lLibVersion,lLibLevel,lLibSubCounter,lDrvVersion,lFwVersion,lFwLevel, lSensorKind, lSensorExtKind, lSerialNo,lUnitNo,lLoopMode,lCompressMode, lDriverKind, lEdition, lReserve);

			   lptLBInfo.uiLibVersion    = lLibVersion.value;
			   lptLBInfo.uiLibLevel      = lLibLevel.value;
			   lptLBInfo.uiLibSubCounter = lLibSubCounter.value;
			   int k = 0;
			   // Same zero scan as in GetConnectSensorInfoEx, over at most 16 bytes and stopping
			   // at the first 0.
			   for (k = 0; k < lDrvVersion.length && lDrvVersion[k] != 0; k++);
				if (k == 0)
					lptLBInfo.szDrvVersion = new String("");
				else
		        	lptLBInfo.szDrvVersion    = new String(lDrvVersion,0,k,"Shift_JIS");
			   lptLBInfo.uiFwVersion     = lFwVersion.value;
			   lptLBInfo.uiFwLevel       = lFwLevel.value;
			   lptLBInfo.uiSensorKind    = lSensorKind.value;
			   lptLBInfo.uiSensorExtKind = lSensorExtKind.value;
			   lptLBInfo.uiSerialNo      = lSerialNo.value;
			   // k is reused for the unit number scan, restarting at 0.
			   for (k = 0; k < lUnitNo.length && lUnitNo[k] != 0; k++);
				if (k == 0)
					lptLBInfo.szUnitNo = new String("");
				else
					lptLBInfo.szUnitNo        = new String(lUnitNo,0,k,"Shift_JIS");
			   lptLBInfo.uiLoopMode      = lLoopMode.value;
			   lptLBInfo.uiCompressMode  = lCompressMode.value;
			   lptLBInfo.uiDriverKind    = lDriverKind.value;
			   lptLBInfo.uiEdition       = lEdition.value;
			   // The raw 496-byte buffer is handed over as it came back.
			   lptLBInfo.szReserve       = lReserve;
		   } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception ex  ) {
			   PalmSecureException e = new PalmSecureException();
			   e.ErrNumber = 400;
			   e.ErrCause = ex;
		       throw e;
		   } finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		 		} //End finally part

		   return jni_ret;
    }

    /**
     * Reads the attributes of a stored template into TemplateInfo. Unlike the other methods, the
     * argument checks sit inside the try, but a PalmSecureException from them still passes through
     * unchanged, and threadCheck is still false, so nothing is released.
     */
    public long  JAVA_PvAPI_GetTemplateInfoEx(JAVA_uint32 ModuleHandle, JAVA_BioAPI_INPUT_BIR StoredTemplate, JAVA_PvAPI_TemplateInfoEx TemplateInfo) throws  PalmSecureException{
    	long jni_ret = 10L;
        boolean threadCheck = false;

		   try {
			   if(ModuleHandle == null) {
		    	   PalmSecureException e = new PalmSecureException();
		    	   e.ErrNumber = 200;
		    	   throw e;
			   	}

			   if( !isUint32(ModuleHandle.value) )
 	            {
 	            	PalmSecureException e = new PalmSecureException();
 	            	e.ErrNumber = 200;
 	            	throw e;
 	            }

			   if(StoredTemplate == null) {
		    	   PalmSecureException e = new PalmSecureException();
		    	   e.ErrNumber = 200;
		    	   throw e;
			   	}

			   if( !isUint8(StoredTemplate.Form))
	            {
	            	PalmSecureException e = new PalmSecureException();
	            	e.ErrNumber = 200;
	            	throw e;
	            }

			   if(TemplateInfo == null) {
		    	   PalmSecureException e = new PalmSecureException();
		    	   e.ErrNumber = 200;
		    	   throw e;
			   	}


			   byte[] lStoredBIR = null;
			   // Form 3 requires a non-null BIR, serialized here; other forms send null.
			   if (StoredTemplate.Form == 3)
			   	{
				   if( StoredTemplate.BIR == null)
					   	{
					   	PalmSecureException ex = new PalmSecureException();
				    	ex.ErrNumber = 200;
				    	throw ex;
					   	}
				   lStoredBIR = PalmSecureHelper.convertBIRToByte(StoredTemplate.BIR);
			   	}

			   LOCAL_LONG lVersion = new LOCAL_LONG();
			   LOCAL_LONG lSensor = new LOCAL_LONG();
			   LOCAL_LONG lGuideMode = new LOCAL_LONG();
			   LOCAL_LONG lCompressMode = new LOCAL_LONG();
			   LOCAL_LONG lExtractKind = new LOCAL_LONG();
			   LOCAL_LONG	lIndexKind = new LOCAL_LONG();
			   LOCAL_LONG	lSensorExtKind = new LOCAL_LONG();
			   LOCAL_LONG lM2ExtInfo = new LOCAL_LONG();
			   LOCAL_LONG lDataExtInfo = new LOCAL_LONG();
			   LOCAL_LONG lGExtendedMode = new LOCAL_LONG();
			   LOCAL_LONG lRExtInfo = new LOCAL_LONG();
			   // Reserve buffers of 6 longs, 2 longs and 440 bytes are passed to the native call.
			   long[] lReserve = new long[6];
			   long [] lMultiDataMode = new long[2];
			   byte [] lReserve2 = new byte[440];

			    threadCheck = checkThreadStatus(THREAD_GET);

			    if (!threadCheck)
			    	{
			    	PalmSecureException e = new PalmSecureException();
			    	e.ErrNumber = 500;
			    	throw e;
			    	}

			   jni_ret = PvAPI_GetTemplateInfoEx(NativeAreaHandle,ModuleHandle.value,StoredTemplate.Form,lStoredBIR,lVersion,lSensor,
					   lGuideMode,lCompressMode,lExtractKind,lIndexKind, lSensorExtKind, lM2ExtInfo, lDataExtInfo, lGExtendedMode, lRExtInfo,lReserve, lMultiDataMode, lReserve2);
			   TemplateInfo.uiVersion = lVersion.value;
			   TemplateInfo.uiSensor = lSensor.value;
			   TemplateInfo.uiGuideMode = lGuideMode.value;
			   TemplateInfo.uiCompressMode = lCompressMode.value;
			   TemplateInfo.uiExtractKind = lExtractKind.value;
			   TemplateInfo.uiIndexKind = lIndexKind.value;
			   TemplateInfo.uiSensorExtKind = lSensorExtKind.value;
			   TemplateInfo.uiM2ExtInfo = lM2ExtInfo.value;
			   TemplateInfo.uiDataExtInfo = lDataExtInfo.value;
			   TemplateInfo.uiGExtendedMode = lGExtendedMode.value;
			   TemplateInfo.uiRExtInfo = lRExtInfo.value ;
			   // The caller gets null for both reserve fields; of the three arrays only the
			   // two-element multi-data array is handed over.
			   TemplateInfo.auiReserve = null;
			   TemplateInfo.auiMultiDataMode = lMultiDataMode;
			   TemplateInfo.szReserve = null;
		    } catch ( PalmSecureException e ) {
			   throw e;
		   } catch ( Exception ex  ) {
			   PalmSecureException e = new PalmSecureException();
			   e.ErrNumber = 400;
			   e.ErrCause = ex;
		       throw e;
		   } finally {
		   		if ( threadCheck ) {
		   			/* Release Lock */
		   			checkThreadStatus( THREAD_RELEASE );
		   		} //End ReleaseLock
		 		} //End finally part
		   return  jni_ret;
    }

    /**
     * Encodes Path as Shift_JIS, runs the native init with it and, only when that returns 0, sets
     * the trace path to the same bytes; both native calls run inside one hold of the lock.
     */
    public long JAVA_PvAPI_F3BC4AndInit(String Path) throws  PalmSecureException
    {
    	   long jni_ret = 10L;
           boolean threadCheck = false;

           if( Path ==  null)
           	{
           	PalmSecureException e = new PalmSecureException();
           	e.ErrNumber = 200;
           	throw e;
           	}



           try
           {
   			 byte[] localPath = null;
   			 localPath = Path.getBytes("Shift_JIS");
   
   			 threadCheck = checkThreadStatus(THREAD_GET);
   
   			 if (!threadCheck)
   			 	{
   			 	PalmSecureException e = new PalmSecureException();
   			 	e.ErrNumber = 500;
   			 	throw e;
   			 	}
   
   			 jni_ret = PvAPI_F3BC4AndInit(NativeAreaHandle, localPath);
   			 // Returning from inside the try still runs the finally, so the lock is released on
   			 // this early exit.
   			 if(jni_ret != 0) return jni_ret;
			 
			 jni_ret = SetPvAPITrace(NativeAreaHandle, localPath);
           }
           catch ( PalmSecureException e ) {
           	throw e;
           }
           catch (Exception e)
           {
           	PalmSecureException ex = new PalmSecureException();
           	ex.ErrNumber = 400;
           	ex.ErrCause = e;
           	throw ex;
           }
           finally
           {
      		if ( threadCheck ) {
   			/* Release Lock */
   			checkThreadStatus( THREAD_RELEASE );
   		} //End ReleaseLock
           }


          return  jni_ret;
    }
    
    
    
    /**
     * Chooses a log directory and creates it when it does not exist yet. Then it sets the log
     * path, trace path and log callback in that order, stopping at the first nonzero code.
     */
    public long JAVA_SetLogInfo(Context cx) throws  PalmSecureException{
 	   long jni_ret = 10L;
        boolean threadCheck = false;

        if (cx ==  null) //<--コンテキスト
        	{
        	PalmSecureException e = new PalmSecureException();
        	e.ErrNumber = 200;
        	throw e;
        	}

        try
        {
 			 byte[] localPath = null;

 	    	// External storage is used only when its state equals MEDIA_MOUNTED; in any other
 	    	// state the internal cache directory is chosen.
 	    	String state = Environment.getExternalStorageState();
 	    	File dir;
 	    	if(state.equals(Environment.MEDIA_MOUNTED)) //書き込みができるか
 	    	{

 	    		dir = cx.getExternalCacheDir();
 	    	} else {
 	    		dir = cx.getCacheDir();
 	    	}

 	    	// Creates the directory and any absent parents when it does not exist yet.
 	    	if (!dir.exists()){
 	    		dir.mkdirs();
 	    	}

 			 localPath = dir.getPath().getBytes("Shift_JIS");
 			 // These two calls run before the lock is taken; an early return here leaves
 			 // threadCheck false, so the finally releases nothing.
 			 jni_ret = SetLogPath(NativeAreaHandle, localPath);
 			 if(jni_ret != 0) return jni_ret;
 			 // The trace path is the files directory, separate from the cache-based log path.
 			 localPath = cx.getFilesDir().getPath().getBytes("Shift_JIS");
 			 jni_ret = SetPvAPITrace(NativeAreaHandle, localPath);
 			 if(jni_ret != 0) return jni_ret;
 			 
 			 // Only SetLogCallback is guarded by the lock in this method.
 			 threadCheck = checkThreadStatus(THREAD_GET);

 			 if (!threadCheck)
 			 {
 			 PalmSecureException e = new PalmSecureException();
 			 e.ErrNumber = 500;
 			 throw e;
 			 }

 			 jni_ret = SetLogCallback(NativeAreaHandle);
        }
        catch ( PalmSecureException e ) {
        	throw e;
        }
        catch (Exception e)	{
        	PalmSecureException ex = new PalmSecureException();
 			ex.ErrNumber = 400;
 			ex.ErrCause = e;
 			throw ex;
        }
        finally{
        	if ( threadCheck ) {
   				// Release Lock 
   				checkThreadStatus( THREAD_RELEASE );
   		} // End ReleaseLock
        }

        return  jni_ret;
    }
    


    /* Utility for API class  */

	/*	Convert Function Section [Start]	*/
	private void convertByteToBioAPI_BIR(byte[] data, JAVA_BioAPI_BIR Bir) throws PalmSecureException, IOException {
			// Parses the byte buffer into a temporary BIR and copies its three fields into the
			// caller's object, so the caller keeps its own instance. Any failure, a
			// PalmSecureException from the helper included, becomes a new PalmSecureException with
			// ErrNumber 200 and the caught exception as ErrCause.
			JAVA_BioAPI_BIR localBir;
		   try {
				localBir = PalmSecureHelper.convertByteToBIR(data);
				Bir.Header = localBir.Header;
				Bir.BiometricData = localBir.BiometricData;
				Bir.Signature = localBir.Signature;

			}
			catch (Exception e) {
				PalmSecureException ex = new PalmSecureException();
				ex.ErrNumber = 200;
				ex.ErrCause = e;
				throw ex;
			}
		}

	/**
	 * Parses a header and copies it field by field into the caller's header. Format is replaced
	 * with a new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT holding FormatOwner and FormatID, so the
	 * caller's header does not share the parsed Format object. Failures become ErrNumber 200, as
	 * in convertByteToBioAPI_BIR.
	 */
	private void convertByteToBioAPI_BIR_HEADER(byte[] data, JAVA_BioAPI_BIR_HEADER BirHeader) throws PalmSecureException, IOException {
		JAVA_BioAPI_BIR_HEADER localHeader;
		try {
			localHeader = PalmSecureHelper.convertByteToBirHeader(data);
			
			BirHeader.Format = new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT();
			BirHeader.Length = localHeader.Length;
			BirHeader.HeaderVersion = localHeader.HeaderVersion;
			BirHeader.Type = localHeader.Type;
			BirHeader.Format.FormatOwner = localHeader.Format.FormatOwner;
			BirHeader.Format.FormatID = localHeader.Format.FormatID;
			BirHeader.Quality = localHeader.Quality;
			BirHeader.Purpose = localHeader.Purpose;
			BirHeader.FactorsMask = localHeader.FactorsMask;

		}
		catch (Exception e) {
			PalmSecureException ex = new PalmSecureException();
			ex.ErrNumber = 200;
			ex.ErrCause = e;
			throw ex;
		}
	}

/*	Convert Function Section [End]	*/

	/*	validation	[Start]	*/

	private boolean isUint32(long value) {
			// Inclusive range test: 0 and 4294967295 pass, while -1 and 4294967296 fail.
			if (PalmSecureIf.JAVA_UINT32_MIN <= value
					&& PalmSecureIf.JAVA_UINT32_MAX >= value) {
				return true;
			} else {
				return false;
			}

		}
	private boolean isSint32(long value) {
			// Inclusive range test: -2147483648 and 2147483647 pass, while 2147483648 fails.
			if (PalmSecureIf.JAVA_SINT32_MIN <= value
					&& PalmSecureIf.JAVA_SINT32_MAX >= value) {
				return true;
			} else {
				return false;
			}

		}
	private boolean isUint8(short value) {
			// Inclusive range test on a short: 0 and 255 pass, while 256 and -1 fail.
			if (PalmSecureIf.JAVA_UINT8_MIN <= value
					&& PalmSecureIf.JAVA_UINT8_MAX >= value) {
				return true;
			} else {
				return false;
			}

		}
	private boolean isSint8(short value) {
			// Inclusive range test on a short: -128 and 127 pass, while 128 and -129 fail.
			if (PalmSecureIf.JAVA_SINT8_MIN <= value
					&& PalmSecureIf.JAVA_SINT8_MAX >= value) {
				return true;
			} else {
				return false;
			}

		}

	/*	validation [End]	*/



}
