/*
 * Wraps a native biometric library, loaded through System.loadLibrary, behind Java methods that
 * check their arguments, turn Java objects into byte arrays or holder objects, call the matching
 * native method and copy its outputs back into the caller's objects. Every native call takes an
 * area handle as its first argument, and the values 1 to 512 are handed out per instance from a
 * static slot table by one synchronized allocator. The constructor takes a handle, and
 * ModuleUnload and finalize give it back. When an instance holds no handle, most wrappers borrow
 * one for a single call and return it in a finally block. Argument errors throw
 * PalmSecureException with ErrNumber 200, other unexpected exceptions are wrapped with ErrNumber
 * 400, and the native long result is returned as is.
 */
package com.belnonex.frontech.palmsecure;

import com.belnonex.frontech.palmsecure.util.PalmSecureException;
import com.belnonex.frontech.palmsecure.util.PalmSecureHelper;

import java.io.IOException;

/**
 * The static NativeAreaHandleAry is shared by all instances: slot i-1 is true while handle i is
 * held by some instance, and THREAD_NUM_MAX caps the pool at 512 handles. NativeAreaHandle holds
 * this instance's handle, with 0 meaning none. localStreamingCB and localStateCB keep the wrapper
 * objects last handed to the native SetGUICallbacks, so that a later registration can empty them.
 * TEMPLATE_SIZE_MAX sizes the receive buffers for records and extended data, and
 * MAX_NUMBER_OF_RESULTS sizes the candidate arrays filled by the two identify wrappers.
 */
public class PalmSecureIf
{
	/**
	 * ユーザー定義のＧＵＩ表示ストリームコールバック関数
	 */
	private LOCAL_GUI_STREAMING_CB localStreamingCB;

	/**
	 * ユーザー定義のＧＵＩ状態通知コールバック関数
	 */
	private LOCAL_GUI_STATE_CB localStateCB;

	/**
	 * Native領域のハンドル値を最大何個割り当てるか
	 */
	private static final int THREAD_NUM_MAX  = 512;

	/**
	 * Native領域のハンドルを配列にして、どのハンドル値が有効なのか無効なのかを、とっておく
	 * true：このハンドル値は使用中
	 * false：このハンドル値は未使用
	 */
	private static boolean[] NativeAreaHandleAry = new boolean[THREAD_NUM_MAX];

	/**
	 * Native領域のハンドル
	 */
	private int NativeAreaHandle = 0;

	/**
	 * Native領域ハンドル値を割り当てる
	 */
	private static final int NATIVE_AREA_HANDLE_GET  = 1;
	/**
	 * Native領域ハンドル値を解放する(フリーにする)
	 */
	private static final int NATIVE_AREA_HANDLE_FREE = 2;

	/**
	 * テンプレートの最大サイズ
	 */
	private static final int TEMPLATE_SIZE_MAX  = (40960);

	/**
	 * 検索結果の最大数
	 */
	private static final int MAX_NUMBER_OF_RESULTS = 30;

	// ======================================================================
	// Native関数
	// ======================================================================

	/** BioAPI_ModuleLoad */
	native long
	BioAPI_ModuleLoad(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, byte[]  ModulePath					/* Ｉ：モジュールファイルのパス */
	) throws PalmSecureException;

	/** BioAPI_ModuleUnload */
	native long
	BioAPI_ModuleUnload(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, byte[]  ReservedBuffer			/* Ｉ：予約用データ(無視される) */
	) throws PalmSecureException;

	/** BioAPI_ModuleAttach */
	native long
	BioAPI_ModuleAttach(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, byte[]  ModulePath					/* Ｉ：モジュールファイルのパス */
			, LOCAL_LONG ModuleHandle					/* Ｏ：モジュールハンドル */
	) throws PalmSecureException;

	/** BioAPI_ModuleDetach */
	native long
	BioAPI_ModuleDetach(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
	) throws PalmSecureException;

	/** BioAPI_FreeBIRHandle */
	native long
	BioAPI_FreeBIRHandle(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, int BIRHandle						/* Ｉ：ＢＩＲハンドル */
	) throws PalmSecureException;

	/** BioAPI_GetBIRFromHandle */
	native long
	BioAPI_GetBIRFromHandle(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, int BIRHandle						/* Ｉ：ＢＩＲハンドル */
			, byte[]  Bir							/* Ｏ：バイオメトリックインフォメーションレコード */
	) throws PalmSecureException;

	/** BioAPI_SetGUICallbacks */
	native long
	BioAPI_SetGUICallbacks(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, LOCAL_GUI_STREAMING_CB StreamingCB		/* Ｉ：ＧＵＩ表示ストリームコールバック関数 */
			, LOCAL_GUI_STATE_CB StateCB				/* Ｉ：ＧＵＩ状態通知コールバック関数 */
	) throws PalmSecureException;

	/** BioAPI_Capture */
	native long
	BioAPI_Capture(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, short   Purpose						/* Ｉ：キャプチャ目的 */
			, LOCAL_INT CapturedBIR						/* Ｏ：キャプチャしたＢＩＲのハンドル */
	) throws PalmSecureException;


	/** BioAPI_VerifyMatch */
	native long
	BioAPI_VerifyMatch(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, int ViewHandle					/* Ｉ：表示用ハンドル */
			, short   BIRInputType1				/* Ｉ：ＢＩＲ入力位置Ｉ(1) */
			, byte[]  BIRArray1					/* Ｉ：バイオメトリックインフォメーションレコード１				*/
			, short   BIRInputType2				/* Ｉ：ＢＩＲ入力位置Ｉ(2) */
			, byte[]  BIRArray2					/* Ｉ：バイオメトリックインフォメーションレコード２				*/
			, LOCAL_LONG Result							/* Ｏ：照合結果 */
			, LOCAL_INT Score							/* Ｏ：照合スコア(0-1000) */
	) throws PalmSecureException;


	/** BioAPI_IdentifyMatch */
	native long
	BioAPI_IdentifyMatch(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, int ViewHandle					/* Ｉ：表示用ハンドル */
			, short   BIRInputType				/* Ｉ：ＢＩＲ入力位置Ｉ */
			, byte[] BIR								/* Ｉ：指定されたＢＩＲ（入力時データ） */
			, short   PopulationType			/* Ｉ：IdentifyPopulationのType */
			, int PopulationNoB				/* Ｉ：母集団（バイオメトリックデータ）の個数 */
			, byte[][] BIRArray						/* Ｉ：バイオメトリックインフォメーションレコードの配列 */
			, long    MaxFARRequested			/* Ｉ：ＦＡＲしきい値 */
			, LOCAL_LONG NoCandidateReturned		/* Ｏ：照合結果数 */
			, short[]  TypeInArray					/* Ｏ：BIRArrayのType */
			, long[]  BIRInArray					/* Ｏ：何番目のBIRArrayかを指定 */
			, int[]   FARAchieved					/* Ｏ：ＦＡＲしきい値 */
	) throws PalmSecureException;

	/** BioAPI_Enroll */
	native long
	BioAPI_Enroll(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle			/* Ｉ：モジュールハンドル */
			, short   StoragePurpose	/* Ｉ：テンプレート保存先（同期先） */
			, LOCAL_INT NewTemplate			/* Ｏ：登録したテンプレートのＢＩＲハンドル */
	) throws PalmSecureException;


	/** BioAPI_Verify */
	native long
	BioAPI_Verify(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle			/* Ｉ：モジュールハンドル */
			, int ViewHandle			/* Ｉ：表示用ハンドル */
			, short   BIRInputType		/* Ｉ：ＢＩＲ入力位置Ｉ */
			, byte[]  InputBIRBuffer	/* Ｉ：バイオメトリックインフォメーションレコード */
			, LOCAL_LONG Result					/* Ｏ：照合結果 */
			, LOCAL_INT Score					/* Ｏ：照合結果スコア */
	) throws PalmSecureException;


	/** BioAPI_Identify */
	native long
	BioAPI_Identify(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    AttachHandle					/* Ｉ：モジュールハンドル */
			, int ViewHandle					/* Ｉ：表示用ハンドル */
			, short   PopulationType		/* Ｉ：IdentifyPopulationのType */
			, int PopulationNoB			/* Ｉ：母集団（バイオメトリックデータ）の個数 */
			, byte[][] BIRArray					/* Ｉ：バイオメトリックインフォメーションレコードの配列 */
			, long    MaxFARRequested		/* Ｉ：ＦＡＲしきい値 */
			, LOCAL_LONG NoCandidateReturned		/* Ｏ：照合結果数 */
			, short[]  TypeInArray				/* Ｏ：BIRArrayのType */
			, long[]  BIRInArray				/* Ｏ：何番目のBIRArrayかを指定 */
			, int[]   FARAchieved				/* Ｏ：ＦＡＲしきい値 */
	) throws PalmSecureException;


	/** PvAPI_ApAuthenticate */
	native long
	PvAPI_ApAuthenticate(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, byte[]  ApPassword				/* Ｉ：パスワード文字列 */
	) throws PalmSecureException;

	/** PvAPI_SetProfile */
	native long
	PvAPI_SetProfile(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, long    ProfileSelect				/* Ｉ：設定項目 */
			, long   ProfileParam				/* Ｉ：設定値 */
	) throws PalmSecureException;


	/** PvAPI_SetProfile */
	native long
	PvAPI_SetProfile(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, long    ProfileSelect				/* Ｉ：設定項目 */
			, byte[]  ProfileParam				/* Ｉ：文字データ設定値(終端コードつき) */
	) throws PalmSecureException;

	/** PvAPI_SetProfile */
	native long
	PvAPI_SetProfile(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, long    ProfileSelect				/* Ｉ：設定項目 */
			, long   SharedCaptureMode 	/* Ｉ：共有キャプチャモード */
			, byte[]  ProfileParam				/* Ｉ：文字データ設定値(終端コードつき) */
	) throws PalmSecureException;


	/** PvAPI_GetExData */
	native long
	PvAPI_GetExData(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, long    BufferIndex 				/* Ｉ：指定する拡張バッファの位置 */
			, LOCAL_LONG BufferLength				/* Ｏ：拡張バッファのバイトサイズ */
			, byte[]  ReceiveBuffer 			/* Ｏ：拡張データを取得するバッファ */
	) throws PalmSecureException;

