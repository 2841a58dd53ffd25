package org.quickserver.net.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quickserver.util.xmlreader.BasicServerConfig;

/**
 * Replacement for QuickServer's TCP server (QuickServer is served by no registry), with the members
 * that its callers use: it listens on a port, gives each client a thread of its own, and hands
 * what the client sends to one instance of the command handler class named in the constructor.
 * It listens on the address in the system property {@code quickserver.bindAddr} (every interface
 * when unset).
 */
public class QuickServer {
	/** The service state while the server accepts clients. */
	private static final int RUNNING = 5;
	private static final int STOPPED = 0;
	private static final Logger logger = Logger.getLogger(QuickServer.class.getName());

	private final String commandHandlerName;
	private final BasicServerConfig basicConfig = new BasicServerConfig();
	private final List<Client> clients = new ArrayList<Client>();
	private int port = 9876;
	private String name = "QuickServer";
	private DataMode outMode = DataMode.STRING;
	private ClientCommandHandler commandHandler;
	private volatile ServerSocket serverSocket;

	public QuickServer(String commandHandler) {
		commandHandlerName = commandHandler;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BasicServerConfig getBasicConfig() {
		return basicConfig;
	}

	/** Sets the output data mode that each new client starts with (input is always read as BYTE). */
	public void setDefaultDataMode(DataMode dataMode, DataType dataType) throws IOException {
		// Only OUT is kept. QuickServer's default input mode is STRING, read a line at a time,
		// while this stub always reads raw bytes.
		if (dataType == DataType.OUT) {
			outMode = dataMode;
		}
	}

	public int getServiceState() {
		return serverSocket != null ? RUNNING : STOPPED;
	}

	/** Loads the command handler, binds the port and starts accepting; false when either fails. */
	public synchronized boolean startService() {
		if (serverSocket != null) {
			return false;
		}
		try {
			commandHandler = (ClientCommandHandler) Class.forName(commandHandlerName, true, QuickServer.class.getClassLoader())
					.getDeclaredConstructor().newInstance();
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			String bindAddr = System.getProperty("quickserver.bindAddr");
			ss.bind(bindAddr == null ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(bindAddr), port));
			serverSocket = ss;
		} catch (Exception e) {
			logger.log(Level.WARNING, name + " could not start on port " + port, e);
			return false;
		}
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, name);
		acceptor.setDaemon(true);
		acceptor.start();
		logger.info(name + " started on port " + port);
		return true;
	}

	/** Stops accepting and closes every client's link. */
	public synchronized boolean stopService() {
		ServerSocket ss = serverSocket;
		if (ss == null) {
			return false;
		}
		serverSocket = null;
		try {
			ss.close();
		} catch (IOException e) {
			logger.log(Level.WARNING, name + " close", e);
		}
		List<Client> open;
		synchronized (clients) {
			open = new ArrayList<Client>(clients);
		}
		for (Client client : open) {
			client.closeConnection();
		}
		return true;
	}

	private void accept() {
		ServerSocket ss;
		while ((ss = serverSocket) != null) {
			try {
				Client client = new Client(ss.accept());
				synchronized (clients) {
					clients.add(client);
				}
				Thread t = new Thread(client, name + "-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// the server socket was closed by stopService
			}
		}
	}

	/** One connected client, read on a thread of its own. */
	private class Client implements ClientHandler, Runnable {
		private final Socket socket;
		private final InputStream in;
		private final OutputStream out;
		private DataMode clientOut = outMode;
		private volatile boolean closing = false;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		public void run() {
			try {
				commandHandler.gotConnected(this);
				String command;
				while (!closing && (command = readBytes()) != null) {
					commandHandler.handleCommand(this, command);
				}
			} catch (IOException e) {
				if (!closing) {
					logger.log(Level.FINE, name + " client read", e);
				}
			} finally {
				synchronized (clients) {
					clients.remove(this);
				}
				if (!closing) {
					try {
						commandHandler.lostConnection(this);
					} catch (Exception e) {
						logger.log(Level.WARNING, name + " lostConnection", e);
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private String charset() {
			return basicConfig.getAdvancedSettings().getCharset();
		}

		/** Whatever bytes have arrived: one blocking read, then all that is already there. */
		private String readBytes() throws IOException {
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			if (n < 0) {
				return null;
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(buf, 0, n);
			while (in.available() > 0 && (n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			return data.toString(charset());
		}

		public Socket getSocket() {
			return socket;
		}

		/**
		 * DataType.IN is ignored, so input stays raw bytes; QuickServer would switch this client's
		 * input framing, reading one line per command for STRING.
		 */
		public void setDataMode(DataMode dataMode, DataType dataType) throws IOException {
			if (dataType == DataType.OUT) {
				clientOut = dataMode;
			}
		}

		public void sendClientMsg(String msg) throws IOException {
			synchronized (out) {
				out.write((clientOut == DataMode.STRING ? msg + "\r\n" : msg).getBytes(charset()));
				out.flush();
			}
		}

		public void sendSystemMsg(String msg) {
			logger.info(name + ": " + msg);
		}

		public void closeConnection() {
			if (closing) {
				return;
			}
			closing = true;
			try {
				commandHandler.closingConnection(this);
			} catch (Exception e) {
				logger.log(Level.WARNING, name + " closingConnection", e);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
