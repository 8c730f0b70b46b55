/*
 * Server side of the ISparkService binder interface: it registers itself under the interface
 * descriptor and turns each incoming transaction code into a call to one of the interface methods,
 * which a subclass implements. Every numbered case checks the interface token, reads arguments in
 * the order the caller wrote them, calls the method and writes a no-exception header followed by
 * any String result. Codes it does not handle go to Binder's own onTransact.
 */
package com.quaranix.healthcare.sparkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SparkServiceStub extends Binder implements ISparkService {
	public SparkServiceStub() {
		// Attaching under the descriptor lets queryLocalInterface with the same string return this
		// object for callers in the same process.
		this.attachInterface(this, "com.quaranix.healthcare.sparkservice.ISparkService");
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code){
		// Answers the framework's descriptor query, which needs no token check.
		case INTERFACE_TRANSACTION: {
				reply.writeString("com.quaranix.healthcare.sparkservice.ISparkService");
				return true;
			}

			case 1:{
				// enforceInterface throws SecurityException when the caller's token names another
				// interface, before any argument is read.
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				int _arg0;
				// Two ints are read in this order, so a caller must write them as the first and
				// second arguments.
				_arg0=data.readInt();
				int _arg1;
				_arg1=data.readInt();
				String _result=setAudio2(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
				}
			// Code 2 takes no arguments; like code 1 it replies with a String.
			case 2: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String _result=stopAudio2();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
				}

			case 3:{
				// Codes 3 to 14 take no arguments and return one String each.
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=playPositiveSound();
				reply.writeNoException();
				reply.writeString(result);
				return true;
				}
			case 4: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=playMediumSound();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 5: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=playCriticalSound();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 6: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=takeReading();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 7: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=runDiagnostics();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 8: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getPostResult();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 9: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getSerialNumber();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 10: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getRluValue();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 11: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=updateFirmware();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 12: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getDarkCount();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 13: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getSettings();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 14: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result = getFirmwareVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 15: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				// Codes 15, 16, 17 and 20 return nothing after the no-exception header; 15 reads
				// one long.
				long time=data.readLong();
				setClockTime(time);
				reply.writeNoException();
				return true;
			}
			case 16: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				reboot2();
				reply.writeNoException();
				return true;
			}
			case 17:{
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				boolean enable = true;
				int en=data.readInt();
				// only passing booleans as pseudo-ints so converting here to boolean
				if (en == 0) {
					enable = false;
				}
				enableAdb(enable);
				reply.writeNoException();
				return true;
			}
			case 18: {
				// Codes 18 and 19 again take no arguments and return a String.
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result=getReserved();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 19: {
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String result = getLastLogin();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 20:{
				data.enforceInterface("com.quaranix.healthcare.sparkservice.ISparkService");
				String _arg0;
				// The single String argument goes straight to setLastLogin without checks.
				_arg0=data.readString();
				setLastLogin(_arg0);
				reply.writeNoException();
				return true;
			}

		}
		// Any other code, such as 21, is passed to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
