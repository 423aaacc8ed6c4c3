/*
 * Reads an identity card through an RFID reader while a remote Thrift EncryptionService does the
 * cryptography. The public getIDInfoString entry points initialise the reader, open a framed
 * binary socket to the server and authenticate the reader with the server. They then run a
 * card-and-server challenge exchange, read the card files and send them for server-side
 * decryption, returning the server's result string. Private steps talk to the reader through
 * numbered RFIDReader control calls and to the server through authClient, sharing fields
 * (createResponse's state machine id, the reusable encrypt and decrypt requests, externalRandom,
 * cardFileInfo), so they must run in the order the entry points use. Card steps report failure by
 * returning null or false, and a COMException in most of them also sets reader to null so that
 * later card steps fail at once.
 */
package com.bit.rfid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bit.listener.ReadListener;
import com.bit.rfid.SubExceptions.COMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;

import unnamed.CreateRequest;
import unnamed.CreateRsp;
import unnamed.DecryptReq;
import unnamed.DecryptResponse;
import unnamed.EncryptReq;
import unnamed.EncryptRsp;
import unnamed.EncryptionService;
import unnamed.Logger;

/**
 * The fields below carry data from one step of a read to the next and are overwritten by the next
 * read on the same instance.
 */
public class Authentication {

	private RFIDReader reader = null;
	private CreateRequest createRequest = null;
	/**
	 * Set by authServerReader; its statMachId names the server-side session that the later encrypt
	 * and decrypt requests of the same read refer to.
	 */
	private CreateRsp createResponse = null;
	/**
	 * Built by serverAuthStep stage 0 and reused by serverAuth, which keeps its state machine id
	 * and certificate and adds the stage 1 randoms.
	 */
	private EncryptReq encryptRequest = null;
	/**
	 * Built by serverAuthStep stage 1 with cardFileInfo as its data and reused by
	 * serverGetCardInfo, which replaces the data with externalRandom.
	 */
	private DecryptReq decryptRequest = null;
	private DecryptResponse decryptResponse = null;
	private EncryptionService.Client authClient = null;
	private TSocket socket = null;

	private String cardSerial = null;
	/**
	 * The card's challenge reply, filled by getExternalRandom or encryptAuthRand and sent by
	 * serverGetCardInfo.
	 */
	private String externalRandom;
	/**
	 * Contents of card file 6002, sent as the certificate in both the encrypt and the decrypt
	 * exchanges.
	 */
	private String cardBasicInfo;
    /**
     * The four card files joined with '&' by readIdCardFiles; it must be filled before
     * serverAuthStep stage 1 reads it.
     */
    private String cardFileInfo;
    /**
     * Reader serial: hex text when set by initReaderCmd, byte2String text when set by initReader.
     */
    private String readerSn;
    /**
     * Hex of the reader's reply to the command sent in initReaderCmd; authServerReader passes it
     * to the server as the random.
     */
    private String readerCmdResult;
    /**
     * Result of testMultiApdu; chooses whether the first authentication round uses one combined
     * card call or two separate ones.
     */
    private Boolean multiApduSupported;
	/**
	 * Concatenated step timings; only the no-argument getIDInfoString resets it.
	 */
	private String timeLog = null;
	/**
	 * Start of the current timed step; each entry point sets it before its first recordStep.
	 */
	long lastTimeMillis = 0;

	
	private Context context;
	private String comType;
	private String uartComName;
	private String ipAddr;
	private int svrListenPort;
	private int cardOpenTimeout;
	private int authRetryCnt;
	private Boolean testServer;
	private ReadListener listener;
	

	/**
	 * Copies connection and retry settings from authenPara; no reader or socket is opened until a
	 * read starts, and listener stays null until setReadListener is called.
	 */
	public Authentication(Context context, AuthenPara authenPara) {
		super();
		this.context = context;
		this.comType = authenPara.comType;
		this.uartComName = authenPara.uartComName;
		this.ipAddr = authenPara.ipAddr;
		this.svrListenPort = authenPara.svrListenPort;
		this.cardOpenTimeout = authenPara.cardOpenTimeout;
		this.authRetryCnt = authenPara.authRetryCnt;
		this.testServer = authenPara.testServer;	
	}
	
