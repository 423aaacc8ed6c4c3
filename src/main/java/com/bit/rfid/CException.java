package com.bit.rfid;

import android.os.Build;

import com.bit.rfid.SubExceptions.COMException;

import java.util.HashSet;
import java.util.Set;

import unnamed.ArgumentException;
import unnamed.FormatException;
import unnamed.IOException2;
import unnamed.JNIException;
import unnamed.MemoryException;
import unnamed.NoSuchCommandException;
import unnamed.PCDException;
import unnamed.PCMException;
import unnamed.PICCException;
import unnamed.SecurityException;
import unnamed.ThreadException;
import unnamed.UndefinedErrorException;

public class CException {
	/**
	 * Every error code is negative; throwException treats any value at or above SUCCESS as success
	 * and returns without throwing.
	 */
	public static final int SUCCESS = 0;
	public static final int ECOMOPEN = -10;               /* device open failure */
	public static final int ECOMCLOSE = -11;             /* close device failed */
	public static final int ECOMREQ = -12;                 /* send package failure */
	public static final int ECOMWR = -13;                  /* write data failed */
	public static final int ECOMRD = -14;                  /* read data failed */
	public static final int EFORMAT = -15;               /* rcv data error */
	public static final int EMESG = -16;                     /* rcv data fragment */
	public static final int EFTIMEOUT = -17;             /* wait for the first byte to return data time out */
	public static final int EITIMEOUT = -18;             /* the byte data acceptance time interval is too large */
	public static final int EGENERA = -21;               /* other system error */
	public static final int ENCMD = -22;                   /* send command to operating instruction does not exist */
	public static final int ECMD = -23;
	public static final int EARG = -24;                     /* parameter error */
	public static final int EDEV = -31;                     /* non SmartReader command */
	public static final int EREQ = -32;                     /* send data frame header is invalid */
	public static final int EAUTH = -34;                  /* key carrying identifying operation key */
	public static final int ECREAD = -35;                 /* error reading OP sector, general failure */
	public static final int ECWRITE = -36;                /* write OP section error, general failure */
	public static final int ESEL = -37;                   /* OP field selection error, general failure */
	public static final int EANTENNA = -38;               /* antenna open circuit */
	public static final int ESEARCH = -30;               /* find SECTOR ORIGIN error */
	public static final int EMEM = -40;
	public static final int EFILE = -41;
	public static final int EPCM = -43;                    /*CONFIG SECTOR irregularities*/
	public static final int EFREE = -44;                    /* running memory is insufficient */
	public static final int ETHREAD = -42;                  /*create thread fails*/
	public static final int EATYPE = -78;                 /* unsupported card types */
	public static final int ECTYPE = -20;                 /* invalid card type */
	public static final int EKTYPE = -39;                 /* unsupported key model */
	public static final int EDEVOPEN = -79;               /* no reader */
	public static final int EDEVINVAL = -80;              /* error code */
	public static final int EJNI = -60;
	public static final int EPCMWRITE = -46;            /* SECTOR F writing error */
	public static final int EPCMREAD = -45;               /* SECTOR F read error */
	public static final int EUNKNOWN = -99;
	public static final int EBADBLK = -48;               /* damaged area */
	public static final int ENSCARD = -47;              /* no card */
	public static final int EDEVDOWN = -81;             /* reader has been started */
	public static final int EAUTHEP = -57;              /* KEY EP Identities */
	public static final int ECHPW = -52;                /* Read card, access rights issues*/
	public static final int EWRSN = -55;                /* Write SN error */
	public static final int ELEVEL = -50;               /* sdk higher version of the firmware authority is low */
	public static final int EWRID = -54;                /* Write ID error */
	public static final int EDLPW = -56;                /* DL operator code verification error */
	public static final int EMODE = -51;               /* set the relevant parameters with the actual state of the working mode does not meet */
	public static final int ESETPAGE = -53;             /* field selection can only take values 0~3 */
	public static final int ECHCARRI = -59;             /* OP field selection error   */
	public static final int EDECREASE = -64;            /* increase, decrease operation failed */
	public static final int EMESGLEN = -63;              /* function parameters buffer and length of the two settings are inconsistent. */
	public static final int EANTICOLL = -62;              /* IIC_CardCommand and M1_Anticoll function calls are invoked success */
	public static final int ECOMCLOSED = -49;              /* device closed failed */
	public static final int EAPIVER =-61;              /* api version is not supported by firmware */
	public static final int ECPUDATA = -65;              /* read CPU error report*/
	public static final int ECPURSP = -68;              /* CPU sends APDU and receives data errors */
	public static final int ECPUPROCH = -71;              /* CPU protocol access error   */
	public static final int ECPUTIME = -69;              /* CPU reset error */
	public static final int ECPUVERIFY = -70;              /* CPU card reset successfully, but the hexadecimal string srcData verification error               */
	public static final int ERDEEPROM = -58;              /* read EEPROM failed      */
	public static final int ERST = -33;              /* key carrying identifying operation key         */
	public static final int EDEVBUSY = -85;            /* devicect is busy */
	public static final int EGETVER = -67;               /* get version failed */
	public static final int EGETUM = -86;                  /*get user memory */
	public static final int ERS485ADDR = -66;              /* rs485 address error */
	public static final int EMAXPPE = -76;              /* private key too long */
	public static final int EMAXSVC = -77;              /* public key too long */
	public static final int EUSBENUM = -87;             /* usb find devices failed */
	public static final int EUSBCONNECT = -89;          /*usb device connect failed*/
	public static final int EUSBCLAIM = -90;          /*The usb interface can not be connected*/
	public static final int EUSBEP = -91;             /*no usb endpoint available*/
	public static final int EUSBACCESS = -88;           /* usb device access failed */
	public static final int EUSBWR = -92;               /* usb write failed */
	public static final int EUSBRD = -93;               /* usb read failed*/
	public static final int ENSVC = -75;                /* Public key does not exist */
	public static final int ENPPE = -74;                /* private key does not exist */
	public static final int EMICACCESS = -72;           /* micro building operation failed */
	public static final int ETRACKINIT = -84;           /* reset tracks parameter set failed */
	public static final int EMICMUTE = -83;             /* set buzzer to fail */
	public static final int EVOLUME = -82;              /* set the buzzer volume failed   */
	public static final int EJACK = -73;                /*cpu card reset exception, please re reset  */

