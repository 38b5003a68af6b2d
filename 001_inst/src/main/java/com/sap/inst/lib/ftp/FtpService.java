package com.sap.inst.lib.ftp;

import com.sap.inst.lib.io.StreamCopier;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Ftp service is an FTP wrapper class using the FTP URL handler built into the JDK.
 */
public class FtpService {

    /**
     * These values are appended to the URL as ";type=". "i" is binary and "a" is ASCII; "d" asks
     * for a directory listing and is used only by list and testPath.
     */
    public static final String TYPE_BIN = "i";
    public static final String TYPE_ASCII = "a";
    private static final String TYPE_DIR = "d";
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * The copy buffer for put is 8192 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 8;

    /**
     * This constructor is intentionally private, since this is an utility class, that
     * is only static methods are provided.
     */
    private FtpService() {
    }

    /**
     * Returns the FTP URL matching the specified host, user, password, URL path, and transfer type
     * parameters. The returned URL contains user info, in case a non-empty user is specified, and the
     * type field declaring the transfer type.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @param transferType Transfer type, not empty
     * @return FTP URL
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception IOException If URI syntax is incorrect
     */
    public static URL getUrl(String host, String user, String password, String urlPath, String transferType)
        throws MalformedURLException, IOException {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("Host cannot be null or empty");
        }
        if (urlPath == null || urlPath.length() == 0) {
            throw new IllegalArgumentException("URL path cannot be null or empty");
        }
        if (transferType == null || transferType.length() == 0) {
            throw new IllegalArgumentException("Transfer type cannot be null or empty");
        }
        // Any other transfer type is rejected below with IllegalArgumentException.
        if (TYPE_BIN.equals(transferType)
            || TYPE_ASCII.equals(transferType)
            || TYPE_DIR.equals(transferType)) {
            // only the folder part up to the last slash is URL-encoded, the remainder is kept as is
            String cwdUrlPath = urlPath;
            // Only the part before the last slash is encoded, slashes included. For example, "a/b
            // c/f.txt" becomes "a%2Fb%20c/f.txt". A path without a slash is used unencoded.
            int lastSlashIndex = urlPath.lastIndexOf('/');
            if (lastSlashIndex != -1) {
                String urlFolder = urlPath.substring(0, lastSlashIndex);
                urlFolder = URLEncoder.encode(urlFolder, "UTF-8").replace("+", "%20");
                String filePart = urlPath.substring(lastSlashIndex);
                cwdUrlPath = urlFolder + filePart;
            }
            // The password is only used together with a non-empty user. A password without a user
            // is dropped. Both are encoded, so that reserved characters such as '@' or '#' stay
            // inside the user info.
            String userInfo = "";
            if (user != null && user.length() > 0) {
                String encodedUser = URLEncoder.encode(user, "UTF-8").replace("+", "%20");
                if (password != null && password.length() > 0) {
                    userInfo = encodedUser + ":" + URLEncoder.encode(password, "UTF-8").replace("+", "%20");
                } else {
                    userInfo = encodedUser;
                }
            }
            String address =
                "ftp://" + (userInfo.length() > 0 ? userInfo + "@" : "") + host + "/" + cwdUrlPath + ";type=" + transferType;
            return new URL(address);
        }
        throw new IllegalArgumentException("Invalid transfer type: " + transferType);
    }

    /**
     * Puts / uplaods the file specified by the local pathname on the FTP server denoted by the
     * specified host name, user name, password, and URL path. Moreover the specified, valid transfer
     * type is used.
     * @param localPathname Local pathname of file to be put
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @param transferType Transfer type, not empty
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception FileNotFoundException If the file denoted by the local pathname does not exist
     * @exception IOException If an I/O error occurs
     */
    public static void put(String localPathname, String host, String user, String password, String urlPath, String transferType)
        throws MalformedURLException, FileNotFoundException, IOException {
        if (localPathname == null || localPathname.length() == 0) {
            throw new IllegalArgumentException("Local pathname cannot be null or empty");
        }
        // getUrl checks host, path and transfer type before any connection is opened.
        URL url = getUrl(host, user, password, urlPath, transferType);
        URLConnection conn = url.openConnection();
        InputStream fileStream = null;
        OutputStream ftpStream = null;
        try {
            fileStream = new FileInputStream(localPathname);
            ftpStream = conn.getOutputStream();
            new StreamCopier(fileStream, ftpStream, BUFFER_SIZE).copy();
        } finally {
            // The file stream is closed in its own try, so a failure closing the file still lets the
            // FTP stream be closed; that error is only printed. A failure closing the FTP stream
            // means the upload did not complete, and is thrown.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace(); // NOPMD
            }
            if (ftpStream != null) {
                ftpStream.close();
            }
        }
    }

    /**
     * Puts / uploads the specified byte array on the FTP server denoted by the specified host name, user name,
     * password, and URL path. Moreover the specified, valid transfer type is used.
     * @param bytes Byte array to be put
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @param transferType Transfer type, not empty
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception IOException If an I/O error occurs
     */
    public static void put(byte[] bytes, String host, String user, String password, String urlPath, String transferType)
        throws MalformedURLException, IOException {
        // An empty array is accepted and simply writes no bytes.
        if (bytes == null) {
            throw new NullPointerException("Byte array cannot be null");
        }
        URL url = getUrl(host, user, password, urlPath, transferType);
        URLConnection conn = url.openConnection();
        OutputStream ftpStream = null;
        try {
            ftpStream = conn.getOutputStream();
            ftpStream.write(bytes);
        } finally {
            // a failure closing the FTP stream means the upload did not complete
            if (ftpStream != null) {
                ftpStream.close();
            }
        }
    }

    /**
     * Returns the input stream for reading from the FTP server denoted by the specified host name, user name,
     * password, and URL path.  Moreover the specified, valid transfer type is used.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @param transferType Transfer type, not empty
     * @return FTP input stream
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception IOException If an I/O error occurs
     */
    public static InputStream getInputStream(String host, String user, String password, String urlPath, String transferType)
        throws MalformedURLException, IOException {
        URL url = getUrl(host, user, password, urlPath, transferType);
        // The caller owns the returned stream and must close it.
        return url.openStream();
    }

    /**
     * Returns the output stream for writing to the FTP server denoted by the specified host name, user name,
     * password, and URL path. Moreover the specified, valid transfer type is used.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @param transferType Transfer type, not empty
     * @return FTP output stream
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception IOException If an I/O error occurs
     */
    public static OutputStream getOutputStream(String host, String user, String password, String urlPath, String transferType)
        throws MalformedURLException, IOException {
        URL url = getUrl(host, user, password, urlPath, transferType);
        URLConnection conn = url.openConnection();
        // The caller owns the returned stream and must close it.
        return conn.getOutputStream();
    }

    /**
     * Returns the names of the directory entries for the expected FTP URL. Moreover this method
     * performs a cwd to the specified URL path.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param urlPath URL path, not empty
     * @return Directory contents, not null, but may be empty
     * @exception MalformedURLException If URL syntax is incorrect
     * @exception IOException If an I/O error occurs
     */
    public static String[] list(String host, String user, String password, String urlPath)
        throws MalformedURLException, IOException {
        // With type "d" the handler returns a listing. Each line read becomes one entry, exactly
        // as the server sends it, decoded as UTF-8.
        URL url = getUrl(host, user, password, urlPath, TYPE_DIR);
        List list = new ArrayList();
        BufferedReader ftpReader = null;
        try {
            ftpReader = new BufferedReader(
                new InputStreamReader(
                    url.openStream(),
                    "UTF-8"
                )
            );
            String line;
            while ((line = ftpReader.readLine()) != null) {
                list.add(line);
            }
        } finally {
            try {
                if (ftpReader != null) {
                    ftpReader.close();
                }
            } catch (Exception e) { // NOPMD
                e.printStackTrace();
            }
        }
        // An empty listing yields an empty array, never null.
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Tests if the specified FTP path is accessible by using the specified
     * host, user and password.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param path URL path, not empty
     * @return true is accessible or false otherwise
     */
    public static boolean testPath(String host, String user, String password, String path) {
        // Only an empty path throws. Invalid host or type errors from getUrl are caught below and
        // give false.
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("Path cannot be null or empty");
        }
        try {
            URL url = getUrl(host, user, password, path, TYPE_DIR);
            InputStream ftpStream = url.openStream();
            boolean emptyStream = true;
            try {
                // The path counts as accessible only if at least one byte can be read. An empty
                // file or an empty listing gives false.
                emptyStream = ftpStream.read() == -1;
            } catch (Exception e) {
                emptyStream = true;
            }
            ftpStream.close();
            return !emptyStream;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests if the specified file directory is available using the specified FTP host and credentials.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param dirPath URL path to directory, not empty
     * @return true is accessible or false otherwise
     */
    public static boolean testDirectory(String host, String user, String password, String dirPath) {
        if (dirPath == null || dirPath.length() == 0) {
            throw new IllegalArgumentException("Directory path cannot be null or empty");
        }
        boolean validPath = false;
        boolean cdDone = false;
        // The reflective client's cd is preferred. If the class is missing or any Throwable
        // occurs, cdDone stays false and the URL test below is used instead.
        if (PhantomFtpClient.available()) {
            try {
                validPath = cd(host, user, password, dirPath);
                cdDone = true;
            } catch (Throwable e) { // NOPMD
                cdDone = false;
            }
        }
        if (! cdDone) {
            // A trailing slash puts the last slash at the end of the path. getUrl then encodes the
            // whole path as the folder part, and the URL names a directory.
            if (dirPath.charAt(dirPath.length() - 1) != '/') {
                dirPath += '/';
            }
            validPath = testPath(host, user, password, dirPath);    
        }
        return validPath;
    }

    /**
     * Changes the current working directory using the built-in sun.net.ftp.FtpClient class.
     * @param host Host name, not empty
     * @param user User name
     * @param password Password
     * @param dirPath Directory path, not empty
     * @return true if the directory could be entered, otherwise false
     * @exception ClassNotFoundException If the sun.net.ftp.FtpClient built-in class is not available
     * @exception IllegalAccessException If the sun.net.ftp.FtpClient built-in class cannot be accessed
     * @exception InstantiationException If the sun.net.ftp.FtpClient built-in class cannot be instantiated
     * @exception NoSuchMethodException If the required method of the sun.net.ftp.FtpClient built-in class
     * is not available
     */
    private static boolean cd(String host, String user, String password, String dirPath)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        if (dirPath == null || dirPath.length() == 0) {
            throw new IllegalArgumentException("Directory path cannot be null or empty");
        }
        if (! PhantomFtpClient.available()) {
            // Callers check available() first, so this only guards direct use.
            throw new UnsupportedOperationException();
        }
        // the built-in client is accessed via reflection only
        PhantomFtpClient ftp = new PhantomFtpClient();
        boolean z = false;
        // An InvocationTargetException from openServer, login or cd gives false. Reflection
        // failures such as NoSuchMethodException propagate, and testDirectory then falls back to
        // testPath.
        try {
            ftp.openServer(host);
            ftp.login(user, password);
            ftp.cd(dirPath);
            z = true;
        } catch (InvocationTargetException e) {
            // the server call itself failed, e.g. the directory could not be entered
            z = false;
        } finally {
            try {
                // closeServer is attempted even when openServer failed. Its errors are only
                // printed, so they never change the result.
                ftp.closeServer();
            } catch (Throwable e) { // NOPMD
                e.printStackTrace();
            }
        }
        return z;
    }

    /**
     * Just because of testing.
     * @param args Command line parameters
     */
    public static void main(String[] args) {
    }
}