	/**
	 * Appends the milliseconds since lastTimeMillis and restarts the clock, with no separator
	 * between entries; with lastTimeMillis 1000 and a current time of 1250, "ReaderInit" adds
	 * "ReaderInit: 250".
	 */
	private void recordStep(String step) {
		timeLog += step + ": " + (System.currentTimeMillis() - lastTimeMillis);
		Logger.trace("timeFlag", step + ": " + (System.currentTimeMillis() - lastTimeMillis));
		lastTimeMillis = System.currentTimeMillis();
	}
	
	
	/**
	 * Any non-empty snlen selects a plain UID read with no server: initReader, reader serial and
	 * power are reported to the listener, then the card is read locally and the reader is
	 * disconnected before returning.
	 */
	public String getIDInfoString(String snlen) throws Exception {
		if(snlen==null || snlen.equals(""))
			return getIDInfoString();
		else {
			sendReadInfo(1);
			String synidcd = null;
			lastTimeMillis = System.currentTimeMillis();
			long authTime1 = System.currentTimeMillis();
			if(initReader()) {
				recordStep("ReaderInit");
			} else {
				throw new Exception("读写器连接错误");
			}
			String sn = readReaderSn();
			if(sn == null) {
				throw new Exception("读写器序列号读取错误");
			} else {
				sendReadMsn(sn);
				recordStep("ReaderGetMsn");
			}
			// readPower gives -1 only when there is no reader and 0 when control 42 throws, so a
			// failed power read still passes this check.
			int poverNum = readPower();
			if(poverNum >= 0) {
				sendReadPower(poverNum);
				recordStep("ReaderGetPower");	
			} else {
				throw new Exception("读写器读取电量值错误");
			}
			
			String step = "";
			// Up to authRetryCnt attempts stop at the first non-null hex; with a count of 0 or
			// less no attempt is made and synidcd stays null.
			for(int i = 0; i < authRetryCnt; i++) {				
				synidcd = readCardHex();
				recordStep("LocalIDReaderReadCard");	
				if(synidcd == null) {				
					step = "LocalIDReaderReadCard";
				} else {
					break;
				}
				
			}
			// If opening mifare_s50 succeeds, its UID replaces whatever the loop found; if opening
			// throws, the loop's hex result is kept.
			try {
				Logger.debug("", "open mifare_s50");
				reader.open("mifare_s50");
				
				synidcd = reader.getUidS();
				Logger.debug("", "open mifare_s50 ok" + synidcd);
				
			} catch (COMException ce) {// 串口打开异常
				Logger.debug("", "connect reader Exception" + ce.getMessage());
				ce.printStackTrace();
				try {
					reader.control(33);
				} catch (Exception e) {
					Logger.debug("", "disconnect reader Exception" + e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The message appends the last failed loop step, which is empty if the loop never
			// failed, and the start time in epoch milliseconds.
			if (synidcd == null) {//为空表示串口打开失败或没卡
				throw new Exception("读身份证信息出错:" + step + authTime1);
			} else {
				// Control code 33 is sent before returning the UID; a failure there is only logged
				// as a disconnect error and does not affect the result.
				try {
					reader.control(33);
				} catch (Exception e) {
					Logger.debug("", "disconnect reader Exception" + e.getMessage());
				}
				return synidcd;
			}
		}
		
	}
	//身份证版mifare-s50读卡方式
    private String readCardHex() {    
		// Returns the output of control 73 as hex text, or null on any exception, which makes the
		// retry loop above try again.
		try {    
			
			ByteArrayOutputStream pout = new ByteArrayOutputStream();    
			reader.control(73, pout); 
			byte[] raw = pout.toByteArray();
			String hexstr = Ulitily.byteArrayToHexString(raw);   
			return hexstr;    
			
		} catch (Exception e) {    
			e.printStackTrace();    
			return null;  
		}    
   }
    /**
     * Gets the reader for comType, sends the comType text to control 32, stores the control 45
     * serial as byte2String text and opens id_sam; true means none of these threw.
     */
    private boolean initReader() {
    	try {    
	        reader = RFIDReader.getInstance(context, comType);
	        RFIDReader.setUartDeviceName(uartComName);
			ByteArrayInputStream pin = new ByteArrayInputStream(comType.getBytes());
			reader.control(32, pin);
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(45, pout);
			byte[] raw = pout.toByteArray();
			readerSn = Ulitily.byte2String(raw);
			System.out.println("sn:" + readerSn);
			reader.open("id_sam");
			      
			// Only for the bluetooth connection type, a four-byte command goes through control 39;
			// its failure is printed and ignored, so initialisation still returns true.
			if(comType.equals("bluetooth")) {
				byte[] ant = new byte[]{(byte)0x01, (byte)0x01, (byte)0x80, 0x1e};
				ByteArrayInputStream pant = new ByteArrayInputStream(ant);
				ByteArrayOutputStream poutant = new ByteArrayOutputStream();
				try {
					reader.control(39, pant, poutant);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (COMException ce) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce.getMessage());
			ce.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return false;
    }
    
	/**
	 * 读取身份证信息
	 */
	public String getIDInfoString() throws Exception {
		// Clears timeLog, runs getIDInfoStringShell and logs the timings, closing the server
		// socket on both success and failure before returning or rethrowing.
		timeLog = null;
		try {
			String retStr = getIDInfoStringShell();
			Logger.info("timeEvent", timeLog);
			if(socket != null)
				socket.close();
			return retStr;
		} catch(Exception e) {
			if(socket != null)
				socket.close();
			Logger.info("timeEvent err", timeLog);
			throw e;
		}
	}
	
	/**
	 * Fixed order: initReaderCmd fills readerSn and readerCmdResult, connectServer builds
	 * authClient, and authServerReader uses all three to create the server state machine before
	 * any card step runs.
	 */
	public String getIDInfoStringShell() throws Exception {
		
		sendReadInfo(1);
		String retStr = null;
		String step = "";
		lastTimeMillis = System.currentTimeMillis();
		long authTime1;
		long authTime2 = System.currentTimeMillis();
		if(!initReaderCmd()) { 
			throw new Exception("读写器连接错误");
		} else {
			recordStep("ReaderInit");
		}
		if(!connectServer()) {
			throw new Exception("服务器连接出错，请确认是否连接到互联网");
		} else {
			recordStep("ServerConnect");
		}
		if(authServerReader(readerSn, readerCmdResult, 0) == false) {
			throw new Exception("服务器认证出错");
		} else {
			recordStep("ServerAuthWithReader");
		}
		
		sendReadInfo(4);
		
		if(!openCard()) {
			throw new Exception("寻卡出错，请确认卡放在读写器上");
		} else {
			recordStep("CardConnect");
		}
		sendReadInfo(5);
		// Probed once per read; true whenever the combined card call did not throw, whatever it
		// returned.
		multiApduSupported = testMultiApdu();
		cardBasicInfo = readCardBasicInfo();
		if(cardBasicInfo == null) {
			throw new Exception("读卡基本信息出错");
		} else {
			recordStep("CardRead6002");
		}
		
		// Round one: the server issues a random for the 6002 certificate, the card answers it and
		// produces its own challenge, the server checks both and returns data the card must
		// accept. Any null skips to the next round and records step for the final error message.
		for(int i = 0; i < authRetryCnt; i++) {
			authTime1 = System.currentTimeMillis();
			retStr = serverAuthStep(cardBasicInfo, 0);
			recordStep("ServerGetIAuthRnd");
			if(retStr == null) {
				step = "ServerGetIAuthRnd";
				continue;
			}
			// Both paths give serverAuth one string whose first 22 characters are the card's
			// answer and next 22 the card's challenge: one call to encryptAuthRand, or
			// cardInternalAuth followed by getExternalRandom with the results joined.
			if(multiApduSupported) {
				retStr = encryptAuthRand(retStr);
				recordStep("CardIAuthAndGetEAuthRnd");
				if(retStr == null) {
					step = "CardIAuthAndGetEAuthRnd";
					continue;
				}
				Logger.verbose("", "authTime 1 stage:" + (System.currentTimeMillis() - authTime1));
				retStr = serverAuth(retStr);
			} else {
				retStr = cardInternalAuth(retStr);
				recordStep("CardIAuth");
				if(retStr == null) {
					step = "CardIAuth";
					continue;
				}
				String random = null;
				authTime2 = System.currentTimeMillis();
				random = getExternalRandom();
				authTime2 = System.currentTimeMillis() - authTime2;
				recordStep("CardGetEAuthRnd");
				if(random == null) {
					step = "CardGetEAuthRnd+" + authTime2;
					continue;
				}
				Logger.verbose("", "authTime 1 stage:" + (System.currentTimeMillis() - authTime1));
				retStr = serverAuth(retStr + random); 
			}
			recordStep("ServerAuth");
			if(retStr == null) {
				step = "ServerAuth";
				continue;
			}
			Boolean authState = verifyExternalAuth(retStr);
			recordStep("CardEAuth");
			if(authState) {
				Logger.info("eauth ok...");
				break;
			} else {
				// Clearing retStr makes a rejected last round reach the exception below instead of
				// going on to read files.
				step = "CardEAuth";
				retStr = null;
			}
		}
		
		// authTime2 is the start time in epoch milliseconds, or the duration of the last
		// getExternalRandom call if that ran.
		if(retStr == null) {
			throw new Exception("解析卡内容出错1:" + step + authTime2);
		}
		
		// Card files are read only after the card has accepted the server's external
		// authentication; their joined text goes into cardFileInfo for the decrypt request.
		retStr = readIdCardFiles();	
		recordStep("CardGetInfo");
		if(retStr== null) {
			throw new Exception("读身份证文件出错");
		} else {
			Logger.info("~~~~~~~~~~~CardGetInfo" + retStr);
		}
		// Round two re-authenticates the reader, which replaces createResponse and its statMachId,
		// then obtains a server random for the card, gets the card's answer and asks the server
		// for the card information.
		for(int i = 0; i < authRetryCnt; i++) {
			Logger.info("~~~~~~~~~~~file6002" + cardBasicInfo);
			Boolean adRes = authServerReader(readerSn, readerCmdResult, 0);
			recordStep("ServerAuthWithReader");
			if(adRes == false) {
				step = "ServerAuthWithReader";
				// retStr still holds the file text here, so it is cleared to make failing the
				// reader check on every round end in the exception below rather than return the
				// file text.
				retStr = null;
				continue;
			}
			authTime1 = System.currentTimeMillis();
			retStr = serverAuthStep(cardBasicInfo, 1);
			recordStep("ServerAuthInit");
			if(retStr == null) {
				step = "ServerAuthInit";				
				continue;
			}
			authTime2 = System.currentTimeMillis();
			retStr = cardInternalAuth(retStr);
			authTime2 = System.currentTimeMillis() - authTime2;
			recordStep("CardIAuth");
			Logger.verbose("", "authTime 2 stage:" + (System.currentTimeMillis() - authTime1));
			if(retStr == null) {
				step = "CardIAuth";
				continue;
			}
			retStr = serverGetCardInfo(retStr);
			recordStep("ServerGetCardInfo");
			if(retStr != null) {
				break;
			} else {
				step = "ServerGetCardInfo";
			}
		}	
		if(retStr == null) {
			throw new Exception("解析卡内容出错2:" + step + authTime2);
		}
		return retStr;
	}

	/**
	 * 读取身份证信息，在测试点 breakPoint 处抛出异常退出
	 */
	public String getIDInfoString(int breakPoint) throws Exception {
		// Same flow as getIDInfoStringShell but with no multi-APDU probe, always using separate
		// internal-auth and challenge calls. It throws at breakPoint 1 to 5 after: the reader
		// check, the first server random, the server auth result, the second reader check and the
		// second server random. Other values run to completion, and this method neither resets
		// timeLog nor closes the socket.
		String retStr = null;
		String step = "";
		sendReadInfo(1);
		lastTimeMillis = System.currentTimeMillis();
		long authTime1;
		long authTime2 = System.currentTimeMillis();
		
		if(!initReaderCmd()) {
			// Failures are recorded with an "err" suffix before throwing, so the timing log shows
			// where the read stopped.
			recordStep("ReaderInit err");
			throw new Exception("读写器连接错误");
		} else {
			recordStep("ReaderInit");
		}
		if(!connectServer()) {
			recordStep("ServerConnect err");
			throw new Exception("服务器连接出错，请确认是否连接到互联网");
		} else {
			recordStep("ServerConnect");
		}
		if(authServerReader(readerSn, readerCmdResult, 0) == false) {
			recordStep("ServerAuthWithReader err");
			throw new Exception("服务器认证出错");
		} else {
			recordStep("ServerAuthWithReader");
		}
		
		if(breakPoint == 1) 
			throw new Exception("测试点  " + breakPoint + "  退出");
		
		sendReadInfo(4);
		if(!openCard()) {
			recordStep("CardConnect err");
			throw new Exception("寻卡出错，请确认卡放在读写器上");
		} else {
			recordStep("CardConnect");
		}
		sendReadInfo(5);
		cardBasicInfo = readCardBasicInfo();
		if(cardBasicInfo == null) {
			recordStep("CardRead6002 err");
			throw new Exception("读卡基本信息出错");
		} else {
			recordStep("CardRead6002");
		}
				
		for(int i = 0; i < authRetryCnt; i++) {
			authTime1 = System.currentTimeMillis();
			retStr = serverAuthStep(cardBasicInfo, 0);
			recordStep("ServerGetIAuthRnd");
			if(retStr == null) {
				step = "ServerGetIAuthRnd";
				Logger.debug("", "retry " + i);
				continue;
			}
			if(breakPoint == 2) 
				throw new Exception("测试点  " + breakPoint + "  退出");
			retStr = cardInternalAuth(retStr);
			recordStep("CardIAuth");
			if(retStr == null) {
				Logger.debug("", "retry " + i);
				step = "CardIAuth";
				continue;
			}
			String random = null;
			authTime2 = System.currentTimeMillis();
			random = getExternalRandom();
			authTime2 = System.currentTimeMillis() - authTime2;
			recordStep("CardGetEAuthRnd");
			if(random == null) {
				Logger.debug("", "retry " + i);
				step = "CardGetEAuthRnd+" + authTime2;
				continue;
			}
			Logger.verbose("", "authTime 1 stage:" + (System.currentTimeMillis() - authTime1));
			retStr = serverAuth(retStr + random); 
			recordStep("ServerAuth");
			if(retStr == null) {
				Logger.debug("", "retry " + i);
				step = "ServerAuth";
				continue;
			}
			if(breakPoint == 3) 
				throw new Exception("测试点  " + breakPoint + "  退出");
			Boolean authState = verifyExternalAuth(retStr);
			recordStep("CardEAuth");
			if(authState) {
				Logger.info("eauth ok...");
				break;
			} else {
				step = "CardEAuth";
				retStr = null;
			}
		}
		
		if(retStr == null) {
			throw new Exception("解析卡内容出错1:" + step + authTime2);
		}
		
		retStr = readIdCardFiles();	
		recordStep("CardGetInfo");
		if(retStr == null) {
			throw new Exception("读身份证文件出错");
		}
		
		for(int i = 0; i < authRetryCnt; i++) {
			Boolean adRes = authServerReader(readerSn, readerCmdResult, 0);
			recordStep("ServerAuthWithReader");
			if(adRes == false) {
				step = "ServerAuthWithReader";
				retStr = null;
				continue;
			}
			if(breakPoint == 4) 
				throw new Exception("测试点  " + breakPoint + "  退出");
			authTime1 = System.currentTimeMillis();
			retStr = serverAuthStep(cardBasicInfo, 1);
			recordStep("ServerGetIAuthRnd");
			if(retStr == null) {
				Logger.debug("", "retry " + i);
				step = "ServerGetIAuthRnd";
				continue;
			}
			if(breakPoint == 5) 
				throw new Exception("测试点  " + breakPoint + "  退出");
			authTime2 = System.currentTimeMillis();
			retStr = cardInternalAuth(retStr);
			authTime2 = System.currentTimeMillis() - authTime2;
			recordStep("CardIAuth");
			Logger.verbose("", "authTime 2 stage:" + (System.currentTimeMillis() - authTime1));
	
			if(retStr == null) {
				Logger.debug("", "retry " + i);
				step = "CardIAuth";
				continue;
			}
			retStr = serverGetCardInfo(retStr);
			recordStep("ServerGetCardInfo");
			if(retStr != null)
				break;
			else {
				Logger.debug("", "retry " + i);
				step = "ServerGetCardInfo";
			}
		}	
		if(retStr == null) {
			throw new Exception("解析卡内容出错2:" + step + authTime2);
		} else {
			return retStr;
		}
	}
	
	/**
	 * Like initReader but stores the serial as hex and, instead of opening id_sam, sends a fixed
	 * command through control 39 and keeps the hex reply in readerCmdResult for authServerReader;
	 * true means nothing threw.
	 */
	private Boolean initReaderCmd() {
		
		try {    
		    reader = RFIDReader.getInstance(context, comType);
		    RFIDReader.setUartDeviceName(uartComName);
			ByteArrayInputStream pin = new ByteArrayInputStream(comType.getBytes());
			reader.control(32, pin);
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(45, pout);
			byte[] raw = pout.toByteArray();
			readerSn = Ulitily.byteArrayToHexString(raw);
			// The space removal lets the command be written as spaced hex bytes before it is
			// turned into raw bytes.
			String cmd = "090f";
			cmd = cmd.replace(" ", "");
			byte[] cmdBytes = Ulitily.hexStringToByteArray(cmd);
			ByteArrayInputStream pin2 = new ByteArrayInputStream(cmdBytes);
			ByteArrayOutputStream pout2 = new ByteArrayOutputStream();
			reader.control(39, pin2, pout2);
			Logger.info("", "cmd 1 return:" + Ulitily.byteArrayToHexString(pout2.toByteArray()));
			readerCmdResult = Ulitily.byteArrayToHexString(pout2.toByteArray());

			return true;
		} catch (COMException ce) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce.getMessage());
			ce.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return false;
		
	}
	
	//读写器设备sn
	private String readReaderSn() {    
		// Reads the serial again through control 45 as hex; a COMException sends control 33 and
		// drops reader, while other errors just return null.
		if(reader == null) 
			return null;
		try {    
			ByteArrayOutputStream pout = new ByteArrayOutputStream();    
			reader.control(45, pout);    
			byte[] raw = pout.toByteArray();     
			Log.i("TAG", "reader'sn:"+ Ulitily.byteArrayToHexString(raw));      
			return Ulitily.byteArrayToHexString(raw);    
				
		} catch (COMException e) {// 串口打开异常    
			Logger.debug("", "connect reader Exception" + e.getMessage());
			e.printStackTrace();    
			try {      
				reader.control(33);
			} catch (Exception e1) {     
				Logger.debug("", "disconnect reader Exception" + e1.getMessage());
			}     
			reader = null;   
			return null;  
		} catch (Exception e) {    
			e.printStackTrace();  
			return null;  
		}    
	}

	/**
	 * 尝试获取电量
	 */
	private int readPower() {
		// Returns -1 with no reader, 0 when control 42 throws, and otherwise the reader's own
		// value.
		if (reader == null)
			return -1;
		try {
			int value = reader.control(42);
			Log.i("", "power: " + value);
			
			return value;
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	
	 /**
     * 检查卡是否有
     * @return  boolean 
     */
   
    private Boolean openCard() {
    	// Opens the cid_card channel; true only means open did not throw, and a COMException also
    	// drops reader so later card steps return at once.
    	if (reader == null)
			return false;
		try {
			reader.open("cid_card");
			return true;
		} catch (COMException ce) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce.getMessage());
			ce.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return false;
    }
    
	
	/**
	 * 读取卡中某个文件的信息
	 */
	private String readCardFile(String fileId) {
		// The bytes of the file id text are the input to control 70, and the output is turned back
		// into text with byte2String; for example "6011" selects the first file read by
		// readIdCardFiles.
		if (reader == null)
			return null;
		try {
			ByteArrayOutputStream pout;
			ByteArrayInputStream pin;
			String serial = fileId;
			
			pin = new ByteArrayInputStream(serial.getBytes());
			pout = new ByteArrayOutputStream();

			reader.control(70, pin, pout);
			String retStr = Ulitily.byte2String(pout.toByteArray());
			return retStr;
		} catch (COMException e) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + e.getMessage());
			e.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {
				Logger.debug("", "disconnect reader Exception" + e1.getMessage());
			}
			reader = null;
			return null;
		} catch (Exception e) {
			Logger.debug("", "Exception:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Also stores the result in cardBasicInfo; readCardFile already catches its own exceptions, so
	 * this catch is only a fallback.
	 */
	private String readCardBasicInfo() {
		try {
			cardBasicInfo = readCardFile("6002");
			return cardBasicInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	
	/**
	 * Sends the server random and a second command, joined by a comma, through control 53. A reply
	 * "X,Y" sets externalRandom to "Y" and returns "XY"; with no comma, indexOf gives -1 and
	 * externalRandom becomes the whole reply.
	 */
	private String encryptAuthRand(String internRand) {
		if(reader == null) 
			return null;
		try {
			String command = internRand + "," + "0084000008";
			ByteArrayInputStream pin = new ByteArrayInputStream(command.getBytes());
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(53, pin, pout);

			String retStr = Ulitily.byte2String(pout.toByteArray());
			// The second answer, to the challenge, is the external random that decrypt sends.
			externalRandom = retStr.substring(retStr.indexOf(',') + 1);
			retStr = retStr.replace(",", "");
			Logger.info("encrypted irand: " + retStr);
			return retStr;
		} catch (COMException ce1) {// 串口打开异常
			Logger.debug("", "CardIAuthAndGetEAuthRnd COMException" + ce1.getMessage());
			ce1.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
			return null;
		} catch (Exception e) {
			Logger.debug("", "CardIAuthAndGetEAuthRnd Exception" + e.getMessage());
			return null;
		}
		
	}
	
	/**
	 * Sends two commands through control 53 in one call; only the absence of an exception counts,
	 * and the reply is just logged.
	 */
	private Boolean testMultiApdu() {
		if(reader == null) 
			return false;
		try {
			String command = "0084000008" + "," + "0084000008";
			ByteArrayInputStream pin = new ByteArrayInputStream(command.getBytes());
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(53, pin, pout);

			String retStr = Ulitily.byte2String(pout.toByteArray()).replace(",",
					"");
			Logger.info("encrypted irand: " + retStr);
			return true;
		} catch (COMException ce1) {// 串口打开异常
			Logger.debug("", "CardMultiApduTest COMException" + ce1.getMessage());
			ce1.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
			return false;
		} catch (Exception e) {
			Logger.debug("", "CardMultiApduTest Exception" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Sends the server's random text through control 40 and returns the card's reply as text; a
	 * null reply makes the calling round retry.
	 */
	private String cardInternalAuth(String internRand) {
		if(reader == null) 
			return null;
		try {
			ByteArrayInputStream pin = new ByteArrayInputStream(internRand.getBytes());
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(40, pin, pout);

			String retStr = Ulitily.byte2String(pout.toByteArray());
			 Logger.info("encrypted irand: " + retStr);
			return retStr;
		} catch (COMException ce1) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce1.getMessage());
			ce1.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
			return null;
		} catch (Exception e) {
			Logger.debug("", "CardIAuth Exception" + e.getMessage());
			return null;
		}	
	}
	
	
	/**
	 * Sends a fixed command text through control 40 and stores the reply in externalRandom as well
	 * as returning it.
	 */
	private String getExternalRandom() throws Exception {
		if(reader == null) 
			return null;
		try {
			ByteArrayInputStream pin = new ByteArrayInputStream("0084000008".getBytes());
			ByteArrayOutputStream pout = new ByteArrayOutputStream();
			reader.control(40, pin, pout);

			externalRandom = Ulitily.byte2String(pout.toByteArray());
			 Logger.info("external random: " + externalRandom);
			return externalRandom;
		} catch (COMException ce1) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce1.getMessage());
			ce1.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
			return null;
		} catch (Exception e) {
			Logger.debug("", "CardGetEAuthRnd Exception" + e.getMessage());
			return null;
		}
		
		
	}
	
	/**
	 * Prefixes the input with 0403 and sends it through control 38; the output is decoded with the
	 * platform default charset. Only COMException is caught here, so other exceptions reach
	 * authServerReader, whose catch returns false.
	 */
	private String externalAuthStep(String input)
			throws Exception {
		if(reader == null)
			return null;
		try {
			String command = "0403" + input;
			ByteArrayInputStream pin5 = new ByteArrayInputStream(command.getBytes());
			ByteArrayOutputStream pout5 = new ByteArrayOutputStream();
			reader.control(38, pin5, pout5);
			return pout5.toString();
		} catch (COMException ce) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce.getMessage());
			ce.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
		}
		return null;
	}
	
	/**
	 * Reads files 6011, 6012, 6013 and 6021 in that order, joining them as "a&b&c&d" into
	 * cardFileInfo; the first null read returns null and leaves cardFileInfo partly filled.
	 */
	private String readIdCardFiles() throws Exception {
		
		String retStr = "";
		retStr = readCardFile("6011");
		if (retStr == null)
			return null;
		cardFileInfo = retStr + "&";

		retStr = readCardFile("6012");
		if (retStr == null)
			return null;
		cardFileInfo += retStr + "&";

		retStr = readCardFile("6013");
		if (retStr == null)
			return null;
		cardFileInfo += retStr + "&";

		retStr = readCardFile("6021");
		if (retStr == null)
			return null;
		cardFileInfo += retStr;

		return cardFileInfo;
		
	}

	/**
	 * Sends the server's result to the card through control 40; it succeeds only if the reply text
	 * contains "9000". A null reader throws inside the try and also gives false.
	 */
	private Boolean verifyExternalAuth(String retStr) {
		if(retStr == null) {
			Logger.info("ServerGetIAuthRnd invalid parameter");
			return false;
		}
		try {
			ByteArrayInputStream pin5 = new ByteArrayInputStream(retStr.getBytes());
			ByteArrayOutputStream pout5 = new ByteArrayOutputStream();
			reader.control(40, pin5, pout5);
			String eauthRet = Ulitily.byte2String(pout5.toByteArray());
			Logger.info("eauthResult:" + eauthRet);
			if (!eauthRet.contains("9000")) {
				Logger.info("fail to do extern auth for card...");
				return false;
			}
		} catch (COMException ce1) {// 串口打开异常
			Logger.debug("", "connect reader Exception" + ce1.getMessage());
			ce1.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e) {
				Logger.debug("", "disconnect reader Exception" + e.getMessage());
			}
			reader = null;
			return false;
		} catch (Exception e) {
			Logger.debug("", "CardEAuth Exception" + e.getMessage());
			return false;
		}	
		return true;
	}
	
	/**
	 * Opens a framed binary Thrift socket to ipAddr and svrListenPort and builds authClient on it;
	 * the socket is closed by the no-argument getIDInfoString.
	 */
	private Boolean connectServer() {
		try {
			String ipAddr = this.ipAddr;
		    
		    if(this.testServer) {
		    	this.socket = new TSocket(ipAddr, svrListenPort);
			    TFramedTransport transport = new TFramedTransport(this.socket);
			    TBinaryProtocol protocol   =  new  TBinaryProtocol(transport);
			    this.authClient =   new  EncryptionService.Client(protocol);      
			    this.socket.open();
		    } else {
		    	this.socket = new TSocket(ipAddr, svrListenPort);
			    TFramedTransport transport = new TFramedTransport(this.socket);
			    TBinaryProtocol protocol   =  new  TBinaryProtocol(transport);
			    this.authClient =   new  EncryptionService.Client(protocol);
			
			    this.socket.open();
		    }
		        
		} catch (Exception x) {
			Logger.info("exception:" + x.getMessage());
			x.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Two create calls on the same request: stage 0 sends the reader serial and random, and stage
	 * 1 sends the reader's answer to the server's random; true needs both states to be
	 * non-negative.
	 */
	private Boolean authServerReader(String serial, String rand, int stage) {
		if(serial == null || rand == null) {
			return false;
		}
		try {
			CreateRequest createRequest = new CreateRequest();
			createRequest.serial = serial;  //ID reader's sn;
			// getDeviceId can throw SecurityException without phone-state access; it is swallowed
			// so that the Android ID fallback below is used.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				createRequest.clientUID = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				// Without phone-state access (and from Android 10 on) the Android ID below is used.
			}
			if(createRequest.clientUID == null) 
				createRequest.clientUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Logger.info("creq.clientUID" + createRequest.clientUID);	
			createRequest.random = rand; // the random from ID reader;
			createRequest.stage = 0;
			createRequest.isSetSerial();
			createRequest.isSetRandom();
			this.createResponse = this.authClient.create(createRequest);
			if (this.createResponse.state < 0) {
				Logger.info("fail to create state machine...");
				return false;
			}
			Logger.info("++++crsp.smid is " + this.createResponse.statMachId);
			Logger.info("++++ crsp.rand is " + this.createResponse.random);

			// The server random must be at least 34 hex characters, so shorter replies fail before
			// any byte swapping.
			if (this.createResponse.random.length() < 34) { // 17 byte, 34 hex;
				Logger.info("invalid data length");
				return false;
			}
			
			// swap each pair of adjacent bytes
			String keyStr = "";
			// Each group of four hex characters has its two bytes swapped, and the last two
			// characters are kept as they are. For 34 characters "AABBCCDD…QQ" the loop runs at kk
			// 0 to 28, giving "BBAADDCC…", then appends characters 32 to 34. Lengths where length
			// minus 2 is not a multiple of 4 throw in the loop or the tail substring, and the
			// catch returns false.
			int kk = 0;
			for (kk = 0; kk < this.createResponse.random.length() - 2; kk += 4) {
				keyStr = keyStr
						+ this.createResponse.random.subSequence(kk + 2, kk + 4)
						+ this.createResponse.random.subSequence(kk, kk + 2);
			}
			
			String randResult = externalAuthStep(keyStr + this.createResponse.random.substring(kk, kk + 2));
			if(randResult == null) {
				Logger.info("ReaderAuth fail");
				return false;
			} else {
				Logger.info("++++randResult is " + randResult);
			}

			// Replies shorter than 5 characters count as a failed reader answer.
			if(randResult.length() < 5) {
                Logger.info("fail to auth server...");
                return false;
			}			
			
            // The request keeps serial and clientUID and now carries the reader's answer; on
            // success createResponse holds the state machine used by the later steps.
            createRequest.stage = 1;
            createRequest.random = randResult;
            createRequest.isSetRandom();
            this.createResponse = this.authClient.create(createRequest);
            if (this.createResponse.state < 0) {
                Logger.info("fail to auth reader...");
                return false;
            }
			Logger.info("create machine successfully...");
			Logger.info("++++crsp.smid is " + this.createResponse.statMachId);
			Logger.info("++++ crsp.rand is " + this.createResponse.random);
		} catch (Exception x) {
			Logger.info("exception:" + x.getMessage());
			x.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Stage 0 starts the encrypt exchange with the certificate, and stage 1 starts the decrypt
	 * exchange with the certificate and cardFileInfo. Both return the server's internRandom for
	 * the card, or null on a negative state, an exception or any other stage value.
	 */
	private String serverAuthStep(String input, int stage) {
		if(input == null) {
			Logger.info("ServerGetIAuthRnd invalid parameter");
			return null;
		}
		try {
			if(stage == 0) {
				Logger.info("~~~~~~~~~~~file6002" + input);
				this.encryptRequest = new EncryptReq();
				this.encryptRequest.statMachId = this.createResponse.statMachId;
				this.encryptRequest.stage = 0;
				this.encryptRequest.certificate = input;
				this.encryptRequest.isSetCertificate();
				Logger.info("~~~~~~~~~~~length:" + this.encryptRequest.certificate.length());
				EncryptRsp encryptRsp = this.authClient.encrypt(this.encryptRequest);
				if (encryptRsp.state < 0) {
					Logger.info("fail to encrypt, stage 0...");
					return null;
				} else {
					Logger.info("success to encrypt, stage 0...");
					Logger.info(" rand:" + encryptRsp.internRandom);
					return encryptRsp.internRandom;
				}
			} else if(stage == 1) {
				decryptRequest = new DecryptReq();
				decryptRequest.statMachId = this.createResponse.statMachId;
				// Both decrypt stages send the request with the same object: stage 0 here, stage 1
				// in serverGetCardInfo after its fields are overwritten.
				decryptRequest.stage = 0;
				decryptRequest.certificate = input; //6002
				decryptRequest.data = this.cardFileInfo;
				decryptRequest.isSetCertificate();
				decryptRequest.isSetData();
				
				DecryptResponse decryptRsp = this.authClient.decrypt(decryptRequest);
				if (decryptRsp.state < 0) {
					Logger.info("fail to decrypt, stage 0...");
					return null;
				} else {
					Logger.info("success to decrypt, stage 0...");
					Logger.info("rand:" + decryptRsp.internRandom);
					return decryptRsp.internRandom;
				}
			}
		} catch (Exception x) {
			Logger.info("exception:" + x.getMessage());
			x.printStackTrace();
		}
		return null;
		
	}
			
	/**
	 * Needs at least 44 characters: internRandom gets 0 to 22 and externRandom 22 to 44, and
	 * anything after 44 is ignored. For example, a 50-character input drops its last 6 characters.
	 * It also needs encryptRequest from serverAuthStep stage 0; without it the catch returns null.
	 */
	private String serverAuth(String input) {
		if(input == null || input.length() < (22 * 2)) {
			Logger.info("ServerAuth invalid parameter");
			return null;
		}
		try {
			this.encryptRequest.stage = 1;
			this.encryptRequest.externRandom = input.substring(22 * 1, 22 * 2);
			this.encryptRequest.internRandom = input.substring(0, 22);
			EncryptRsp encryptRsp = this.authClient.encrypt(this.encryptRequest);
			if (encryptRsp.state < 0) {
				Logger.info("fail to encrypt, stage 1...");
			} else {
				Logger.info("success to encrypt, stage 1...");
				Logger.info("result: " + encryptRsp.result);
				return encryptRsp.result;
			}
		} catch (Exception x) {
			Logger.debug("", "ServerAuth Exception" + x.getMessage());
			return null;
		}
		
		return null;
	}

	/**
	 * Needs decryptRequest from serverAuthStep stage 1; it sends the card's answer and
	 * externalRandom and returns the server's decoded result, or null on a negative state or any
	 * exception.
	 */
	private String serverGetCardInfo(String retStr) {
		try {
			decryptRequest.internRandom = retStr;
			decryptRequest.data = this.externalRandom;
			decryptRequest.stage = 1;
			decryptResponse = this.authClient.decrypt(decryptRequest);
			if(decryptResponse.state < 0) {
				Logger.info("fail to decrypt, stage 1...");
				return null;
			} else {
				Logger.info("success to decrypt, stage 1...");
				Logger.info("result: " + decryptResponse.result);
				return decryptResponse.result;
			}
		} catch (Exception e) {
			Logger.debug("", "ServerGetCardInfo Exception" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Optional; before it is called, or with null, the send methods below do nothing.
	 */
	public void setReadListener(ReadListener listener){
		this.listener = listener;
	}
	
	/**
	 * Forwards the integer status codes that the entry points pass at each stage of a read.
	 */
	public void sendReadInfo(int statues){
		if(listener != null){
			listener.readStatus(statues);
		}
	}
	
	/**
	 * Called by the snlen variant of getIDInfoString with the non-negative value from readPower.
	 */
	public void sendReadPower(int poverNum){
		if(listener != null){
			listener.readPoverNum(poverNum);
		}
	}
	
	/**
	 * Called by the snlen variant of getIDInfoString with the hex serial from readReaderSn.
	 */
	public void sendReadMsn(String msn){
		if(listener != null){
			listener.readMsn(msn);
		}
	}
	
}