	/**
	 * These codes, from -111 to -124, are spread over the IO, Argument, PCD and Security sets
	 * below rather than forming a set of their own.
	 */
	public static final int CMDTYPEERR = -113;
	public static final int CMDLENGTHERR = -114;
	public static final int CRCERR = -111;
	public static final int TIMEOUTERR = -112;
	public static final int ADMINPWDERR = -115;
	public static final int VERIFYDATEERR = -116;//日期验证错误
	public static final int VERIFYSFZERR = -117;
	public static final int VERIFYMPNERR = -118;
	public static final int VERIFYIMEIERR = -119;
	public static final int VERIFYCARDERR = -120;
	public static final int VERIFYSTSERR = -121;
	public static final int CARDVAIDERR = -122; //卡状态正常
	public static final int CARDINVAIDERR = -123;//卡状态无效
	public static final int USERFULLERR = -124;//用户表满

	/**
	 * Each set lists the codes mapped to one exception type. throwException tests the sets in a
	 * fixed order, so a code added to two sets takes the type of the earlier branch.
	 */
	public static final Set<Integer> COMExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> IOExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> PCDExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> PICCExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> UndefinedErrorSet = new HashSet<Integer>();
	public static final Set<Integer> NoSuchCommandExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> ArgumentExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> MemoryExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> FormatExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> PCMExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> JNIExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> SecurityExceptionSet = new HashSet<Integer>();
	public static final Set<Integer> ThreadExceptionSet = new HashSet<Integer>();

