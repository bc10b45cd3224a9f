/*
 * Decides whether a newer setup file is published and, if so, fetches it with its companion files
 * and passes control to a license window. check reads the installed version from the "updates"
 * resource bundle, reads a small text file at the configured URL whose contents are the setup
 * file's URL, and returns an instance only when the version in that file's name differs from the
 * installed one. download() then saves the setup file and its .sig, -license.txt and -readme.txt
 * companions into the temp directory, picks a platform Runnable, and gives it to LicenseFrame with
 * the license text. main runs this sequence with no parent component.
 */
package util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.ProgressMonitorInputStream;

import ui.LicenseFrame;

public class DownloadUpdate {

/**
 * URL of the published setup file; companion files are resolved against it, so they must sit in
 * the same directory.
 */
private final URL 			SourceURL;
private final Component 	ParentFrame;
private final String webVersionFile;

public static DownloadUpdate check( Component aFrame ) throws IOException
	{
	ResourceBundle res = ResourceBundle.getBundle("updates");
	String InstalledVersion = getCurrentVersion();
	String CurrentVersionURL = res.getString("CurrentVersionURL");
	// On Mac OS X every "/windows/" segment of the configured URL becomes "/mac/", so the Mac
	// listing is read instead.
	if ( System.getProperty("os.name").equals("Mac OS X") )
		{
		CurrentVersionURL = CurrentVersionURL.replace("/windows/", 
		                                                          "/mac/");
		}
	DownloadUpdate du = new DownloadUpdate( CurrentVersionURL, aFrame );
	System.out.println( "Web setup file - '" + du.webVersionFile + 
			"'" );
	System.out.println( "Web version - '" + du.getAvailableVersion() + 
			"'" );
	// Only an exact match, ignoring case, means up to date; any other version, older or newer,
	// yields an instance.
	if ( du.getAvailableVersion().
			equalsIgnoreCase( InstalledVersion) )
		du = null;
	return du;
	}


public static String getCurrentVersion()
	{
	ResourceBundle res = ResourceBundle.getBundle("updates");
	return res.getString("InstalledVersion");
	}

private DownloadUpdate( String aURLText, Component aFrame ) 
                                                           throws IOException
	{
	System.out.println( "PreGet - '" + aURLText + "'" );
	final URL url = new URL( aURLText );
	InputStream in = url.openStream();
	// The whole response is read and trimmed, so a trailing newline in the listing file does not
	// end up in the URL.
	String pre = readString( in, "US-ASCII" ).trim();
	SourceURL = new URL( pre );
	ParentFrame = aFrame;
	// Text after the last '/', e.g. "a/b/setup_2.1.exe" gives "setup_2.1.exe"; it names the local
	// files and carries the version.
	webVersionFile = pre.substring(1 + pre.lastIndexOf('/'));
	System.out.println("PostGet");
	}

public String getAvailableVersion()
	{
	// Drops the last extension and takes the second '_'-separated piece: "setup_2.1.exe" becomes
	// "setup_2.1", then "2.1". The name needs at least one '.' and one '_' for this to succeed.
	return webVersionFile.substring(0, webVersionFile.lastIndexOf('.')).
		split("_")[1];
	}


private void download( File dest ) throws IOException
	{
	// An existing file is reused as it is, with no check of its contents or size.
	if ( dest.exists() )
		{
		System.out.println( "'" + dest.getName() + "' exists already.");
		return;
		}
	// Resolving the bare name against SourceURL replaces that URL's last path segment.
	final URL u = new URL( SourceURL, dest.getName() );
	// downloaded under another name first, so that an interrupted download is not taken for a whole file
	final File part = new File( dest.getPath() + ".part" );
	System.out.println( "Downloading '" + dest + "'...");
	final URLConnection c = u.openConnection();
	try ( FileOutputStream out = new FileOutputStream( part );
		ProgressMonitorInputStream pm = 
						new ProgressMonitorInputStream(
							ParentFrame,
							"Downloading '" + dest.getName() + "'",
							c.getInputStream()) )
		{
		// getContentLength gives -1 when the server sends no length.
		pm.getProgressMonitor().setMaximum( c.getContentLength() );
		byte[] data = new byte[8192];
		int n = 0;
		while ( (n=pm.read(data)) > 0 )
			{
			out.write( data, 0, n );
			}
		}
	// The rename runs only after the try block has closed both streams.
	if ( !part.renameTo( dest ) )
		throw new IOException( "Could not rename '" + part + "' to '" + dest.getName() + "'" );
	} // download

private static String readString( InputStream in, String charset ) 
								throws IOException
	{
	try ( Reader r = new InputStreamReader( in, charset ) )
		{
		char[] data = new char[8192];
		StringBuilder buf = new StringBuilder();
		int n=0;
		while ( (n=r.read(data)) > 0 )
			{
			buf.append(data, 0, n);
			}
		return buf.toString();
		}
	}

public void download() throws IOException
	{
	final String tempdir = System.getProperty("java.io.tmpdir");
	System.out.println("tempdir = '" + tempdir + "'");
	final File setupFile = new File( tempdir, webVersionFile );
	download(setupFile);
	System.out.println("'" + setupFile + "' download.");
	download( new File(tempdir, webVersionFile + ".sig" ) );
	File licenseFile = new File(tempdir, webVersionFile + "-license.txt");
	download( licenseFile );
	download( new File(tempdir, webVersionFile + "-readme.txt" ) );
	
	final String sys = System.getProperty("os.name");	
	Runnable update = null;
	// On any other system update stays null and is passed to LicenseFrame as such.
	if ( sys.startsWith("Windows") )
		update = new UpdateWindows( ParentFrame, setupFile.getAbsolutePath() );
	else if ( sys.equals("Mac OS X") )
		{
		update = new UpdateMac(ParentFrame, setupFile.getAbsolutePath() );
		}
	// readString closes the stream it is given once the text is read.
	String licenseText = readString( new FileInputStream(licenseFile), "UTF-8" );
	new LicenseFrame( licenseText, update, getAvailableVersion());
	} // download


public static void main( String[] args ) throws IOException
	{
	DownloadUpdate du = DownloadUpdate.check( null );
	if ( du != null )
		du.download();
	else 
		System.out.println("Already up to date.");
	}

} // DownloadUpdate class
