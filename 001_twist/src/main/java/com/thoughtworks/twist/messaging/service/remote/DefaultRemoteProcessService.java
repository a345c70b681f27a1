package com.thoughtworks.twist.messaging.service.remote;

import com.thoughtworks.twist.messaging.Acknowledgment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The runner's end of the channel to the editor service: connects to the service's port on this
 * machine, reads the acknowledgment, runs it while sending each event back (and reading what the
 * service answers), and then shuts down as the acknowledgment says.
 */
public class DefaultRemoteProcessService {
	private final Integer port;

	public DefaultRemoteProcessService(Integer port) {
		this.port = port;
	}

	public void start() {
		Acknowledgment acknowledgment;
		Socket socket = null;
		try {
			// Loopback only, because the editor service listens on this machine.
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			// Create and flush the output stream before opening the input stream. Each side's
			// ObjectInputStream constructor blocks until it reads the other side's stream header,
			// so opening input first on both ends would deadlock.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			acknowledgment = (Acknowledgment) in.readObject();
			RemoteTestListener editor = new RemoteTestListener(out, in);
			acknowledgment.execute(editor, editor);
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException("Could not talk to the editor service on port " + port, e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("The editor service sent an acknowledgment of an unknown class", e);
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				// The events are sent; nothing is lost with the socket.
			}
		}
		// This runs only when the talk ended without an exception, and only after the socket is
		// closed.
		acknowledgment.shutdownStrategy().shutdown();
	}
}