	static {
		// Filled once when the class loads. No code currently appears in more than one set.
		COMExceptionSet.add(ECOMOPEN);
		COMExceptionSet.add(ECOMCLOSE);
		COMExceptionSet.add(ECOMCLOSED);
		COMExceptionSet.add(ECOMWR);
		COMExceptionSet.add(ECOMRD);

		COMExceptionSet.add(EDEVINVAL);
		COMExceptionSet.add(EDEVDOWN);
		COMExceptionSet.add(EDEVBUSY);
		COMExceptionSet.add(EGETUM);
		COMExceptionSet.add(EUSBENUM);
		COMExceptionSet.add(EUSBACCESS);
		COMExceptionSet.add(EUSBCONNECT);
		COMExceptionSet.add(EUSBCLAIM);
		COMExceptionSet.add(EUSBEP);

		COMExceptionSet.add(EDEVOPEN);
		COMExceptionSet.add(EATYPE);

		IOExceptionSet.add(EFORMAT);
		IOExceptionSet.add(EMESG);
		IOExceptionSet.add(EFTIMEOUT);
		IOExceptionSet.add(EITIMEOUT);
		IOExceptionSet.add(EMESGLEN);
		IOExceptionSet.add(ECPUDATA);
		IOExceptionSet.add(EGETVER);
		IOExceptionSet.add(CRCERR);
		IOExceptionSet.add(TIMEOUTERR);

		IOExceptionSet.add(EMICACCESS);
		IOExceptionSet.add(EVOLUME);
		IOExceptionSet.add(EMICMUTE);
		IOExceptionSet.add(ETRACKINIT);
		IOExceptionSet.add(EJACK);
		IOExceptionSet.add(EUSBWR);
		IOExceptionSet.add(EUSBRD);

		PCDExceptionSet.add(ECOMREQ);
		PCDExceptionSet.add(ECMD);
		PCDExceptionSet.add(EDEV);
		PCDExceptionSet.add(EREQ);
		PCDExceptionSet.add(ERST);
		PCDExceptionSet.add(EANTENNA);
		PCDExceptionSet.add(EWRID);
		PCDExceptionSet.add(EWRSN);
		PCDExceptionSet.add(EDLPW);
		PCDExceptionSet.add(EAUTHEP);
		PCDExceptionSet.add(ERDEEPROM);
		PCDExceptionSet.add(ECHCARRI);
		PCDExceptionSet.add(CARDVAIDERR);
		PCDExceptionSet.add(CARDINVAIDERR);
		PCDExceptionSet.add(USERFULLERR);

		PICCExceptionSet.add(ENSCARD);
		PICCExceptionSet.add(ECTYPE);
		PICCExceptionSet.add(ESEARCH);

		PICCExceptionSet.add(EAUTH);

		PICCExceptionSet.add(ECREAD);

		PICCExceptionSet.add(ECWRITE);

		PICCExceptionSet.add(ESEL);

		PICCExceptionSet.add(EBADBLK);
		PICCExceptionSet.add(ECHPW);
		PICCExceptionSet.add(ESETPAGE);
		PICCExceptionSet.add(EANTICOLL);
		PICCExceptionSet.add(EDECREASE);
		PICCExceptionSet.add(ECPURSP);
		PICCExceptionSet.add(ECPUTIME);
		PICCExceptionSet.add(ECPUVERIFY);
		PICCExceptionSet.add(ECPUPROCH);

		NoSuchCommandExceptionSet.add(ENCMD);

		ArgumentExceptionSet.add(EARG);

		ArgumentExceptionSet.add(EKTYPE);

		ArgumentExceptionSet.add(EMODE);

		ArgumentExceptionSet.add(EAPIVER);

		ArgumentExceptionSet.add(ERS485ADDR);

		ArgumentExceptionSet.add(CMDTYPEERR);
		ArgumentExceptionSet.add(CMDLENGTHERR);
		// EARG is already in the set, so adding it again changes nothing.
		ArgumentExceptionSet.add(EARG);

		ArgumentExceptionSet.add(ENPPE);
		ArgumentExceptionSet.add(ENSVC);
		ArgumentExceptionSet.add(EMAXPPE);
		ArgumentExceptionSet.add(EMAXSVC);

		MemoryExceptionSet.add(EMEM);
		MemoryExceptionSet.add(EFREE);

		FormatExceptionSet.add(EFILE);

		PCMExceptionSet.add(EPCM);
		PCMExceptionSet.add(EPCMREAD);
		PCMExceptionSet.add(EPCMWRITE);
		PCMExceptionSet.add(ELEVEL);

		JNIExceptionSet.add(EJNI);

		SecurityExceptionSet.add(ADMINPWDERR);
		SecurityExceptionSet.add(VERIFYDATEERR);
		SecurityExceptionSet.add(VERIFYSFZERR);
		SecurityExceptionSet.add(VERIFYMPNERR);
		SecurityExceptionSet.add(VERIFYIMEIERR);
		SecurityExceptionSet.add(VERIFYCARDERR);
		SecurityExceptionSet.add(VERIFYSTSERR);
		// VERIFYDATEERR is already in the set, so adding it again changes nothing.
		SecurityExceptionSet.add(VERIFYDATEERR);

		ThreadExceptionSet.add(ETHREAD);
	}

