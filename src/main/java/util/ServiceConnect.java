/*
 * Sends one line of text to a server on localhost port 25002 over a fresh socket for each call,
 * and returns the first line the server replies with. Failures are not thrown; they come back as a
 * string starting "ERROR - ", so callers must check the returned text.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class ServiceConnect {

/**
 * Creates a new instance of ServiceConnect
 */
public ServiceConnect() 
	{
	}

public String SendCommand( String aCommand )
	{
	PrintWriter out = null;
	BufferedReader in = null;
	Socket	serverSocket = null;
	String	rtnStatus;

	try {
		serverSocket = new Socket( "localhost", 25002 );
		System.out.println("Connected to server");
		// Autoflush makes println send the command at once, before the method blocks waiting for
		// the reply.
		out = new PrintWriter(	serverSocket.getOutputStream(),
									true);
		out.println( aCommand );
		System.out.println( "Sent command - '" + aCommand + "'" );
		in = null;
		in = new BufferedReader( 
			new InputStreamReader( serverSocket.getInputStream() ) );
		// readLine returns null if the server closes without sending a line, so the result can be
		// null.
		rtnStatus = in.readLine();
		System.out.println( "Received response = '" + rtnStatus + "'" );

		in.close();
		out.close();
		serverSocket.close();
	}
	catch (UnknownHostException e) 
		{
		rtnStatus = "ERROR - Don't know about host: 'localhost'. - " +
					  e.getMessage();
		System.err.println( rtnStatus );
		e.printStackTrace();
		}
	catch (IOException e) 
		{
		rtnStatus = "ERROR - Couldn't get I/O for the connection to host 'localhost'. - " +
					  e.getMessage();
		System.err.println( rtnStatus );
		e.printStackTrace();
		}
	return rtnStatus;
	} // SendCommand
}// class ServiceConnect
