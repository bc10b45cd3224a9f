/*
 * Runnable that copies the monitor executable from the directory holding this code's location into
 * the temp directory, starts it with the setup file's base name as its argument, and then sends
 * "UPDATE" followed by the download path through ServiceConnect. A "DONE" reply exits the JVM; any
 * other reply destroys the started process, deletes the copied executable and shows an error
 * dialog over ParentFrame.
 */
package util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

import ui.ExceptionDialog;

public class UpdateWindows implements Runnable {
private final String UMFileName = "UpdateMonitor.exe";
private final Component 	ParentFrame;
private final String 		Download;

public UpdateWindows( Component aParentFrame, String aDownload )
	{
	ParentFrame = aParentFrame;
	Download = aDownload;
	}
	
private void CopyFile( String aDestFile, String aSrcFile ) throws IOException
	{
	try ( FileInputStream 	in = new FileInputStream( new File(aSrcFile) );
		FileOutputStream 	out = new FileOutputStream( new File(aDestFile) ) )
		{
		int blockSize = 8192;
		byte[] data = new byte[ blockSize ];
		int n = 0;

		while( (n=in.read(data)) > 0 ) 
			{
				out.write( data, 0, n );
			}
		}
	}

private String CopyMonitorWindows() throws IOException
	{
	// A location such as "/C:/my%20dir/app.jar" loses its leading '/', has "%20" turned into
	// spaces and '/' into '\', giving "C:\my dir\app.jar"; only "%20" is decoded.
	String sourceFile = getClass().getProtectionDomain().
		getCodeSource().getLocation().getPath().substring(1).
		replaceAll("%20", " ").replace('/', '\\');
	// Cutting after the last backslash keeps the directory, "C:\my dir\", to which the executable
	// name is appended.
	sourceFile = sourceFile.substring(0, 1+sourceFile.lastIndexOf("\\"));
	System.out.println("Source Path - '" + sourceFile );
	sourceFile += UMFileName;

	String tempdir = System.getProperty("java.io.tmpdir");
	// A separator is added only when the temp path does not already end in a backslash.
	if ( ! tempdir.endsWith( "\\" ) )
		tempdir += System.getProperty("file.separator");
	String destFile = tempdir + UMFileName;
	System.out.println("Copying Update Monitor - '" + sourceFile + 
						"', '" + destFile + "'" );
	CopyFile( destFile, sourceFile );
	return destFile;
	} // CopyMonitorWindows 

@Override
public void run() {
	Process 	theProcess = null;
	final String im;
	try{
		im = CopyMonitorWindows();
		}
	catch( IOException e )
		{
		new ExceptionDialog( e, "Update Failed\nCould not copy Update Monitor\n" +
							"Error on exec() method.");
		return;
		}

	// Takes the text after the last '/' (from the start when there is none) up to the last '.', so
	// "C:\Temp\setup_2.1.exe" gives "C:\Temp\setup_2.1".
	String WebSetupMinusExtension = Download.substring( 1 + Download.lastIndexOf('/'),
		Download.lastIndexOf('.'));
	try {
		String[] args = new String[2];
		args[0] = im;
		args[1] = WebSetupMinusExtension;
		System.out.println("Running '" + im + " " + WebSetupMinusExtension + "'" );
		theProcess = Runtime.getRuntime().exec(args);
		} 
		catch( IOException e ) 
			{
			new ExceptionDialog( e, "Update Failed\nError on exec() method - " +
								im + ", " + WebSetupMinusExtension );
			return;
			}
	ServiceConnect sc = new ServiceConnect();
	// The path is appended directly after "UPDATE" with no separator between them.
	String response = sc.SendCommand( "UPDATE" + Download );
	if ( "DONE".equals( response ) )
		{
		System.out.println("'UPDATE' worked.");
		System.out.println("Exiting the UI...");
		System.exit(0);
		}
	else // Error processing
		{
		if ( theProcess != null )
			theProcess.destroy();
		File thisFile = new File( im );
		if ( thisFile.exists() )
			new File( im ).delete();
		JOptionPane.showMessageDialog( ParentFrame, "T.O.V.A. update failed:\n." +
							response, "Update Failed", JOptionPane.ERROR_MESSAGE );
		System.out.println("'UPDATE' failed.");
		}
	}

}