	/** PvAPI_GetErrorInfo */
	native long
	PvAPI_GetErrorInfo(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, LOCAL_LONG ErrorLevel 			/* Ｏ：レベルエラー */
			, LOCAL_LONG ErrorCode				/* Ｏ：エラーコード */
			, LOCAL_LONG ErrorDetail				/* Ｏ：詳細エラーコード */
			, LOCAL_LONG ErrorModule				/* Ｏ：エラーモジュール */
			, LOCAL_LONG ErrorOptional1			/* Ｏ：補足情報１ */
			, LOCAL_LONG ErrorOptional2			/* Ｏ：補足情報２ */
			, long[]  APIInfo 			/* Ｏ：関数内部に保持している情報 */
			, LOCAL_LONG ErrorInfo1			/* Ｏ：補足情報１ */
			, LOCAL_LONG ErrorInfo2			/* Ｏ：補足情報２ */
			, long[]  ErrorInfo3 			/* Ｏ：補足情報３ */
	) throws PalmSecureException;

	/** PvAPI_Sense */
	native long
	PvAPI_Sense(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, long    WaitTime					/* Ｉ：待ち時間(100ms単位) */
			, long    RetryTime					/* Ｉ：リトライ間隔(100ms単位) */
			, long    Remoted					/* Ｉ：プリセットＩＤ */
			, long    Reserved					/* Ｉ：予約 */
	) throws PalmSecureException;

	/** PvAPI_Cancel */
	native long
	PvAPI_Cancel(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, LOCAL_LONG ErrorLevel 			/* Ｏ：レベルエラー */
			, LOCAL_LONG ErrorCode				/* Ｏ：エラーコード */
			, LOCAL_LONG ErrorDetail				/* Ｏ：詳細エラーコード */
			, LOCAL_LONG ErrorModule				/* Ｏ：エラーモジュール */
			, LOCAL_LONG ErrorOptional1			/* Ｏ：補足情報１ */
			, LOCAL_LONG ErrorOptional2			/* Ｏ：補足情報２ */
			, long[]  APIInfo 			/* Ｏ：関数内部に保持している情報 */
			, LOCAL_LONG ErrorInfo1			/* Ｏ：補足情報１ */
			, LOCAL_LONG ErrorInfo2			/* Ｏ：補足情報２ */
			, long[]  ErrorInfo3 			/* Ｏ：補足情報３ */
	) throws PalmSecureException;

	/** PvAPI_PreSetProfile */
	native long
	PvAPI_PreSetProfile_1(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ProfileSelect				/* Ｉ：設定項目 */
			, long    dwSerialNo				/* Ｉ：ＩＤ設定値(シリアルナンバー) */
			, byte[]  ProfileParamSerialNo	/* Ｉ：センサユニットＩＤ設定値 */
	) throws PalmSecureException;


	/** PvAPI_PreSetProfile */
	native long
	PvAPI_PreSetProfile_2(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ProfileSelect				/* Ｉ：設定項目 */
			, long    PreSetID					/* Ｉ：プリセットＩＤ */
	) throws PalmSecureException;

	/** PvAPI_PresetIdentifyPopulation */
	native long
	PvAPI_PresetIdentifyPopulation(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle					/* Ｉ：モジュールハンドル */
			, short   PopulationType		/* Ｉ：母集団Type */
			, int PopulationNoB				/* Ｉ：母集団（バイオメトリックデータ）の個数 */
			, byte[][] BIRArray 					/* Ｉ：バイオメトリックインフォメーションレコードの配列 */
	) throws PalmSecureException;

	/** PvAPI_GetConnectSensorInfoEx */
	native long
	PvAPI_GetConnectSensorInfoEx(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, LOCAL_LONG SensorUnitsNoA 			/* Ｏ：センサユニットの個数 */
			, long[]  dwSerialNoA	 		/* Ｏ：センサユニットのシリアルナンバー */
			, byte[][]  SensorUnitNoA	 	/* Ｏ：センサユニットＩＤ */
			, long[]  dwSensorA				/* Ｏ：センサの種類 */
			, long[]  dwFwVersionA			/* Ｏ：センサユニットフームウェアバージョン */
			, long[]  dwFwLevelA				/* Ｏ：センサユニットフームウェアレベル */
			, byte[][]  AuthMethodA			/* Ｏ：センサユニット認証方式 */
	) throws PalmSecureException;

	/** PvAPI_GetLibraryInfo */
	native long
	PvAPI_GetLibraryInfo(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, LOCAL_LONG dwLibVersion 				/* Ｏ：ライブラリバージョン */
			, LOCAL_LONG dwLibLevel					/* Ｏ：ライブラリレベル */
			, LOCAL_LONG dwLibSubCounter			/* Ｏ：ライブラリサブカウンタ */
			, byte[]  DrvVersion 				/* Ｏ：ドライババージョン */
			, LOCAL_LONG dwFwVersion 				/* Ｏ：ファームウェアバージョン */
			, LOCAL_LONG dwFwLevel 					/* Ｏ：ファームウェアレベル */
			, LOCAL_LONG dwSensorKind				/* Ｏ：センサ種類 */
			, LOCAL_LONG dwSensorExtKind			/* Ｏ：センサ種類(拡張) */
			, LOCAL_LONG dwSerialNo					/* Ｏ：センサシリアルNO */
			, byte[]  UnitNo 					/* Ｏ：ユニットIDバイト列配列 */
			, LOCAL_LONG dwLoopMode					/* Ｏ：ループモード */
			, LOCAL_LONG dwCompressMode				/* Ｏ：圧縮モード */
			, LOCAL_LONG DriverKind					/* Ｏ：ドライバ種別 */
			, LOCAL_LONG dwEdition					/* Ｏ：エディション */
			, byte[]  Reserve					/* Ｏ：予約 */
	) throws PalmSecureException;

	/** PvAPI_GetTemplateInfoEx */
	native long
	PvAPI_GetTemplateInfoEx(
			  /* Native領域のハンドル(JNI側で設定済) */		
			  int currentNativeAreaHandle
			, long    ModuleHandle				/* Ｉ：モジュールハンドル */
			, short   BIRInputType			/* Ｉ：BIR入力位置Ｉ */
			, byte[]  InputBIRBuffer		/* Ｉ：BIR */
			, LOCAL_LONG dwVersion 					/* Ｏ：ＢＩＲヘッダバージョン */
			, LOCAL_LONG dwSensorKind 				/* Ｏ：センサ種類 */
			, LOCAL_LONG dwGuideMode					/* Ｏ：ガイドモード */
			, LOCAL_LONG dwCompressMode				/* Ｏ：圧縮モード */
			, LOCAL_LONG dwExtractKind 			/* Ｏ：M2抽出種類 */
			, LOCAL_LONG dwIndexKind 				/* Ｏ：指種類 */
			, LOCAL_LONG dwSensorExtKind		/* Ｏ：センサ種類(拡張) */
			, LOCAL_LONG dwM2ExtInfo 				/* Ｏ：M2拡張情報 */
			, LOCAL_LONG dwDataExtInfo				/* Ｏ：データ拡張情報 */
			, LOCAL_LONG dwGExtendedMode			/* Ｏ：Gモード(拡張) */
			, byte[]  Reserve					/* Ｏ：予約 */
	) throws PalmSecureException;

	
	// ======================================================================
	// コンストラクタ
	//
	// 使用するライブラリの指定
	//    既定では f3bc4jni をロードする
	// ======================================================================