	private static boolean libraryLoaded = false;

	public CException() {
		// The sets are static, so every new instance adds these two codes again, which has no
		// further effect. Until an instance exists, EGENERA and EUNKNOWN miss this set and reach
		// the final else, which throws the same exception type.
		UndefinedErrorSet.add(EGENERA);
		UndefinedErrorSet.add(EUNKNOWN);
	}

	/**
	 * Turns a native result code into a typed exception. Codes at or above zero return normally,
	 * and an unknown negative code still throws UndefinedErrorException.
	 */
	public static void throwException(int errCode) throws Exception {

		// picc_strerror is native, so the libraries must be loaded before any branch below builds
		// a message.
		if (!libraryLoaded) {
			try {
				System.loadLibrary("usb1.0");
				// Build.VERSION.SDK is a string and is parsed here. API level 21 and above loads
				// reader.art, and lower levels load reader.
				int sysVersion = Integer.parseInt(Build.VERSION.SDK);
				if (sysVersion < Build.VERSION_CODES.LOLLIPOP) {
					System.out.println("sysVersion: " + sysVersion);
					System.loadLibrary("reader");
				} else {
					System.out.println("sysVersion: " + sysVersion);
					System.loadLibrary("reader.art");
				}
			}
			catch (UnsatisfiedLinkError e) {
				// Without the library there is no message text for the code, so a negative code
				// throws with the load error's. libraryLoaded stays false, so the next call tries to
				// load again.
				System.out.println("Could not load library in throwException");
				if (errCode < SUCCESS) {
					throw new JNIException(errCode, e.getMessage());
				}
				return;
			}
			// Set only after every load has succeeded.
			libraryLoaded = true;
		}

		System.out.println("errCode: " + errCode);

		// Any non-negative value passes, so a caller can return a positive count or value
		// unchanged after this check.
		if (errCode >= SUCCESS) {
			return;
		} else if (COMExceptionSet.contains(errCode)) {
			throw new COMException(errCode, picc_strerror(errCode));
		} else if (IOExceptionSet.contains(errCode)) {
			throw new IOException2(errCode, picc_strerror(errCode));
		} else if (PCDExceptionSet.contains(errCode)) {
			throw new PCDException(errCode, picc_strerror(errCode));
		} else if (PICCExceptionSet.contains(errCode)) {
			throw new PICCException(errCode, picc_strerror(errCode));
		} else if (UndefinedErrorSet.contains(errCode)) {
			throw new UndefinedErrorException(errCode, picc_strerror(errCode));
		} else if (NoSuchCommandExceptionSet.contains(errCode)) {
			throw new NoSuchCommandException(errCode, picc_strerror(errCode));
		} else if (ArgumentExceptionSet.contains(errCode)) {
			throw new ArgumentException(errCode, picc_strerror(errCode));
		} else if (MemoryExceptionSet.contains(errCode)) {
			throw new MemoryException(errCode, picc_strerror(errCode));
		} else if (FormatExceptionSet.contains(errCode)) {
			throw new FormatException(errCode, picc_strerror(errCode));
		}  else if (PCMExceptionSet.contains(errCode)) {
			throw new PCMException(errCode, picc_strerror(errCode));
		}  else if (JNIExceptionSet.contains(errCode)) {
			throw new JNIException(errCode, picc_strerror(errCode));
		}  else if (SecurityExceptionSet.contains(errCode)) {
			throw new SecurityException(errCode, picc_strerror(errCode));
		}  else if (ThreadExceptionSet.contains(errCode)) {
			throw new ThreadException(errCode, picc_strerror(errCode));
		} else {
			System.out.println("UndefinedException: " + errCode);
			throw new UndefinedErrorException(errCode, picc_strerror(errCode));
		}
	}

	private static native String picc_strerror(int errCode);

}
