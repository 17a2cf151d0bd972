/*
 * Sends a single line command to a helper service and reads back a single integer reply. The
 * helper is reached through a filesystem local socket, or over loopback TCP if that fails. The
 * one-argument constructor does the whole exchange synchronously and always closes its sockets
 * afterwards, leaving only the reply in result. isServiceAlive uses the same connect step purely
 * as a probe.
 */
package com.talletia.backup.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ServiceClient {
	private PrintWriter writer;
	private BufferedReader reader;
	private Socket tcpSocket = null;
	private LocalSocket localSocket = null;
	/**
	 * Stays -1 whenever no reply is read, for example when both connections fail or an IOException
	 * occurs.
	 */
	private int result = -1;

	public ServiceClient() {
		super();
	}

	public ServiceClient(String down) {
		super();

		try {
			// connect never throws; if both attempts fail, both socket fields are null, writer
			// stays null and the exchange is skipped.
			this.connect();
			if (localSocket != null) {
				writer = new PrintWriter(localSocket.getOutputStream(), true);
			} else {
				if (tcpSocket != null) {
					writer = new PrintWriter(tcpSocket.getOutputStream(), true);
				}
			}

			if (writer != null) {
				// The PrintWriter was created with autoflush, so println sends the command
				// immediately.
				writer.println(down);
				if (localSocket != null) {
					reader = new BufferedReader(new InputStreamReader(
							localSocket.getInputStream()));
				} else {
					if (tcpSocket != null) {
						reader = new BufferedReader(new InputStreamReader(
								tcpSocket.getInputStream()));
					}
				}

				String recvString = reader.readLine();
				// If the peer closes the stream without replying, the result is 0, not -1. A
				// non-numeric reply throws NumberFormatException out of the constructor, and the
				// finally block still closes the sockets.
				int value = (recvString != null) ? Integer.parseInt(recvString)
						: 0;

				reader.close();
				this.result = value;
				writer.close();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			this.closeSockets();
		}
	}

	// Tries the local socket first and falls back to TCP on localhost.
	private void connect() {
		try {
			localSocket = new LocalSocket();
			LocalSocketAddress address = new LocalSocketAddress(
					"/data/system/6939",
					LocalSocketAddress.Namespace.FILESYSTEM);
			localSocket.connect(address);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the partly set up LocalSocket before trying TCP, so at most one socket is
			// ever held.
			closeSockets();
			localSocket = null;

			try {
				// The TCP fallback reaches the helper on this device (loopback) at the port named
				// like the local socket path, 6939, unless the roothelper.port setting says otherwise.
				tcpSocket = new Socket(InetAddress.getLoopbackAddress(),
						Integer.getInteger("roothelper.port", 6939));
			} catch (Exception next) {
				next.printStackTrace();
				tcpSocket = null;
			}
		}
	}

	/**
	 * Nulls each field after closing it, so repeated calls do nothing and the next connect starts
	 * fresh.
	 */
	private void closeSockets() {
		if (localSocket != null) {
			try {
				localSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			localSocket = null;
		}

		if (tcpSocket != null) {
			try {
				tcpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			tcpSocket = null;
		}
	}

	/**
	 * Returns true only if connect opened a connected socket; the finally block closes that socket
	 * even on the early returns.
	 */
	public boolean isServiceAlive() {
		boolean ret = false;

		try {
			connect();
			if (localSocket != null) {
				if (localSocket.isConnected())
					return true;
			} else {
				if (tcpSocket != null) {
					if (tcpSocket.isConnected())
						return true;
				}
			}
		} finally {
			closeSockets();
		}
		return ret;
	}

	public int getResult() {
		return result;
	}
}
