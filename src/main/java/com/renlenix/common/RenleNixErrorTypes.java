/*
 * Defines client-side int error codes, grouped by comment into numeric bands for each subsystem:
 * general 0-10, parser 100s, AIDL 200s, transport and IPC in the 300-1000s, database 2000 and UDP
 * 3000s. The class also has one check for success. The codes are plain ints, so the compiler
 * accepts any int where one is expected, including a value from another code class.
 */
package com.renlenix.common;

public class RenleNixErrorTypes {
	public static final int NoError = 0;
	public static final int NotImplemented = 1;
	public static final int UnknownError = 2;
	public static final int CriticalError = 3;
	public static final int LoginFailure = 4;
	public static final int AlarmArrivedInWrongState = 5;
	public static final int LoginTimeOut = 6;
	public static final int NothingDone = 7;
	public static final int ConnectionClosed = 8;
	public static final int NullParameter = 9;
	public static final int AlreadyInProgress = 10;

	// Parser
	public static final int ParserSerializeError = 100;
	public static final int ParserDeserializeError = 101;
	public static final int ParserUnknownEventType = 102;

	// AidlParser
	public static final int AidlParserCannotAddEvent = 200;
	public static final int AildParserSerializeError = 201;
	public static final int AidlCannotAddNullEvent = 202;

	// BufferedListener
	public static final int BufferInterfaceNotInitialized = 300;
	// ASynchronousHttpClient
	public static final int HttpExecuteError = 302;
	public static final int IncorrectURI = 301;
	public static final int JsonParserException = 303;
	public static final int UnexpectedException = 304;
	// UdpClient
	public static final int InvalidHeader = 3000;
	public static final int InvalidCryptLevel = 3001;
	public static final int EncryptionError = 3002;

	// DB
	public static final int DataBaseQueryError = 2000;

	// TaskQueue
	public static final int TaskCanceled = 400;
	public static final int TaskQueueNullEvent = 401;
	public static final int TaskQueueNullQueue = 402;
	public static final int TaskQueueError = 403;

	// Asynchronous Http Client
	public static final int HttpClientException = 501;
	public static final int HttpEntityException = 502;

	// TCPClient
	public static final int TcpConnectError = 503;
	public static final int TcpConnectionClosed = 504;
	public static final int TcpSendError = 505;
	/**
	 * TcpReadDataException is 500, and the other TCP codes spread over 503-505, 601-604 and 804. A
	 * range check therefore cannot pick out TCP errors, so compare against the named constants.
	 */
	public static final int TcpReadDataException = 500;
	public static final int TcpReadThreadExited = 804;
	public static final int TcpNotConnected = 604;
	public static final int TcpCannotConnect = 602;
	public static final int TcpNetworkDown = 601;
	public static final int TcpDisconnectError = 603;

	// IPC
	public static final int IpcNoObserverConnected = 900;
	public static final int IpcDeliveryError = 901;
	/**
	 * IpcErrorOnSetObserver is 1000, the same number as WebServerErrorTypes.GENERIC_ERROR, so a
	 * bare code has to be read together with the class it came from.
	 */
	public static final int IpcErrorOnSetObserver = 1000;
	public static final int IpcUnbindError = 1001;
	public static final int IpcSendEventError = 1002;

	/**
	 * Returns true only when aError equals NoError (0), and every other value, negatives included,
	 * counts as a failure. For example, IsErrorOk(7) is false even though 7 is NothingDone.
	 */
	public static boolean IsErrorOk(int aError) {
		return ((aError == 0) ? true : false);
	}
}