	/**
	 * コンストラクタ
	 * 
	 * @exception PalmSecureException ネイティブウィンドウハンドルIDの使用済み数上限をチェックした為。
	 */
	public PalmSecureIf() throws PalmSecureException
	{
		// ライブラリのロード F3BC4JNI
		System.loadLibrary("f3bc4jni");

		// 本クラス内でGetAndFreeNativeAreaHandle(　) を使って管理すると解放される迄は、
		// 他のクラスから同じハンドル値を取得しなくなる
		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
		// getAndFreeNativeAreaHandle returns 0 only when all 512 slots are taken, so a 513th live
		// instance fails here with ErrNumber 400. The library has already been loaded by this
		// point, and the slot table is left unchanged.
		if(NativeAreaHandle == 0)
		{
			// ネイティブウィンドウハンドルIDの使用済み数上限をチェックした為。
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 400;
			throw e;
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param LibraryName    ライブラリ名
	 * @exception PalmSecureException ネイティブウィンドウハンドルIDの使用済み数上限をチェックした為。
	 */
	public PalmSecureIf(String LibraryName) throws PalmSecureException
	{
		// 指定されたライブラリのロード
		System.loadLibrary(LibraryName);

		// 本クラス内でGetAndFreeNativeAreaHandle(　) を使って管理すると解放される迄は、
		// 他のクラスから同じハンドル値を取得しなくなる
		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
		// Same check as the default constructor. The only difference is that the caller names the
		// library, and System.loadLibrary maps that name to the platform's file name. If loading
		// failed, UnsatisfiedLinkError was already thrown above and no slot was taken.
		if(NativeAreaHandle == 0)
		{
			// ネイティブウィンドウハンドルIDの使用済み数上限をチェックした為。
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 400;
			throw e;
		}
	}

	/**
	 * ガベージコレクション
	 */
	public void finalize() {
		// Runs when the garbage collector finalizes the instance, and returns a held slot to the
		// shared table. ModuleUnload and the borrowed-handle paths set the field back to 0 after
		// freeing, so a slot they already released is not released again here.
		if( NativeAreaHandle != 0 ) {
			getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
		}
	}

	/**
	 * ネイティブウィンドウハンドルをとっておいて、再利用する為<br>
	 * 【プライベートメソッド】Native領域ハンドルを配列で管理しておいて、
	 * このメソッドを使って取得・解放する
	 * 　[引数]
	 * 　[**]      action    定数：NATIVE_AREA_HANDLE_GET 空きハンドルを取得 
	 * 　                       定数：NATIVE_AREA_HANDLE_FREE ハンドルを解放 
	 * 　[**]      handle    解放するネイティブハンドル（1～THREAD_NUM_MAX）
	 * 　[戻り値]  int
	 *             　        [定数]           [コメント]
	 *             　        戻り値=0         引数action=　無効な値
	 *             　        戻り値=0         引数action=　NATIVE_AREA_HANDLE_GET で、空きがない状態
	 *             　        戻り値=0         引数action=　NATIVE_AREA_HANDLE_FREE
	 *             　        戻り値=取得したハンドル  引数action=　NATIVE_AREA_HANDLE_GET で取得できた場合
	 */
	private static synchronized int getAndFreeNativeAreaHandle( int action, int handle )
	{
		// 0 is the answer for an unknown action, for a full table on GET and for every FREE, so
		// callers can read 0 as "no handle".
		int ret = 0;

		if ( action == NATIVE_AREA_HANDLE_FREE )
		{
			// Handles outside 1..512, including 0, are ignored. Freeing the 0 of an instance that
			// holds no handle therefore changes nothing.
			if ( (handle >= 1) && (handle <= THREAD_NUM_MAX) )
			{
				// Handle numbers start at 1 while the array starts at 0. Freeing handle 1 clears
				// index 0, and freeing handle 512 clears index 511.
				NativeAreaHandleAry[ handle - 1 ] = false;
				ret = 0;
			}
		}
		else if ( action == NATIVE_AREA_HANDLE_GET )
		{
			// true：使用中　false：未使用
			for( int i = 1; i <= THREAD_NUM_MAX; i++ ) {
				// First-fit scan from the lowest number. With handles 1 and 2 in use and 3 free,
				// the loop marks index 2 true and returns 3. Because the method is static
				// synchronized, two threads cannot both claim the same free slot.
				if( NativeAreaHandleAry[ i - 1 ] == false ) {
					NativeAreaHandleAry[ i - 1 ] = true;

					// The loop counter already counts from 1, so it is returned unchanged and 0
					// stays free to mean that no handle was found.
					ret = i;
					break;
				}
			}
		}
		return ret;
	}
	


	// ======================================================================
	// BioAPI関数
	// ======================================================================

	/**
	 * BioAPI_ModuleLoad
	 * <br><br>
	 * @param        ModulePath            モジュールファイルのパス
	 * @param        ModuleEventMask       予約済み。フレームワークはこの引数を無視する。
	 * @param        ModuleEventHandler    予約済み。フレームワークはこの引数を無視する。
	 * @param        Context               予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備、または内部エラー。
	 */
	public long JAVA_BioAPI_ModuleLoad
		(
		  byte[]                                 ModulePath
		, JAVA_uint32                            ModuleEventMask
		, JAVA_BioAPI_ModuleEventHandler_IF      ModuleEventHandler
		, Object                                 Context
		)
		throws PalmSecureException
	{
		// Every path that returns normally overwrites this start value with the native result,
		// because each earlier exit throws instead of returning.
		long ret = 10L;
		// 入力パラメータエラーチェック
		if(ModulePath == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// Unlike the other wrappers, ModuleLoad takes a handle without marking it as borrowed, so
		// the instance keeps it after the call. This is how an instance gets a lasting handle
		// again after ModuleUnload has released its slot.
		if(NativeAreaHandle==0)
		{
			NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
		}

		try
		{
			// ModulePath goes to the native side as the raw bytes the caller built. No terminating
			// 0 byte is appended here, unlike in the string overload of SetProfile.
			ret = BioAPI_ModuleLoad(NativeAreaHandle, ModulePath);		// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			// A PalmSecureException from the native side is rethrown untouched so that its
			// ErrNumber survives. Any other exception, such as a RuntimeException raised through
			// JNI, is wrapped as ErrNumber 400 with the original kept in ErrCause.
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		return(ret);
	}

	/**
	 * BioAPI_ModuleUnload
	 * <br><br>
	 * @param        ModulePath            モジュールファイルのパス
	 * @param        ModuleEventHandler    予約済み。フレームワークはこの引数を無視する。
	 * @param        Context               予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備、または内部エラー。
	 */
	public long JAVA_BioAPI_ModuleUnload(
			byte[] ModulePath,
			JAVA_BioAPI_ModuleEventHandler_IF ModuleEventHandler,
			Object Context
				)
			throws PalmSecureException
	{
		long ret = 10L;

		// 入力パラメータエラーチェック
		if(ModulePath == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			// ModuleUnload uses the instance handle as it stands and does not borrow one when the
			// field is 0.
			ret = BioAPI_ModuleUnload(NativeAreaHandle, ModulePath);		// ＢＩＯＡＰＩ関数の呼び出し
			// The handle is given back only when the native call returns 0. Any other result
			// leaves the instance holding its slot, so a retry uses the same handle.
			if( ret == 0 )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				// Setting the field to 0 keeps finalize from freeing the slot a second time and
				// makes later wrappers borrow a temporary handle. JAVA_BioAPI_ModuleLoad is the
				// wrapper that takes a lasting one again.
				NativeAreaHandle = 0;
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		return(ret);
	}

	/**
	 * BioAPI_ModuleAttach
	 * <br><br>
	 * @param        ModulePath            モジュールファイルのパス
	 * @param        ApplicationSpecVersion 予約済み。フレームワークはこの引数を無視する。
	 * @param        MemoryFunc            予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxSamples            予約済み。フレームワークはこの引数を無視する。
	 * @param        MinSamples            予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxCapturedData       予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxEnrolledData       予約済み。フレームワークはこの引数を無視する。
	 * @param        FuncNameAddr          予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxSpoolData          予約済み。フレームワークはこの引数を無視する。
	 * @param        Context               予約済み。フレームワークはこの引数を無視する。
	 * @param        AttachHandle          モジュールハンドル(結果出力)
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備、または内部エラー。
	 */
	public long JAVA_BioAPI_ModuleAttach(
			byte[] ModulePath,
			JAVA_BioAPI_VERSION	ApplicationSpecVersion,	//予約済み
			JAVA_BioAPI_MEMORY_FUNCS MemoryFunc,		//予約済み
			JAVA_uint32 MaxSamples,						//予約済み
			JAVA_uint32 MinSamples,						//予約済み
			JAVA_uint32 MaxCapturedData,				//予約済み
			JAVA_uint32 MaxEnrolledData,				//予約済み
			JAVA_BioAPI_FUNC_NAME_ADDR FuncNameAddr,	//予約済み
			JAVA_uint32 MaxSpoolData,					//予約済み
			Object Context,								//予約済み
			JAVA_uint32 AttachHandle
				   )
				   throws PalmSecureException
	{
		long ret = 10L;
		// Records that the handle used by this call was borrowed, so that the finally block gives
		// it back. It stays false when the instance already holds a handle, and that handle is
		// then left in place.
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(ModulePath == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle == 0 ) {
				// A handle is borrowed only when the instance holds none, for example after
				// ModuleUnload, and it lives just for this call.
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// The native method writes the module handle into this holder, because a Java long
			// argument cannot carry a value back to the caller.
			LOCAL_LONG tmpLong = new LOCAL_LONG();

			// The holder's value is copied into AttachHandle whatever ret holds, so a failed
			// attach still overwrites the caller's value with whatever the native side left in the
			// holder.
			ret = BioAPI_ModuleAttach(NativeAreaHandle, ModulePath, tmpLong);		// ＢＩＯＡＰＩ関数の呼び出し

			// モジュールハンドル設定
			AttachHandle.value = tmpLong.value;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			// Runs on every exit from the try block: after success, after the rethrow of
			// PalmSecureException and after the wrapping as 400. A borrowed slot is therefore
			// released by this method however the call ends.
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				// Setting the field back to 0 returns the instance to its no-handle state. The
				// next wrapper then borrows again and does not reuse a slot that another instance
				// may now hold.
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_ModuleDetach
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備、または内部エラー。
	 */
	public long JAVA_BioAPI_ModuleDetach
		(
			JAVA_uint32 AttachHandle
		)
		throws PalmSecureException
	{
		long ret = 10L;
		// Same borrow-and-release pattern as ModuleAttach. Only AttachHandle is required, and its
		// value is all that reaches the native side.
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// The AttachHandle wrapper itself is left unchanged by a detach. The caller still
			// holds the old number afterwards and has to stop using it.
			ret = BioAPI_ModuleDetach(NativeAreaHandle, AttachHandle.value);	// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_FreeBIRHandle
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        BIRHandle             ＢＩＲハンドル
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception    PalmSecureException 	入力パラメータ設定不備、または内部エラー。
	 */
	public long JAVA_BioAPI_FreeBIRHandle(
			JAVA_uint32 AttachHandle,
			JAVA_sint32 BIRHandle
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(BIRHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
    		/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
    		if( NativeAreaHandle==0 ) {
        		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
        		createAreaFlg = true;
    		}

			// Both handles are passed by value. BIRHandle.value is an int such as the one
			// JAVA_BioAPI_Capture or JAVA_BioAPI_Enroll wrote into their output wrappers.
			ret = BioAPI_FreeBIRHandle(NativeAreaHandle, AttachHandle.value,BIRHandle.value);	// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_GetBIRFromHandle
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        BIRHandle             ＢＩＲハンドル
	 * @param        Bir                   バイオメトリックインフォメーションレコード
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_GetBIRFromHandle(
			JAVA_uint32 AttachHandle,
			JAVA_sint32 BIRHandle,
			JAVA_BioAPI_BIR Bir
		)
		throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(BIRHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Bir == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// The native side writes the record into a fresh 40960-byte buffer. The whole buffer,
			// not just the filled part, is handed to the decoder.
			byte[] outByte = new byte[TEMPLATE_SIZE_MAX];

			ret = BioAPI_GetBIRFromHandle(NativeAreaHandle, AttachHandle.value, BIRHandle.value, outByte);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果の設定
			if(ret==0){
				// Bir is filled only when ret is 0, so after a native failure the caller's object
				// keeps its earlier contents. A decoding failure comes back as ErrNumber 200 from
				// convertByteToBioAPI_BIR and passes the first catch unchanged.
				convertByteToBioAPI_BIR(outByte, Bir);
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_SetGUICallbacks
	 * <br><br>
	 * @param        ModuleHandle          モジュールハンドル
	 * @param        StreamingCallback     ＧＵＩ表示ストリームのコールバック登録用関数
	 * @param        GUIStreamingContext   表示ストリームコールバック呼び出し時にアプリケーションに渡されるコンテキスト
	 * @param        StateCallback         ＧＵＩ状態情報通知のコールバック登録用関数
	 * @param        GUIStateContext       状態情報通知のコールバック呼び出し時にアプリケーションに渡されるコンテキスト
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_SetGUICallbacks(
		JAVA_uint32	ModuleHandle,		// モジュールハンドル
		JAVA_BioAPI_GUI_STREAMING_CALLBACK_IF StreamingCallback,
		Object GUIStreamingContext,
		JAVA_BioAPI_GUI_STATE_CALLBACK_IF StateCallback,
		Object GUIStateContext
				   )
				   throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(ModuleHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(StateCallback == null)
		{
			// Reached only when the state callback is missing. StreamingCallback and both contexts
			// may be null, and they are stored as given.
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle == 0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// The wrappers from an earlier registration are emptied first. After a new
			// registration they no longer carry the previous callback objects or contexts.
			if(localStreamingCB != null)
			{
				localStreamingCB.setCallbackObject( null );
				localStreamingCB.setCallbackContext( null );
			}

			if(localStateCB != null)
			{
				localStateCB.setCallbackObject( null );
				localStateCB.setCallbackContext( null );
			}

			// Fresh wrappers are created on every call. They are handed to the native side before
			// any user callback is placed in them.
			localStreamingCB = new LOCAL_GUI_STREAMING_CB();
			localStateCB = new LOCAL_GUI_STATE_CB();

			// Registration happens with empty wrappers. If ret is not 0 they stay empty, yet the
			// fields still point at them, so the next call empties these rather than the earlier
			// pair.
			ret = BioAPI_SetGUICallbacks(NativeAreaHandle, ModuleHandle.value, localStreamingCB, localStateCB);

			if(ret == 0)
			{
				// User callbacks and contexts go into the wrappers only after the native side
				// accepted the registration with result 0.
				localStreamingCB.setCallbackObject( StreamingCallback );
				localStreamingCB.setCallbackContext( GUIStreamingContext );
				localStateCB.setCallbackObject( StateCallback );
				localStateCB.setCallbackContext( GUIStateContext );
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_Capture
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Purpose               キャプチャーデータの使用目的
	 * @param        CapturedBIR           キャプチャーしたＢＩＲのハンドル(出力)
	 * @param        Reserved              予約済み。フレームワークはこの引数を無視する。
	 * @param        Timeout               予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_Capture(
		JAVA_uint32 	    AttachHandle, 		//モジュールハンドル
		JAVA_uint8 		    Purpose, 			//キャプチャーデータの使用目的
		JAVA_sint32 		CapturedBIR, 		//キャプチャーしたＢＩＲのハンドル(出力)
	    JAVA_sint32 		Reserved, 			//予約済み。フレームワークはこの引数を無視する。
		JAVA_sint32 		Timeout 			//予約済み。フレームワークはこの引数を無視する。
				 )
				 throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(Purpose == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(CapturedBIR == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// Holder for the captured record handle. Purpose.value is forwarded as the capture
			// purpose, and the Reserved and Timeout arguments are never read, so they may be null.
			LOCAL_INT tmpInt = new LOCAL_INT();

			ret = BioAPI_Capture(NativeAreaHandle, AttachHandle.value, Purpose.value, tmpInt);		// ＢＩＯＡＰＩ関数の呼び出し

			// CapturedBIR is written whatever value ret holds.
			CapturedBIR.value = tmpInt.value;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * BioAPI_VerifyMatch
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Reserved2             予約済み。フレームワークはこの引数を無視する。
	 * @param        Type1                 ＢＩＲデータタイプ
	 * @param        Reserved1             予約済み。フレームワークはこの引数を無視する。
	 * @param        BIRInputType1         ＢＩＲ入力タイプＩ(１)
	 * @param        BIRInputType2         ＢＩＲ入力タイプＩ(２)
	 * @param        Reserved3             予約済み。フレームワークはこの引数を無視する。
	 * @param        Result                照合結果(出力)
	 * @param        Score                 照合スコア(出力)
	 * @param        FARPrecedence         予約済み。フレームワークはこの引数を無視する。
	 * @param        Reserved4             予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_VerifyMatch(
		JAVA_uint32 				AttachHandle, 		// Ｉ：モジュールハンドル
		JAVA_sint32 				Reserved2,			// 予約済み
		JAVA_sint32 				Type1, 				// Ｉ：ＢＩＲデータタイプ
        JAVA_uint32 				Reserved1, 			// 予約済み
		JAVA_BioAPI_INPUT_BIR 		BIRInputType1, 		// ＢＩＲ入力タイプＩ
		JAVA_BioAPI_INPUT_BIR 		BIRInputType2, 		// ＢＩＲ入力タイプＩＩ
		JAVA_sint32 				Reserved3,			// 予約済み
		JAVA_uint32					Result,				// Ｏ：照合結果
		JAVA_sint32					Score,				// Ｏ：照合スコア
		JAVA_sint32 				FARPrecedence, 		// 予約済み
		JAVA_BioAPI_DATA			Reserved4			// 予約済み
				 )
				 throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(Type1 == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(BIRInputType1 == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(BIRInputType2 == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Result == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Score == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// Both byte arrays stay null unless their input form is 3. For any other form only the
		// form value is passed, and the native side receives null for that record.
		byte[] birByte1 = null;
		byte[] birByte2 = null;

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				// The record checks below run after the handle may have been borrowed. Their
				// exceptions still pass through the finally block, which releases it.
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 入力されたBIRの変換処理
			if( BIRInputType1.Form == 3 )	// BIRｆｏｒｍ＝ＢＩＲ
			{
				// 入力パラメータエラーチェック
				if(BIRInputType1.BIR == null)
				{
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}
				// The JAVA_BioAPI_BIR object is turned into bytes by PalmSecureHelper. If the
				// helper throws anything other than PalmSecureException, the call ends as
				// ErrNumber 400.
				birByte1 = PalmSecureHelper.convertBIRToByte(BIRInputType1.BIR);
			}

			// The second record follows the same rule on its own, so one input can be form 3 while
			// the other is not.
			if( BIRInputType2.Form == 3 )	// BIRｆｏｒｍ＝ＢＩＲ
			{
				// 入力パラメータエラーチェック
				if(BIRInputType2.BIR == null)
				{
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}
				birByte2 = PalmSecureHelper.convertBIRToByte(BIRInputType2.BIR);
			}

			// The native method writes into these holders, and their values are then copied to
			// Result and Score.
			LOCAL_LONG resultLongType = new LOCAL_LONG();
			LOCAL_INT	scoreIntType = new LOCAL_INT();

			// Result and Score are written whatever value ret holds.
			ret = BioAPI_VerifyMatch(NativeAreaHandle, AttachHandle.value, Type1.value, BIRInputType1.Form,
										birByte1,BIRInputType2.Form,birByte2,resultLongType,scoreIntType 	);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を設定
			Result.value = resultLongType.value;
			Score.value	= scoreIntType.value;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}


	/**
	 * BioAPI_IdentifyMatch
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Reserved2             予約済み。フレームワークはこの引数を無視する。
	 * @param        Type                  ＢＩＲデータタイプ
	 * @param        Reserved1             予約済み。フレームワークはこの引数を無視する。
	 * @param        InputBIR              ＢＩＲ入力タイプＩ
	 * @param        Population            母集団となるＩＤの一覧
	 * @param        Reserved3             予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxNoOfCandidates     最大候補数（CandidateArrayの必要要素数）
	 * @param        NoOfCandidates        候補数(出力)
	 * @param        CandidateArray        候補ＩＤの一覧(出力)
	 * @param        Reserved4             予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_IdentifyMatch(
			JAVA_uint32 AttachHandle,
			JAVA_sint32 Reserved2,
			JAVA_sint32 Type,
			JAVA_uint32	Reserved1,
			JAVA_BioAPI_INPUT_BIR InputBIR,
			JAVA_BioAPI_IDENTIFY_POPULATION Population,
			JAVA_uint32	Reserved3,
			JAVA_uint32 MaxNoOfCandidates,
			JAVA_uint32 NoOfCandidates,
			JAVA_BioAPI_CANDIDATE[] CandidateArray,
			JAVA_sint32 Reserved4
				  )
				  throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Type == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(InputBIR == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Population == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(MaxNoOfCandidates == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(NoOfCandidates == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータサイズチェック
		if(CandidateArray == null || CandidateArray.length < MaxNoOfCandidates.value)
		{
			// Reached when CandidateArray is null or has fewer slots than MaxNoOfCandidates.value
			// asks for. For example, MaxNoOfCandidates 5 with an array of 4 fails here, before any
			// handle is borrowed.
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// Both stay null unless the input form is 3 or the population type is 2. Null is then what
		// the native side receives for them.
		byte[] birByte = null;
		byte[][] populationByte = null;

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 入力されたBIRの変換処理
			if(InputBIR.Form == 3)	// BIRｆｏｒｍ＝ＢＩＲ
			{
				// InputBIRを正式BIR変換する
				if(InputBIR.BIR == null)
				{
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}
				birByte = PalmSecureHelper.convertBIRToByte(InputBIR.BIR);
			}

			// The population size stays 0 for any population type other than 2, so in that case
			// only the type reaches the native side.
			int populationNoB = 0;
			// 母集団がBIR配列で指定された場合
			if(Population.Type == 2)
			{
				// ＩＦチェック
				if(	Population.BIRArray == null ||
						Population.BIRArray.Members == null ||
						Population.BIRArray.NumberOfMembers<=0 ||
						Population.BIRArray.NumberOfMembers > Population.BIRArray.Members.length
					) {

					// NumberOfMembers must lie in 1..Members.length, so 3 members declared with an
					// array of 2 fails here, and so does 0. These checks run after the handle was
					// borrowed, so the finally block still gives it back.
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// ＩＦチェック
				for(int i=0;i<Population.BIRArray.NumberOfMembers; i++) {
					// Only the first NumberOfMembers entries are checked and converted, and any
					// further entries of Members are ignored. The first null or wrongly typed
					// entry ends the call with ErrNumber 200.
					if(Population.BIRArray.Members[i] == null ||
						!(Population.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR)) {
						//ERR:入力パラメータエラー。
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
					}
				}
				// The count is narrowed to int for the native call. The bound checked above keeps
				// it no larger than Members.length.
				populationNoB = (int)Population.BIRArray.NumberOfMembers;
				populationByte = new byte[populationNoB][];
				for(int i=0;i<populationNoB; i++) {
					// BIRをバイナリに変換
					populationByte[i] = PalmSecureHelper.convertBIRToByte(Population.BIRArray.Members[i]);
				}
			}

			// 出力先インスタンス化
			LOCAL_LONG noCandidateReturned = new LOCAL_LONG();
			// The result arrays have a fixed 30 entries, whatever MaxNoOfCandidates asks for. The
			// native side fills them and reports how many are valid through noCandidateReturned.
			short[] typeInArray = new short[MAX_NUMBER_OF_RESULTS];
			long[] birInArray = new long[MAX_NUMBER_OF_RESULTS];
			int[] farAchieved = new int[MAX_NUMBER_OF_RESULTS];

			// NoOfCandidates receives the native count whatever ret holds, and it is set before
			// any candidate is copied.
			ret = BioAPI_IdentifyMatch(NativeAreaHandle, AttachHandle.value, Type.value, InputBIR.Form
									,birByte, Population.Type, populationNoB, populationByte
									,MaxNoOfCandidates.value, noCandidateReturned, typeInArray, birInArray
									,farAchieved);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を設定
			NoOfCandidates.value = noCandidateReturned.value;

			// Only the first noCandidateReturned entries of CandidateArray are replaced. A count
			// above 30, or above the array's length, makes the indexing throw, and the call then
			// ends as ErrNumber 400 with NoOfCandidates already set.
			for(int i=0; i < noCandidateReturned.value; i++)
			{
				// A new candidate object is stored at each index, so objects the caller put there
				// are replaced rather than filled in. Type, BIRInArray and FARAchieved come from
				// the same index of the three native arrays.
				CandidateArray[i] = new JAVA_BioAPI_CANDIDATE();
				CandidateArray[i].Type = typeInArray[i];
				CandidateArray[i].BIRInArray = birInArray[i];
				CandidateArray[i].FARAchieved = farAchieved[i];
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}


	/**
	 * BioAPI_Enroll
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Purpose               登録目的
	 * @param        BIRInputType          予約済み。この引数は使用しない。
	 * @param        NewTemplate           登録したテンプレートのＢＩＲハンドル(出力)
	 * @param        Reserved2             予約済み。この引数は使用しない。
	 * @param        Reserved3             予約済み。この引数は使用しない。
	 * @param        Reserved4             予約済み。この引数は使用しない。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_Enroll(
			JAVA_uint32 AttachHandle, 				// Ｉ：モジュールハンドル
	   		JAVA_uint8 Purpose, 					// Ｉ：登録目的
	   		JAVA_BioAPI_INPUT_BIR BIRInputType,		// Ｉ：予約領域
		 	JAVA_sint32 NewTemplate, 				// Ｏ：登録したテンプレートのＢＩＲハンドル
			JAVA_BioAPI_DATA Reserved2, 		// Ｉ：予約領域
	    	JAVA_sint32 Reserved3, 					// Ｉ：予約領域
			JAVA_sint32 Reserved4 					// Ｉ：予約領域
				)
				throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Purpose == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(NewTemplate == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				// As in the other wrappers, a handle borrowed here is released in finally whether
				// or not the enrollment succeeds.
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// The new template's BIR handle is returned through NewTemplate, which is why it must not
			// be null.
			LOCAL_INT newTemplate = new LOCAL_INT();

			// Purpose.value is forwarded as the storage purpose. BIRInputType and the three
			// Reserved arguments are never read, so they may be null.
			ret = BioAPI_Enroll(NativeAreaHandle, AttachHandle.value, Purpose.value, newTemplate);	// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を設定
			NewTemplate.value = newTemplate.value;

		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}


	/**
	 * BioAPI_Verify
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Reserved1             予約済み。フレームワークはこの引数を無視する。
	 * @param        Type                  ＢＩＲデータタイプ
	 * @param        Reserved2             予約済み。フレームワークはこの引数を無視する。
	 * @param        BIRInputType          ＢＩＲ入力タイプＩｉ
	 * @param        Reserved3             予約済み。フレームワークはこの引数を無視する。
	 * @param        Result                照合結果(出力)
	 * @param        Score                 照合結果スコア(出力)
	 * @param        FARPrecedence         予約済み。フレームワークはこの引数を無視する。
	 * @param        Reserved4             予約済み。フレームワークはこの引数を無視する。
	 * @param        Reserved5             予約済み。フレームワークはこの引数を無視する。
	 * @param        Reserved6             予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_Verify(
		JAVA_uint32			AttachHandle, 		// Ｉ：モジュールハンドル
		JAVA_sint32			Reserved1, 			// Ｉ：予約領域
		JAVA_sint32 		Type, 				// Ｉ：ＢＩＲデータタイプ
		JAVA_uint32     	Reserved2, 			// 予約済み
		JAVA_BioAPI_INPUT_BIR BIRInputType, 	// Ｉ：ＢＩＲ入力タイプＩｉ
		JAVA_sint32    		Reserved3, 			// 予約済み
		JAVA_uint32      	Result,		// Ｏ：照合結果
		JAVA_sint32			Score,		// Ｏ：照合結果スコア
		JAVA_sint32        	FARPrecedence, 		// 予約済み
		JAVA_BioAPI_DATA	Reserved4,			// 予約済み
    	JAVA_sint32 		Reserved5,			// Ｉ：予約領域
		JAVA_sint32 		Reserved6			// Ｉ：予約領域
				)
		throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(Type == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(BIRInputType == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Result == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Score == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// Stays null unless the input form is 3. In that case the record must be present, and it
		// is turned into bytes below.
		byte[] birByte = null;

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 入力されたBIRの変換処理
			if(BIRInputType.Form == 3)	// BIRｆｏｒｍ＝ＢＩＲ
			{
				// InputBIRを正式BIR変換する
				if(BIRInputType.BIR == null) {
					// 入力パラメータエラー
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// Same conversion as in VerifyMatch. Only this single record is matched, against
				// data the native side already holds for the module.
				birByte = PalmSecureHelper.convertBIRToByte(BIRInputType.BIR);
			}

			// インスタンス化
			LOCAL_LONG resultLongType = new LOCAL_LONG();
			LOCAL_INT	scoreIntType = new LOCAL_INT();

			// Result and Score are written whatever value ret holds.
			ret = BioAPI_Verify(NativeAreaHandle, AttachHandle.value, Type.value, BIRInputType.Form, birByte, resultLongType, scoreIntType);

			// 結果を設定
			Result.value = resultLongType.value;
			Score.value = scoreIntType.value;

		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}

		return(ret);
	}


	/**
	 * BioAPI_Identify
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Reserved1             予約済み。フレームワークはこの引数を無視する。
	 * @param        Type                  ＢＩＲデータタイプ
	 * @param        Reserved2             予約済み。フレームワークはこの引数を無視する。
	 * @param        Population            候補母集団のテンプレート
	 * @param        Reserved3             予約済み。フレームワークはこの引数を無視する。
	 * @param        MaxResults            最大認証件数（Arrayの必要要素数）
	 * @param        Result                認証件数(出力)
	 * @param        Array                 候補ＩＤの一覧(出力)
	 * @param        Timeout               予約済み。フレームワークはこの引数を無視する。
	 * @param        No_Use                予約済み。フレームワークはこの引数を無視する。
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_BioAPI_Identify(

		JAVA_uint32 AttachHandle,										// Ｉ：モジュールハンドル
		JAVA_sint32 Reserved1,											// Ｉ：予約領域
		JAVA_sint32 Type,												// Ｉ：ＢＩＲデータタイプ
		JAVA_uint32 Reserved2,											// Ｉ：予約領域
		JAVA_BioAPI_IDENTIFY_POPULATION Population,						// Ｉ：候補母集団のテンプレート
		JAVA_uint32 Reserved3,											// Ｉ：予約領域
		JAVA_uint32 MaxResults,											// Ｉ：最大認証件数
		JAVA_uint32 Result,												// Ｏ：認証件数
		JAVA_BioAPI_CANDIDATE[] Array,									// Ｏ：認証結果
		JAVA_sint32 Timeout,											// Ｉ：予約領域
		JAVA_sint32 No_Use												// Ｉ：予約領域
				  )
		throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Type == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Population == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(MaxResults == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Result == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータサイズチェック
		if(Array == null || Array.length < MaxResults.value)
		{
			// Same size rule as in IdentifyMatch: Array needs at least MaxResults.value slots.
			// MaxResults 10 with an array of 8 therefore fails with ErrNumber 200, before any
			// handle is borrowed.
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		byte[][] populationByte = null;

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// Stays 0, with populationByte null, for any population type other than 2.
			int populationNoB = 0;

			// 母集団がBIR配列で指定された場合
			if(Population.Type == 2)
			{
				// ＩＦチェック
				if(	Population.BIRArray == null ||
					Population.BIRArray.Members == null ||
					Population.BIRArray.NumberOfMembers<=0 ||
					Population.BIRArray.NumberOfMembers > Population.BIRArray.Members.length
					) {

					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// ＩＦチェック
				for(int i=0;i<Population.BIRArray.NumberOfMembers; i++) {
					if(Population.BIRArray.Members[i] == null
							|| !(Population.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR)) {

						//ERR:入力パラメータエラー。
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
					}
				}
				populationNoB = (int)Population.BIRArray.NumberOfMembers;
				populationByte = new byte[populationNoB][];
				// Bounded by populationByte.length, which equals populationNoB, so exactly the
				// members checked above are turned into bytes.
				for(int i=0;i<populationByte.length; i++) {
					// 変換
					populationByte[i] = PalmSecureHelper.convertBIRToByte(Population.BIRArray.Members[i]);
				}
			}

			// 出力先インスタンス化
			LOCAL_LONG outputResultNum = new LOCAL_LONG();
			// Fixed 30-entry output arrays, independent of MaxResults. The native side reports the
			// number of valid entries through outputResultNum.
			short[] outputCandidateType = new short[MAX_NUMBER_OF_RESULTS];
			long[] outputResultBIR = new long[MAX_NUMBER_OF_RESULTS];
			int[] outputFARAchieved = new int[MAX_NUMBER_OF_RESULTS];

			ret = BioAPI_Identify(NativeAreaHandle, AttachHandle.value, Type.value,Population.Type
							,populationNoB, populationByte, MaxResults.value, outputResultNum
							,outputCandidateType, outputResultBIR, outputFARAchieved);	// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を設定
			Result.value = outputResultNum.value;

			// Copies outputResultNum entries as new candidate objects. Result is set before the
			// loop, so it holds the native count even if the loop throws on a count above 30 or
			// above the length of Array.
			for(int i=0; i < outputResultNum.value; i++)
			{
				Array[i] = new JAVA_BioAPI_CANDIDATE();

				Array[i].Type = outputCandidateType[i];
				Array[i].BIRInArray = outputResultBIR[i];
				Array[i].FARAchieved = outputFARAchieved[i];
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	// ======================================================================
	// PalmSecure　独自関数
	// ======================================================================

	/**
	 * PvAPI_ApAuthenticate
	 * <br><br>
	 * @param        ApPassword            パスワード
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_ApAuthenticate
			(
				String  ApPassword		//IN パスワード文字列
			)
			throws PalmSecureException
	{
		long ret = 10L;

		// 入力パラメータエラーチェック
		if(ApPassword == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			// 文字コードをバイナリに変換
			byte[] password = ApPassword.getBytes("US-ASCII");

			// The password is encoded as US-ASCII, and String.getBytes replaces characters outside
			// that set with '?'. It is passed without a trailing 0 byte. This wrapper uses the
			// instance handle as it stands and never borrows one.
			ret = PvAPI_ApAuthenticate( NativeAreaHandle, password );			// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		return(ret);
	}

	/**
	 * PvAPI_SetProfile
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル(モジュールAttachで得られたハンドル）
	 * @param        ProfileSelect         設定項目
	 * @param        ProfileParam          設定値(数値）
	 * @param        Result                引数：NULL					※未使用項目
	 * @param        FARAchieved           引数：NULL					※未使用項目
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_SetProfile
	(
		JAVA_uint32   AttachHandle,			// Ｉ：モジュールＡｔｔａｃｈ時に取得したハンドル
		JAVA_uint32   ProfileSelect,		// Ｉ：設定項目
		JAVA_uint32   ProfileParam,			// Ｉ：設定値
		JAVA_uint32   Result,				// Ｉ：NULL
		JAVA_uint32   FARAchieved			// Ｉ：NULL
	)
	throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ProfileSelect == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ProfileParam == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
	       	if( NativeAreaHandle==0 ) {
	       		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
	       		createAreaFlg = true;
	       	}

			// Result and FARAchieved are never read and may be null. Only the module handle, the
			// item and the numeric setting are forwarded.
			ret = PvAPI_SetProfile( NativeAreaHandle, AttachHandle.value, ProfileSelect.value, ProfileParam.value );
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_SetProfile
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル(モジュールAttachで得られたハンドル）
	 * @param        ProfileSelect         設定項目
	 * @param        ProfileParam          設定値(文字列）
	 * @param        Result                引数：NULL					※未使用項目
	 * @param        FARAchieved           引数：NULL					※未使用項目
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_SetProfile
	(
		JAVA_uint32  	AttachHandle,		// Ｉ：モジュールＡｔｔａｃｈ時に取得したハンドル
		JAVA_uint32   	ProfileSelect,		// Ｉ：設定項目
		String       	ProfileParam,		// Ｉ：設定値
		JAVA_uint32 	Result,				// Ｉ：NULL（RFU）
		JAVA_uint32 	FARAchieved 		// Ｉ：NULL（RFU）
	)
	throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ProfileSelect == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
	       	if( NativeAreaHandle==0 ) {
	       		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
	       		createAreaFlg = true;
	       	}

			// param stays null when ProfileParam is null. A null string therefore reaches the
			// native side as a null array rather than being rejected as an argument error.
			byte[] param = null;
			if (ProfileParam != null) {
				byte[] tmp;
				// The string is encoded as Shift_JIS. An unsupported-encoding exception would be
				// caught below and reported as ErrNumber 400.
				tmp = ProfileParam.getBytes("Shift_JIS");

				// 終端コード分を加えた領域にコピーする
				int  byteSize = tmp.length;
				// One extra byte is allocated and left at 0, which makes the string
				// zero-terminated. "ABC" encodes to 3 bytes and becomes a 4-byte array with 0 at
				// index 3.
				param = new byte[byteSize + 1];

				System.arraycopy(tmp, 0, param, 0, byteSize);
			}

			ret = PvAPI_SetProfile(  NativeAreaHandle, AttachHandle.value, ProfileSelect.value, param);		// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_SetProfile
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル(モジュールAttachで得られたハンドル）
	 * @param        ProfileSelect         設定項目
	 * @param        ProfileParam          設定値(文字列＋キャプチャ共有モード）
	 * @param        Result                引数：NULL					※未使用項目
	 * @param        FARAchieved           引数：NULL					※未使用項目
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果）。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_SetProfile
	(
		JAVA_uint32 				AttachHandle,	// Ｉ：モジュールＡｔｔａｃｈ時に取得したハンドル
		JAVA_uint32 				ProfileSelect,	// Ｉ：設定項目
		JAVA_PvAPI_SharedCaptureDataInfo 		ProfileParam,		// Ｉ：設定値
		JAVA_uint32					Result,			// Ｉ：NULL
		JAVA_uint32 			FARAchieved 			// Ｉ：NULL
	)
	throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(ProfileSelect == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ProfileParam == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
	       	if( NativeAreaHandle==0 ) {
	       		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
	       		createAreaFlg = true;
	       	}

			byte[] param = null;
			// As in the string overload, a null key is passed as a null array and a present key
			// gets a trailing 0 byte. uiSharedMode is forwarded separately as a number.
			if (ProfileParam.szCaptureSharedKey != null) {
				byte[] tmpParam = (ProfileParam.szCaptureSharedKey).getBytes("Shift_JIS");

				// 終端コード分を加えた領域にコピーする
				int byteSize = tmpParam.length;
				param = new byte[byteSize + 1];

				System.arraycopy(tmpParam, 0, param, 0, byteSize);
			}

			ret = PvAPI_SetProfile( NativeAreaHandle, AttachHandle.value, ProfileSelect.value
									,ProfileParam.uiSharedMode,param);			// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_GetExData
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        BufferIndex           拡張バッファの位置
	 * @param        ExData                拡張データ(出力)
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_GetExData(
			JAVA_uint32 AttachHandle,
			JAVA_uint32 BufferIndex,
			JAVA_BioAPI_DATA ExData
				)
		throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(BufferIndex == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ExData == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG tmpExDataLeng = new LOCAL_LONG();
			byte[] tmpExDataByte = new byte[TEMPLATE_SIZE_MAX];		//Templateサイズよりも小さいはずなので、
																	//その値を利用

			ret = PvAPI_GetExData(NativeAreaHandle, AttachHandle.value,BufferIndex.value,tmpExDataLeng,tmpExDataByte);	// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を設定
			ExData.Length = tmpExDataLeng.value;

			// Length comes from the native side whatever ret holds. A length of 0 leaves Data null
			// rather than pointing it at an empty array.
			if( ExData.Length != 0L )
			{
				// Only the reported length is copied out of the 40960-byte buffer, so a length of
				// 120 yields a 120-byte Data array. A length above 40960, or a negative one, makes
				// the allocation or the copy throw, and the call ends as ErrNumber 400.
				byte[] dataByte = new byte[(int)tmpExDataLeng.value];
				System.arraycopy(tmpExDataByte,0,dataByte,0,(int)tmpExDataLeng.value);
				ExData.Data = dataByte;
			}
			else
			{
				ExData.Data = null;
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}


	/**
	 * PvAPI_GetErrorInfo
	 * <br><br>
	 * @param        ErrorInfo             エラー情報(出力)
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public void JAVA_PvAPI_GetErrorInfo
			(
				JAVA_PvAPI_ErrorInfo ErrorInfo
			)
			throws PalmSecureException
	{
		// 入力パラメータエラーチェック
		if(ErrorInfo == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}
		try
		{
			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG tmpErrorLevel = new LOCAL_LONG();
			LOCAL_LONG tmpErrorCode = new LOCAL_LONG();
			LOCAL_LONG tmpErrorDetail = new LOCAL_LONG();
			LOCAL_LONG tmpErrorModule = new LOCAL_LONG();
			LOCAL_LONG tmpErrorOptional1 = new LOCAL_LONG();
			LOCAL_LONG tmpErrorOptional2 = new LOCAL_LONG();

			// Fresh 4-element arrays for APIInfo and ErrorInfo3 are made on every call and handed
			// to ErrorInfo as they are, so two calls never share an array.
			long[] tmpAPIInfo = new long[4];
			LOCAL_LONG tmpErrorInfo1 = new LOCAL_LONG();
			LOCAL_LONG tmpErrorInfo2 = new LOCAL_LONG();
			long[] tmpErrorInfo3 = new long[4];

			// The native result is not kept, since this wrapper returns void, and only a thrown
			// exception signals a failure here. Like ApAuthenticate, it uses the instance handle
			// without borrowing one.
			PvAPI_GetErrorInfo(NativeAreaHandle, tmpErrorLevel
								, tmpErrorCode, tmpErrorDetail, tmpErrorModule
								, tmpErrorOptional1, tmpErrorOptional2
								, tmpAPIInfo
								, tmpErrorInfo1, tmpErrorInfo2
								, tmpErrorInfo3);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果を変換
			ErrorInfo.ErrorLevel = tmpErrorLevel.value;
			ErrorInfo.ErrorCode = tmpErrorCode.value;
			ErrorInfo.ErrorDetail = tmpErrorDetail.value;
			ErrorInfo.ErrorModule = tmpErrorModule.value;
			ErrorInfo.ErrorOptional1 = tmpErrorOptional1.value;
			ErrorInfo.ErrorOptional2 = tmpErrorOptional2.value;
			ErrorInfo.APIInfo = tmpAPIInfo;
			ErrorInfo.ErrorInfo1 = tmpErrorInfo1.value;
			ErrorInfo.ErrorInfo2 = tmpErrorInfo2.value;
			ErrorInfo.ErrorInfo3 = tmpErrorInfo3;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}

	}

	/**
	 * PvAPI_Sense
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        WaitTime              待ち時間(100ms単位）
	 * @param        RetryTime             リトライ間隔(100ms単位）
	 * @param        Remoted               プリセットID
	 * @param        Reserved              予約
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_Sense(
			JAVA_uint32	AttachHandle,
			JAVA_uint32	WaitTime,
			JAVA_uint32	RetryTime,
			JAVA_uint32	Remoted,
			JAVA_uint32	Reserved
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(WaitTime == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(RetryTime == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Remoted == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Reserved == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// All five values are required to be non-null and are forwarded as numbers. WaitTime
			// and RetryTime count units of 100 ms, so WaitTime 50 with RetryTime 5 means up to
			// five seconds of waiting with a retry every half second.
			ret = PvAPI_Sense(NativeAreaHandle, AttachHandle.value, WaitTime.value, RetryTime.value, Remoted.value, Reserved.value);	// ＢＩＯＡＰＩ関数の呼び出し
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_Cancel
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        ErrorInfo             エラー情報(出力)
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_Cancel
			(
				JAVA_uint32	AttachHandle,
				JAVA_PvAPI_ErrorInfo ErrorInfo
			)
			throws PalmSecureException
	{
		long ret = 10L;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(ErrorInfo == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG tmpErrorLevel = new LOCAL_LONG();
			LOCAL_LONG tmpErrorCode = new LOCAL_LONG();
			LOCAL_LONG tmpErrorDetail = new LOCAL_LONG();
			LOCAL_LONG tmpErrorModule = new LOCAL_LONG();
			LOCAL_LONG tmpErrorOptional1 = new LOCAL_LONG();
			LOCAL_LONG tmpErrorOptional2 = new LOCAL_LONG();

			long[] tmpAPIInfo = new long[4];
			LOCAL_LONG tmpErrorInfo1 = new LOCAL_LONG();
			LOCAL_LONG tmpErrorInfo2 = new LOCAL_LONG();
			long[] tmpErrorInfo3 = new long[4];

			// Returns the native result and, like GetErrorInfo, fills ErrorInfo from fresh holders
			// and 4-element arrays whatever ret holds. It uses the instance handle as it stands
			// and does not borrow one.
			ret = PvAPI_Cancel(NativeAreaHandle, AttachHandle.value, tmpErrorLevel
						, tmpErrorCode, tmpErrorDetail, tmpErrorModule
						, tmpErrorOptional1, tmpErrorOptional2
						, tmpAPIInfo
						, tmpErrorInfo1, tmpErrorInfo2
						, tmpErrorInfo3
						);			// ＢＩＯＡＰＩ関数の呼び出し

			// 結果の設定（変換）
			ErrorInfo.ErrorLevel = tmpErrorLevel.value;
			ErrorInfo.ErrorCode = tmpErrorCode.value;
			ErrorInfo.ErrorDetail = tmpErrorDetail.value;
			ErrorInfo.ErrorModule = tmpErrorModule.value;
			ErrorInfo.ErrorOptional1 = tmpErrorOptional1.value;
			ErrorInfo.ErrorOptional2 = tmpErrorOptional2.value;
			ErrorInfo.APIInfo = tmpAPIInfo;
			ErrorInfo.ErrorInfo1 = tmpErrorInfo1.value;
			ErrorInfo.ErrorInfo2 = tmpErrorInfo2.value;
			ErrorInfo.ErrorInfo3 = tmpErrorInfo3;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		return(ret);
	}

	/**
	 * PvAPI_PreSetProfile
	 * <br><br>
	 * @param        ProfileSelect         設定項目（1：センサ情報を指定）
	 * @param        ProfileParam          事前プロファイルデータ
	 * @param        Reserved2             未使用
	 * @param        Reserved3             未使用
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_PreSetProfile
			(
				JAVA_uint32 ProfileSelect,
				Object ProfileParam,				// JAVA_PvAPI_SensorInfo or JAVA_uint32
				JAVA_uint32 Reserved2,
				Object Reserved3
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(ProfileSelect == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(ProfileParam == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// No module handle is involved here, only the area handle. Reserved2 and Reserved3 are
		// never read, so they may be null.
		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 設定項目が1の場合はセンサ情報、それ以外は数値を設定する
			if(ProfileSelect.value==1)
			{
				// Item 1 requires a JAVA_PvAPI_SensorInfo with a non-null szUnitNo.
				if( !(ProfileParam instanceof JAVA_PvAPI_SensorInfo) ) {
					// 入力パラメータエラー。
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// A missing unit number is rejected before any encoding, so item 1 never reaches
				// the native side with a null string.
				if( ((JAVA_PvAPI_SensorInfo) ProfileParam).szUnitNo==null ) {
					// 入力パラメータエラー。
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// 変換用のデータを事前にインスタンス化
				LOCAL_LONG tmpSerialNo = new LOCAL_LONG();
				// The serial number passes through a LOCAL_LONG only to hold the value, and
				// nothing is read back from it.
				byte[] tmpByte = null;

				// リテラル的な値の設定
				tmpSerialNo.value = ((JAVA_PvAPI_SensorInfo) ProfileParam).uiSerialNo;
				// Unlike the string overloads of SetProfile, the Shift_JIS bytes get no trailing 0
				// byte here.
				tmpByte = ((JAVA_PvAPI_SensorInfo) ProfileParam).szUnitNo.getBytes("Shift_JIS");

				// Item 1 goes to the native variant that takes a serial number and unit ID bytes.
				// Every other item goes to the variant that takes a single number from a
				// JAVA_uint32.
				ret = PvAPI_PreSetProfile_1(NativeAreaHandle, ProfileSelect.value, tmpSerialNo.value,tmpByte);
			}
			else
			{
				// パラメータエラーチェック
				if(! (ProfileParam instanceof JAVA_uint32) ) {
					// 入力パラメータエラー。
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}
				// Any item other than 1 requires ProfileParam to be a JAVA_uint32, and only its value
				// is sent.
				ret = PvAPI_PreSetProfile_2(NativeAreaHandle, ProfileSelect.value, ((JAVA_uint32) ProfileParam).value);
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_PresetIdentifyPopulation
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        Data                  母集団リスト
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_PresetIdentifyPopulation(
			JAVA_uint32 AttachHandle,
			JAVA_BioAPI_IDENTIFY_POPULATION Data
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		// 入力パラメータエラーチェック
		if(AttachHandle == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		// 入力パラメータエラーチェック
		if(Data == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		byte[][] populationByte = null;

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// Same population handling as in the identify wrappers: a type other than 2 sends a
			// count of 0 and a null array.
			int populationNoB = 0;

			// 母集団がBIR配列で指定された場合
			if(Data.Type == 2)
			{
				// ＩＦチェック
				if(	   Data.BIRArray == null
					|| Data.BIRArray.Members == null
					|| Data.BIRArray.NumberOfMembers<=0
					|| Data.BIRArray.NumberOfMembers > Data.BIRArray.Members.length
					) {

					// 入力パラメータエラー。
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}

				// 要素毎のBIRチェック
				for(int i=0;i<Data.BIRArray.NumberOfMembers; i++) {
					// Each of the first NumberOfMembers entries must be a non-null
					// JAVA_BioAPI_BIR. The first bad entry ends the call with ErrNumber 200, and
					// the borrowed handle is still freed in finally.
					if(Data.BIRArray.Members[i]==null
						  || !(Data.BIRArray.Members[i] instanceof JAVA_BioAPI_BIR )) {
						//ERR:入力パラメータエラー。
						PalmSecureException e = new PalmSecureException();
						e.ErrNumber = 200;
						throw e;
					}
				}

				// 個数設定
				populationNoB = (int)Data.BIRArray.NumberOfMembers;

				// One byte array per member, made by the same PalmSecureHelper conversion the
				// match wrappers use. A population preset here is therefore encoded the same way
				// as one passed to JAVA_BioAPI_Identify.
				populationByte = new byte[populationNoB][];

				// BIRの値を設定
				for(int i=0;i<populationNoB; i++) {
					// BIRをバイナリに変換
					populationByte[i] = PalmSecureHelper.convertBIRToByte(Data.BIRArray.Members[i]);
				}
			}

			// Only the type, the count and the converted records are sent. The Java population
			// object itself is not changed.
			ret = PvAPI_PresetIdentifyPopulation(NativeAreaHandle, AttachHandle.value, Data.Type
			, populationNoB, populationByte);			// ＢＩＯＡＰＩ関数の呼び出し

		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した場合
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_GetConnectSensorInfoEx
	 * <br><br>
	 * @param        SensorNum             接続台数(出力)
	 * @param        SensorInfo            センサ情報（接続台数分）。呼び出し側で8要素以上の配列を確保して渡す
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_GetConnectSensorInfoEx(
			JAVA_uint32 SensorNum,
			JAVA_PvAPI_SensorInfoEx[] SensorInfo
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(SensorNum == null)
		{
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		//入力パラメータエラーチェック
		if(    SensorInfo == null
			|| SensorInfo.length < 8
			) {

			// Reached when SensorInfo is null or has fewer than 8 slots, for example an array of
			// 4. This happens before any handle is borrowed.
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
	       	if( NativeAreaHandle==0 ) {
	       		NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
	       		createAreaFlg = true;
	       	}

			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG tmpSensorUnitsNoA = new LOCAL_LONG();
			// Every output array has 8 entries, matching the check that SensorInfo holds at
			// least 8.
			long[] tmpdwSerialNoA 			= new long[8];
			byte[][] tmpSensorUnitNoA 	= new byte[8][];
			long[] tmpdwSensorA 				= new long[8];
			long[] tmpdwFwVersionA 			= new long[8];
			long[] tmpdwFwLevelA 			= new long[8];
			byte[][] tmpAuthMethodA 		= new byte[8][];

			ret = PvAPI_GetConnectSensorInfoEx(NativeAreaHandle, tmpSensorUnitsNoA
									, tmpdwSerialNoA, tmpSensorUnitNoA, tmpdwSensorA
									, tmpdwFwVersionA, tmpdwFwLevelA, tmpAuthMethodA
									);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果の設定(個数)
			SensorNum.value = tmpSensorUnitsNoA.value;

			// The count comes from the native side, and only that many entries of SensorInfo are
			// replaced. A count above 8 makes the indexing throw, which ends as error 400.
			for(int i=0; i < tmpSensorUnitsNoA.value; i++)
			{
				// A new object replaces each of the first SensorUnitsNoA entries. Later entries of
				// SensorInfo keep whatever the caller put there.
				SensorInfo[i] = new JAVA_PvAPI_SensorInfoEx();
				SensorInfo[i].uiSerialNo 	= tmpdwSerialNoA[i];
				// The unit ID bytes are read up to the first 0 byte, so 'A','B',0 gives n = 2 and
				// the string "AB". With no 0 byte, n equals the array length and the whole array
				// is decoded. A null entry from the native side throws here and ends as ErrNumber
				// 400.
				int n = 0;
				for (n = 0;n < tmpSensorUnitNoA[i].length;n++) {
					if (tmpSensorUnitNoA[i][n] == 0x00) {
						break;
					}
				}
				// n is 0 when the first byte is 0 or the native array is empty, and the unit ID is
				// then an empty string.
				if (n == 0) {	// 先頭が終端(空文字列)
					SensorInfo[i].szUnitNo = new String("");
				}
				else {
					SensorInfo[i].szUnitNo = new String(tmpSensorUnitNoA[i], 0, n, "Shift_JIS");
				}
				SensorInfo[i].uiSensor 		= tmpdwSensorA[i];
				SensorInfo[i].uiFwVersion 	= tmpdwFwVersionA[i];
				SensorInfo[i].uiFwLevel 	= tmpdwFwLevelA[i];
				SensorInfo[i].szReserve 	= null;
			}
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_GetLibraryInfo
	 * <br><br>
	 * @param        lbinfo	ライブラリ情報(出力)
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_GetLibraryInfo
			(
				JAVA_PvAPI_LBINFO lbinfo
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(    lbinfo == null
			|| !(lbinfo instanceof JAVA_PvAPI_LBINFO)
			) {
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG dwLibVersion 			= new LOCAL_LONG();
			LOCAL_LONG dwLibLevel 				= new LOCAL_LONG();
			LOCAL_LONG dwLibSubCounter	 		= new LOCAL_LONG();
			// The receive sizes are fixed: 16 bytes each for the driver version and the unit ID
			// text, plus 496 reserved bytes. The text buffers are turned into strings below by
			// stopping at the first 0 byte.
			byte[] drvVersion 					= new byte[16];
			LOCAL_LONG dwFwVersion 				= new LOCAL_LONG();
			LOCAL_LONG dwFwLevel 				= new LOCAL_LONG();
			LOCAL_LONG dwSensorKind			 	= new LOCAL_LONG();
			LOCAL_LONG dwSensorExtKind 			= new LOCAL_LONG();
			LOCAL_LONG dwSerialNo 				= new LOCAL_LONG();
			byte[] unitNo 						= new byte[16];
			LOCAL_LONG dwLoopMode 				= new LOCAL_LONG();
			LOCAL_LONG dwCompressMode 			= new LOCAL_LONG();
			LOCAL_LONG driverKind 				= new LOCAL_LONG();
			LOCAL_LONG dwEdition 				= new LOCAL_LONG();
			byte[] reserve 						= new byte[496];

			ret = PvAPI_GetLibraryInfo(NativeAreaHandle
										,dwLibVersion,dwLibLevel,dwLibSubCounter,drvVersion,
										dwFwVersion,dwFwLevel,dwSensorKind,dwSensorExtKind,
										dwSerialNo,unitNo,dwLoopMode,dwCompressMode,
										driverKind,dwEdition,reserve
										);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果の設定（変換）
			lbinfo.uiLibVersion 		= dwLibVersion.value;
			lbinfo.uiLibLevel 			= dwLibLevel.value;
			lbinfo.uiLibSubCounter 		= dwLibSubCounter.value;

			// Scans the driver version bytes for the first 0. Bytes '1','.','0',0 give n = 3 and
			// the string "1.0", while 16 non-zero bytes give n = 16 and the whole buffer is
			// decoded as Shift_JIS.
			int n = 0;
			for (n = 0;n < drvVersion.length;n++) {
				if (drvVersion[n] == 0x00) {
					break;
				}
			}
			if (n == 0) {	// 先頭が終端(空文字列)
				lbinfo.szDrvVersion = new String("");
			}
			else {
				lbinfo.szDrvVersion     = new String(drvVersion, 0, n, "Shift_JIS");
			}
			lbinfo.uiFwVersion 			= dwFwVersion.value;
			lbinfo.uiFwLevel 			= dwFwLevel.value;
			lbinfo.uiSensorKind 		= dwSensorKind.value;
			lbinfo.uiSensorExtKind 		= dwSensorExtKind.value;
			lbinfo.uiSerialNo 			= dwSerialNo.value;

			// n is reused and restarts from 0 for the unit ID buffer, which follows the same
			// first-0-byte rule.
			for (n = 0;n < unitNo.length;n++) {
				if (unitNo[n] == 0x00) {
					break;
				}
			}
			if (n == 0) {	// 先頭が終端(空文字列)
				lbinfo.szUnitNo = new String("");
			}
			else {
				lbinfo.szUnitNo			= new String(unitNo, 0, n, "Shift_JIS");
			}
			lbinfo.uiLoopMode 			= dwLoopMode.value;
			lbinfo.uiCompressMode = dwCompressMode.value;
			lbinfo.uiDriverKind = driverKind.value;
			lbinfo.uiEdition	= dwEdition.value;
			lbinfo.szReserve	= null;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	/**
	 * PvAPI_GetTemplateInfoEx
	 * <br><br>
	 * @param        AttachHandle          モジュールハンドル
	 * @param        InputBIR              入力ＢＩＲ
	 * @param        TemplateInfo          ＢＩＲ情報(出力)
	 * @return       サービスの実行結果(ＢＩＯＡＰＩの処理結果)。
	 *
	 * @exception PalmSecureException 入力パラメータ設定不備。
	 */
	public long JAVA_PvAPI_GetTemplateInfoEx(
			JAVA_uint32					AttachHandle,
			JAVA_BioAPI_INPUT_BIR		InputBIR,
			JAVA_PvAPI_TemplateInfoEx 		TemplateInfo
			)
			throws PalmSecureException
	{
		long ret = 10L;
		boolean createAreaFlg = false;

		//入力パラメータエラーチェック
		if(    	AttachHandle == null
				|| InputBIR == null
				|| TemplateInfo == null
			) {
			// One combined check: if any of the three arguments is null, the call fails with
			// ErrNumber 200 before a handle is borrowed.
			PalmSecureException e = new PalmSecureException();
			e.ErrNumber = 200;
			throw e;
		}

		try
		{
			/* Native領域のハンドル(AttachHandle_JNI)が取得できていないなら、取得しに行く */
			if( NativeAreaHandle==0 ) {
				NativeAreaHandle = getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_GET, 0);
				createAreaFlg = true;
			}

			// Null unless the input form is 3. Other forms send only InputBIR.Form to the native
			// side.
			byte[] birByte = null;

			// BIRタイプチェック
			if(InputBIR.Form == 3)	{// BIRｆｏｒｍ＝ＢＩＲ
				// InputBIRを正式BIR変換する
				if(InputBIR.BIR == null) {
					PalmSecureException e = new PalmSecureException();
					e.ErrNumber = 200;
					throw e;
				}
				birByte = PalmSecureHelper.convertBIRToByte(InputBIR.BIR);
			}


			// 変換用のデータを事前にインスタンス化
			LOCAL_LONG dwVersion 				= new LOCAL_LONG();
			LOCAL_LONG dwSensorKind 			= new LOCAL_LONG();
			LOCAL_LONG dwGuideMode 				= new LOCAL_LONG();
			LOCAL_LONG dwCompressMode 			= new LOCAL_LONG();
			LOCAL_LONG dwExtractKind 			= new LOCAL_LONG();
			LOCAL_LONG dwIndexKind 				= new LOCAL_LONG();
			LOCAL_LONG dwSensorExtKind 			= new LOCAL_LONG();
			LOCAL_LONG dwM2ExtInfo 				= new LOCAL_LONG();
			LOCAL_LONG dwDataExtInfo 			= new LOCAL_LONG();
			LOCAL_LONG dwGExtendedMode 			= new LOCAL_LONG();
			// 472 reserved bytes are received. Ten numeric fields come back through LOCAL_LONG
			// holders and are copied into TemplateInfo below, whatever ret holds.
			byte[] reserve 						= new byte[472];

			ret = PvAPI_GetTemplateInfoEx(NativeAreaHandle
							, AttachHandle.value, InputBIR.Form
							, birByte,dwVersion,dwSensorKind
							,dwGuideMode,dwCompressMode,dwExtractKind
							,dwIndexKind,dwSensorExtKind,dwM2ExtInfo
							,dwDataExtInfo,dwGExtendedMode,reserve
							);		// ＢＩＯＡＰＩ関数の呼び出し

			// 結果の設定
			TemplateInfo.uiVersion 			= dwVersion.value;
			TemplateInfo.uiSensor 			= dwSensorKind.value;
			TemplateInfo.uiGuideMode 		= dwGuideMode.value;
			TemplateInfo.uiCompressMode 	= dwCompressMode.value;
			TemplateInfo.uiExtractKind 		= dwExtractKind.value;
			TemplateInfo.uiIndexKind 		= dwIndexKind.value;
			TemplateInfo.uiSensorExtKind 	= dwSensorExtKind.value;
			TemplateInfo.uiM2ExtInfo 		= dwM2ExtInfo.value;
			TemplateInfo.uiDataExtInfo 		= dwDataExtInfo.value;
			TemplateInfo.uiGExtendedMode 	= dwGExtendedMode.value;
			TemplateInfo.szReserve 			= null;
		}
		catch(PalmSecureException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// 内部エラーが発生した為。
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 400;
			pe.ErrCause = e;
			throw pe;
		}
		finally
		{
			if ( createAreaFlg == true )
			{
				getAndFreeNativeAreaHandle(NATIVE_AREA_HANDLE_FREE, NativeAreaHandle);
				NativeAreaHandle = 0;
			}
		}
		return(ret);
	}

	// ======================================================================
	// BIRから抽出した情報取得用
	// ======================================================================

	/**
	 * ＢＩＲ全体を分解して、ＢＩＲ情報に変換する
	 *
	 * @param birData   JAVA_BioAPI_BIR構造体のバイナリデータ
	 * @param outData   ＢＩＲ情報格納先
	 * @exception PalmSecureException ＢＩＲ変換に失敗した場合
	 * @exception IOException 有りませんよ
	 */
	private void convertByteToBioAPI_BIR(byte[] birData, JAVA_BioAPI_BIR outData) throws PalmSecureException, IOException {
		try {
			// Decodes into a temporary object and then copies Header, BiometricData and Signature
			// into outData. The object the caller passed in therefore carries the result.
			JAVA_BioAPI_BIR data = PalmSecureHelper.convertByteToBIR(birData);

			outData.Header = data.Header;
			outData.BiometricData = data.BiometricData;
			outData.Signature = data.Signature;
		}
		catch(Exception e) {
			// Any failure, including a PalmSecureException from the helper, is reported as
			// ErrNumber 200 with the cause kept. JAVA_BioAPI_GetBIRFromHandle then rethrows it
			// unchanged.
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 200;
			pe.ErrCause = e;
			throw pe;
		}
	}


	/**
	 * ＢＩＲヘッダのバイナリデータから、JAVA_BioAPI_BIR_HEADERの各項目を取り出して設定する
	 *
	 * @param headerData 	ＢＩＲヘッダのバイナリデータ
	 * @param outData	ＢＩＲヘッダ格納先
	 * @exception PalmSecureException 変換に失敗した場合
	 * @exception IOException 有りませんよ
	 */
	private void convertByteToBioAPI_BIR_HEADER(byte[] headerData, JAVA_BioAPI_BIR_HEADER outData) throws PalmSecureException, IOException {
		try {
			// Same pattern for a header alone: decode with PalmSecureHelper, then copy each field
			// into outData.
			JAVA_BioAPI_BIR_HEADER data = PalmSecureHelper.convertByteToBirHeader(headerData);

			// outData gets its own new Format object, and only FormatOwner and FormatID are copied
			// into it. outData therefore does not share the decoded object's Format.
			outData.Format = new JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT();
			outData.Length = data.Length;
			outData.HeaderVersion = data.HeaderVersion;
			outData.Type = data.Type;
			outData.Format.FormatOwner = data.Format.FormatOwner;
			outData.Format.FormatID = data.Format.FormatID;
			outData.Quality = data.Quality;
			outData.Purpose = data.Purpose;
			outData.FactorsMask = data.FactorsMask;
		}
		catch(Exception e) {
			// Failures become ErrNumber 200, with the original exception kept as ErrCause.
			PalmSecureException pe = new PalmSecureException();
			pe.ErrNumber = 200;
			pe.ErrCause = e;
			throw pe;
		}
	}

}
