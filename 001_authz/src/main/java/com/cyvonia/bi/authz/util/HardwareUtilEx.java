package com.cyvonia.bi.authz.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 硬件信息
 */
public final class HardwareUtilEx {

	private HardwareUtilEx() {
	}

	/**
	 * 
	 * <pre>
	 * 获取当前机器的机器码
	 * 
	 * The code is the hardware address of the first active, non-loopback network interface that
	 * has one, taken in interface index order so that every call gives the same code. It is
	 * written as upper-case hex byte pairs joined by '-', e.g. 02-FC-00-00-00-01.
	 * </pre>
	 * @return String
	 * @throws SocketException 无法读取网络接口，或没有可用的网络接口
	 */
	public static String getMachineCode() throws SocketException {
		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		interfaces.sort(Comparator.comparingInt(NetworkInterface::getIndex));
		for (NetworkInterface ni : interfaces) {
			byte[] address = ni.getHardwareAddress();
			if (ni.isUp() && !ni.isLoopback() && address != null && address.length > 0) {
				StringBuilder code = new StringBuilder();
				for (byte b : address) {
					if (code.length() > 0) {
						code.append('-');
					}
					code.append(String.format("%02X", b));
				}
				return code.toString();
			}
		}
		throw new SocketException("未找到可用的网络接口");
	}
}
