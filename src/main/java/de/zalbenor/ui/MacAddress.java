package de.zalbenor.ui;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Finds the hardware address of this machine.
 */
public class MacAddress {

	/**
	 * Returns the hardware address of the first network interface that has one.
	 * 
	 * @return the address as hex digits separated by "-", or "no_mac"
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0 && !ni.isLoopback()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// no address can be found
		}
		return "no_mac";
	}
}
