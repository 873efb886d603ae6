/*
 * Links the planner to a JavaScript side over two TCP connections on the local machine. An
 * outgoing socket to port 6969 carries messages to that side, and a server socket on SERVER_PORT
 * accepts one incoming connection, whose lines a background thread reads. run must come first,
 * because it opens the outgoing socket that send_message_to_javascript writes to. The constructor
 * only stores the planning inputs.
 */
package renbefen.simulator;

import renbefen.model.Goal;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.model.World;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.NonCondPlanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class JavaScriptSimulatorAPI {
	private ServerSocket _server;
	private Socket _java_server;
	private Socket _js_client;
	public final int SERVER_PORT = 1234;
	private State initState;
	private World world;
	private Goal goal;
	private AbstractHeuristic heur;
	private SuccessorsGenerator succsgen;
	private NonCondPlanner planner;

	public JavaScriptSimulatorAPI(State initState, World world, Goal goal, AbstractHeuristic heur, SuccessorsGenerator succsgen, final NonCondPlanner planner) {
		this.initState = initState;
		this.world = world;
		this.goal = goal;
		this.heur = heur;
		this.succsgen = succsgen;
		this.planner = planner;
	}

	public void run() {
		System.out.println("Java server started on port " + SERVER_PORT);
		try {
			_server = new ServerSocket(SERVER_PORT);
			System.out.println("Server: " + _server.getInetAddress());
			socketConnect("127.0.0.1", 6969);

			// Blocks until the JavaScript side connects; only this one connection is ever
			// accepted.
			_js_client = _server.accept();
			var js_listener = new JavaScriptListener(_js_client);
			var thread = new Thread(js_listener);
			thread.start();

			// The handshake sends "connected" and waits for one reply line, after which run
			// returns while the listener thread keeps going.
			PrintWriter out = new PrintWriter(_java_server.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(_java_server.getInputStream()));
			out.println("connected");
			String returnStr = in.readLine();
			System.out.println(returnStr);

		} catch (IOException e) {
			// A failure while connecting or accepting skips the rest of run, so no listener thread
			// is started.
			System.out.println("RenbeFen: connection error");
		} finally {
			if (_server != null) {
				try {
					// Closing the server socket stops new connections but leaves the accepted
					// client and its listener open.
					_server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void socketConnect(String ip, final int port) throws UnknownHostException, IOException {
		System.out.println("[Connecting to socket...]");
		_java_server = new Socket(ip, port);
	}

	public void send_message_to_javascript(final String content) {
		try {
			// Does nothing before run has opened the outgoing socket; each call wraps the same
			// stream in a fresh autoflushing writer.
			if (_java_server != null) {
				PrintWriter out = new PrintWriter(_java_server.getOutputStream(), true);
				out.println(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void launch() {
	}

	private class JavaScriptListener implements Runnable {
		private final Socket _js_client;

		private JavaScriptListener(Socket clientSocket) {
			this._js_client = clientSocket;
		}

		@Override
		public void run() {
			try {
				var br = new BufferedReader(new InputStreamReader(_js_client.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Loops until the client closes its end, printing every line and answering "ping"
				// with "pong" over the outgoing link.
				while ((line = br.readLine()) != null) {
					System.out.println(line);
					if (line.equals("ping")) {
						send_message_to_javascript("pong");
					} else if (line.equals("start")) {
						launch();
					}
				}
				br.close();
				_js_client.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Whether the loop ends normally or by error, the outgoing socket is closed
					// too, so later sends throw an IOException that is only printed.
					_js_client.close();
					if (_java_server != null) {
						_java_server.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
