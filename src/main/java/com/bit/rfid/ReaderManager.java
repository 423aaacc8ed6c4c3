/*
 * Drives reader administration through the RFIDReader singleton: each method builds a hex command
 * string, converts it with Ulitily.hexStringToByteArray where needed, and sends it with
 * transceive. Exceptions from the reader are caught and printed, then reported as null, -1 or
 * false instead of being thrown. For most commands success means only that transceive returned,
 * since the reply bytes are read just for the serial number, battery reading, admin info and
 * certification steps. The instance methods for passwords and bindings all go through
 * sendAdminCommand, which maps a small integer to a command frame.
 */
package com.bit.rfid;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ReaderAdminInfo;

public class ReaderManager {

	/**
	 * 读取读写器序列号
	 * @return 正常返回序列号的16进制字符串 null为执行失败
	 */
	public static String getReaderSn() {
		String ret = null;
		RFIDReader reader = RFIDReader.getInstance();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Control code 10 fills out with the serial bytes, which are turned into a hex string;
			// any exception leaves ret null.
			reader.control(10, out);
			ret = Ulitily.byteArrayToHexString(out.toByteArray());
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return ret;
	}

	/**
	 * 设置读写器掉电时间
	 * @param time
	 */
	public static void setReaderPowerOffTime(String time) //time 4-digit hex string
	{
		RFIDReader reader = RFIDReader.getInstance();
		try {
			// The caller's string is appended unchanged after the fixed prefix, so it must already
			// be the 4-digit hex value that setReaderPowerOffTimeSec builds.
			String cmd = "050f03" + time;
			reader.transceive(cmd);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	public static void setReaderPowerOffTimeSec(int time) //time  sec unit
	{
		RFIDReader reader = RFIDReader.getInstance();
		// The reader value counts fifths of a second; inputs above 6553 seconds would exceed 32767
		// and are ignored without any error.
		if (time*5 > 32767) return;
		String strhex = Integer.toHexString(time*5);
		System.out.println(strhex);
		// Left-pads to four hex digits, e.g. 60 seconds gives 300, hex 12c, sent as 012c.
		if (strhex.length() == 1) {
			strhex = "000" + strhex;
		} else if (strhex.length() == 2) {
			strhex = "00" + strhex;
		} else if (strhex.length() == 3) {
			strhex = "0" + strhex;
		}
		System.out.println(strhex);
		try {
			String cmd = "050f03" + strhex;
			reader.transceive(cmd);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	/**
	 * 取得读写器电池电压
	 * @return 电压原始值, -1为执行失败
	 */
	private static int readReaderPower() {
		RFIDReader reader = RFIDReader.getInstance();
		String cmd = "100F";
		byte[] b = Ulitily.hexStringToByteArray(cmd);
		byte[] back;
		try {
			back = reader.transceive(b);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return -1;
		}
		System.err.println("getReaderPower:" + back[0]);
		// Masking makes the byte unsigned (0 to 255), so -1 can only come from the failed exchange
		// above.
		return back[0] & 0xff;
	}
	/**
	 * 读取读写器电池电压
	 * @return 电量百分比 0~100, -1为执行失败
	 */
	public static int getReaderVoltageLevel() {

		int b = readReaderPower();
		if (b < 0)
			return -1;
		// Maps raw readings 146 to 178 linearly onto 0 to 100 percent and clamps outside that
		// range, e.g. 162 gives 16 * 100 / 32 = 50, and 140 gives -18, clamped to 0.
		b -= 146;
		int ret = b * 100 / 32;
		return ret > 100 ? 100 : (ret < 0 ? 0 : ret);
	}

	/**
	 * 取得读写器根权限信息
	 * @return null为执行失败
	 */
	public static ReaderAdminInfo getReaderAdminInfo() {
		RFIDReader reader = RFIDReader.getInstance();
		String cmd = "170F" + "00";
		byte[] b = Ulitily.hexStringToByteArray(cmd);
		byte[] back;
		try {
			back = reader.transceive(b);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return null;
		}
		return new ReaderAdminInfo(back);
	}

	/**
	 * 读写器根权限验证
	 * @param sim 11-12位
	 * @param imei 15-16位
	 * @return
	 */
	private static boolean checkReaderCert(String blePass, String sim, String imei) {
		RFIDReader reader = RFIDReader.getInstance();
		byte[] back;
		byte[] b;
		String cmd;
		System.out.println("CERT_STATUS");
		cmd = "150F";
		b = Ulitily.hexStringToByteArray(cmd);
		try {
			back = reader.transceive(b);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return false;
		}

		// Each flag test reads the most recent reply, so after the date step the SIM bit is tested
		// on the date reply, not on the first status byte. Bit 7 requests the current date, sent
		// as eight yyyyMMdd digits, i.e. four bytes.
		if (((back[0] >> 7) & 0x01) > 0)// need verify
		{
			System.out.println("date:");
			SimpleDateFormat formats      = new SimpleDateFormat("yyyyMMdd");
			Date             curDate = new Date(System.currentTimeMillis());//获取当前时间
			String current = formats.format(curDate);
			b = Ulitily.hexStringToByteArray(current);
			try {
				back = reader.transceive(b);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				return false;
			}
		}

		if (((back[0] >> 5) & 0x01) > 0)// need verify
		{
			if (sim == null)
				return false;
			// An 11-digit number gets a trailing 0 so the hex string has an even length; a null or
			// other length fails without sending.
			if (sim.length() == 11) {
				cmd = "170F" + "02" + sim + "0";  //change long to low byte
			} else if (sim.length() == 12) {
				cmd = "170F" + "02" + sim;
			} else {
				return false;
			}
			b = Ulitily.hexStringToByteArray(cmd);
			try {
				back = reader.transceive(b);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				return false;
			}
		}

		if (((back[0] >> 4) & 0x01) > 0)// need verify
		{
			if (imei == null)
				return false;
			if (imei.length() == 15) {
				cmd = "170F" + "03" + imei + "0";//change long to low byte
			} else if (imei.length() == 16) {
				cmd = "170F" + "03" + imei;
			} else {
				return false;
			}
			b = Ulitily.hexStringToByteArray(cmd);
			try {
				// Returns true once the IMEI frame is sent; if no flag bit was set, the method
				// returns true without further exchanges.
				reader.transceive(b);
				return true;
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			return false;
		}
		return true;
	}

	/**                     
	 * 读写器根权限认证
	 * @param sim 11-12位
	 * @param imei 15-16位
	 * @return
	 */
	public static boolean certReader(String sim, String imei) {
		// Certification succeeds when every step requested by the reader's flags has been
		// exchanged without an exception.
		return checkReaderCert("", sim, imei);
	}

	/**
	 *  验证管理密码
	 * @param pass 密码hex字符串
	 * @return
	 */
	public boolean checkReaderAdminPass(String pass) {
		return sendAdminCommand(1, pass);
	}

	/**
	 * 更改管理密码
	 * @param pass 密码hex字符串
	 * @return
	 */
	public boolean changeReaderAdminPass(String pass) {
		return sendAdminCommand(2, pass);
	}

	/**
	 * 设置读写器管理员 重载函数, 可只传一个参数
	 * @param sim
	 * @param imei
	 * @return
	 */
	public boolean setReaderAdmin(String sim, String imei) {
		boolean ret = true;
		// A null argument skips that step; the IMEI is sent only after the SIM step succeeds, and
		// with both null nothing is sent and true is returned.
		if (sim != null) {
			ret = sendAdminCommand(9, sim);
		}
		if (!ret) {
			return false;
		}
		if (imei != null) {
			ret = sendAdminCommand(11, imei);
		}
		if (!ret) {
			return false;
		}
		return true;
	}

	/**
	 * 绑定读写器管理员 sim卡号
	 * @param sim
	 * @return
	 */
	public boolean setReaderBindSim(String sim) {
		return sendAdminCommand(9, sim);
	}

	/**
	 * 绑定读写器管理员 mpn
	 * @param Imei
	 * @return
	 */
	public boolean setReaderBindImei(String Imei) {
		return sendAdminCommand(11, Imei);
	}

	/**
	 * 绑定读写器管理员 身份证
	 * @param sfz
	 * @return
	 */
	public boolean setReaderBindSfz(String sfz) {
		return sendAdminCommand(16, sfz);
	}

	/**
	 * 绑定读写器管理员 卡id
	 * @param card
	 * @return
	 */
	public boolean setReaderBindCard(String card) {
		return sendAdminCommand(17, card);
	}

	/**
	 * 绑定读写器管理员 身份证
	 * @return
	 */
	public boolean setReaderBindSfz() {
		// Codes 7, 13, 14 and 15 build fixed frames that do not read pass, so the null adds
		// nothing to the command.
		return sendAdminCommand(7, null);
	}

	/**
	 * 绑定读写器管理员 卡id
	 * @return
	 */
	public boolean setReaderBindCard() {
		return sendAdminCommand(13, null);
	}

	/**
	 * 删除读写器管理员
	 * @param sim
	 * @param imei
	 * @return
	 */
	public boolean delReaderAdmin(String sim, String imei) {
		boolean ret = true;
		if (sim != null) {
			ret = sendAdminCommand(10, sim);
		}
		if (!ret) {
			return false;
		}
		if (imei != null) {
			ret = sendAdminCommand(12, imei);
		}
		if (!ret) {
			return false;
		}
		return true;
	}

	/**
	 *  删除读写器绑定sim卡
	 * @param sim
	 * @return
	 */
	public boolean delReaderBindSim(String sim) {
		return sendAdminCommand(10, sim);
	}

	/**
	 *  删除读写器绑定mpn
	 * @param mpn
	 * @return
	 */
	public boolean delReaderBindImei(String mpn) {
		return sendAdminCommand(12, mpn);
	}

	/**
	 * 删除读写器绑定身份证
	 * @param sfz
	 * @return
	 */
	public boolean delReaderBindSfz(String sfz) {
		return sendAdminCommand(18, sfz);
	}

	/**
	 * 删除读写器绑定卡id
	 * @param card
	 * @return
	 */
	public boolean delReaderBindCard(String card) {
		return sendAdminCommand(19, card);
	}

	/**
	 * 删除读写器绑定身份证所有
	 * @return
	 */
	public boolean delReaderBindSfz() {
		return sendAdminCommand(15, null);
	}

	/**
	 * 删除读写器绑定卡id所有
	 * @return
	 */
	public boolean delReaderBindCard() {
		return sendAdminCommand(14, null);
	}


	private boolean sendAdminCommand(int command, String pass) {
		RFIDReader reader = RFIDReader.getInstance();
		boolean ret = true;
		String cmd = "";

		// Codes not listed leave cmd empty, so nothing is sent and true is returned. Codes 9 and
		// 11 append a 0 to pass, which evens out an odd-length number such as an 11-digit SIM.
		switch (command) {
		case 1: //verify
			cmd = "120F" + pass;
			break;
		case 2:
			cmd = "140F" + pass;
			break;
		case 4:
			cmd = "190F" + "00";
			break;
		case 6:
			cmd = "190F" + "01";
			break;
		case 7:
			cmd = "180F" + "06";
			break;
		case 8:
			cmd = "190F" + "02" + pass;
			break;
		case 9:
			cmd = "180F" + "03" + pass + "0";//change long to low byte
			break;
		case 10:
			cmd = "190F" + "03" + pass;
			break;
		case 11:                          
			cmd = "180F" + "04" + pass + "0";//change long to low byte
			break;
		case 12:
			cmd = "190F" + "04" + pass;
			break;
		case 13:
			cmd = "180F" + "0752";
			break;
		case 14:
			cmd = "190F" + "0752";
			break;
		case 15:
			cmd = "190F" + "06";
			break;
		case 16:
			cmd = "180F" + "02" + pass;
			break;
		case 17:
			cmd = "180F" + "05" + pass;
			break;
		case 18:
			cmd = "190F" + "02" + pass;
			break;
		case 19:
			cmd = "190F" + "05" + pass;
			break;
		case 20:
			cmd = "150F";
			break;
		default:
			break;
		}

		if(!cmd.isEmpty()) {
			byte[] b = Ulitily.hexStringToByteArray(cmd);
			try {
				reader.transceive(b);

			} catch (Exception e) {
				System.err.println(e.getMessage());
				ret = false;
			}
		}
		return ret;
	}
}
