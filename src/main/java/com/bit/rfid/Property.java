/*
 * Wraps one native property identified by pid, forwarding name, type, value and control requests
 * to native methods. Most calls hand the native status to CException.throwException, which returns
 * for zero or positive codes and throws a typed exception for negative ones, so a returned value
 * means success. The control overloads that take a ByteArrayOutputStream copy the buffer field
 * into the stream only after that check passes.
 */
package com.bit.rfid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Property {

	private int pid;
	private int errorState;
	private int flags;
	private byte[] buffer;

	public Property(int pid) throws Exception {
		this.pid = pid;
		this.errorState = CException.SUCCESS;
		this.flags = 0;
	}

	public String name() throws Exception {
		return property_name();
	}

	public int getType() throws Exception {
		int result = property_type();
		CException.throwException(result);
		return result;
	}

	public float getValue() throws Exception {
		// A negative float is treated as an error code only while errorState is below SUCCESS;
		// otherwise it is returned as an ordinary value.
		float result = property_getval();
		if ((result < 0) && (this.errorState < CException.SUCCESS)) {
			CException.throwException((int) result);
		}
		return result;
	}

	public int setValue(float value) throws Exception {
		// Returns the native status without passing it to throwException, so the caller must check
		// negative results itself.
		int result = property_setval(value);
		return result;
	}
	public int control(int cmd, int... params) throws Exception {
		int result = property_ctrl(cmd, params);
		CException.throwException(result);
		return result;
	}

	public int control(int cmd, ByteArrayInputStream in) throws Exception {
		// ByteArrayInputStream.available() counts the unread bytes, so the array receives
		// everything left in the stream.
		byte[] arguments = new byte[in.available()];
		in.read(arguments, 0, in.available());
		int result = property_ctrl_ex1(cmd, arguments);
		CException.throwException(result);
		return result;
	}

	public int control(int cmd, ByteArrayOutputStream out) throws Exception {
		int result = property_ctrl(cmd);
		CException.throwException(result);
		if(this.buffer.length > 0) {
			out.reset();
			out.write(this.buffer);
		}
		return result;
	}

	public int control(int cmd, ByteArrayInputStream in, ByteArrayOutputStream out) throws Exception {
		byte[] arguments = new byte[in.available()];
		in.read(arguments, 0, in.available());
		int result = property_ctrl_ex1(cmd, arguments);
		CException.throwException(result);
		if(this.buffer.length > 0) {
			out.reset();
			out.write(this.buffer);
		}
		return result;
	}

	public int control(int cmd, int param, ByteArrayOutputStream out) throws Exception {
		int result = property_ctrl(cmd, param);
		CException.throwException(result);
		if(this.buffer.length > 0) {
			out.reset();
			out.write(this.buffer);
		}
		return result;
	}


	private native String property_name();
	private native int property_type();
	private native float property_getval();
	private native int property_setval(float value);
	private native int property_ctrl(int cmd, int... params);
	private native int property_ctrl_ex1(int cmd, byte[] arguments);
}
