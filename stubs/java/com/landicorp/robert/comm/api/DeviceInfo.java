// Stand-in for the Landi communication SDK's com.landicorp.robert.comm.api.DeviceInfo.
package com.landicorp.robert.comm.api;

public class DeviceInfo {
	private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
	private String identifier;

	public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel c) {
		devChannel = c;
	}

	public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
		return devChannel;
	}

	public void setIdentifier(String id) {
		identifier = id;
	}

	public String getIdentifier() {
		return identifier;
	}
}
