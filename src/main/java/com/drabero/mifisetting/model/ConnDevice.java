/*
 * Carries one connected client's duration, IP, hostname and MAC as Strings and lets Android pass
 * it through a Parcel. writeToParcel and CREATOR must stay in step, field for field.
 */
package com.drabero.mifisetting.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnDevice implements Parcelable {

	private String conn_duration;
	private String ip_addr;
	private String hostname;
	private String mac_addr;

	/**
	 * Parcel calls this to rebuild instances. Values carry no tags, so a new field must be written
	 * and read at the same position in both methods.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public ConnDevice createFromParcel(Parcel source) {
			// Read in the same order as writeToParcel writes
			ConnDevice connDevice = new ConnDevice();
			connDevice.setConn_duration(source.readString());
			connDevice.setHostname(source.readString());
			connDevice.setIp_addr(source.readString());
			connDevice.setMac_addr(source.readString());
			return connDevice;
		}

		@Override
		public ConnDevice[] newArray(int size) {
			return new ConnDevice[size];
		}
	};

	public String getConn_duration() {
		return conn_duration;
	}

	public void setConn_duration(String conn_duration) {
		this.conn_duration = conn_duration;
	}

	public String getIp_addr() {
		return ip_addr;
	}

	public void setIp_addr(String ip_addr) {
		this.ip_addr = ip_addr;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getMac_addr() {
		return mac_addr;
	}

	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the field declaration order; only this sequence has to
		// match the reader.
		dest.writeString(conn_duration);
		dest.writeString(hostname);
		dest.writeString(ip_addr);
		dest.writeString(mac_addr);
	}
}
