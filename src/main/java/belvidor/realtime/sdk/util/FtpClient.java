package belvidor.realtime.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 Use the FtpClient class to implement client side access to FTP servers.
 */
public class FtpClient {
    /**
     Default port on which to connect to FTP servers (21).
     */
    public static final int DEFAULT_FTP_PORT = 21;
    /**
     * Classification returned by readReply: success, retry the same command, or failure.
     */
    private static final int FTP_SUCCESS = 1;
    private static final int FTP_TRYAGAIN = 2;
    private static final int FTP_ERROR = 3;

    private Socket data_socket = null;
    private boolean use_passive_connection = false;
    /**
     * Set when a 1xx preliminary reply arrives; the next issueCommand reads the pending final
     * reply before sending anything new.
     */
    private boolean reply_pending = false;
    private boolean binary_mode = false;

    private String username = null;
    private String password = null;
    private String last_command = null;
    private int last_reply_code;
    private String last_response_string;
    /**
     * Holds every line of the most recent reply, including all lines of a multi-line reply;
     * cleared at the start of each read.
     */
    private Vector server_response = new Vector(1);

    private Socket server_sock = null;
    private PrintStream server_output;
    private InputStream server_input;

    /**
     Instantiate a new FTP client and open a connection to the given host on the default port.
     @param host the IP address of the FTP server.
     @exception IOException if the connection could not be opened.
     */
    public FtpClient(String host) throws IOException {
        this(host, DEFAULT_FTP_PORT);
    }

    /**
     Instantiate a new FTP client and open a connection to the given host.
     @param host the IP address of the FTP server.
     @exception IOException if the connection could not be opened.
     */
    public FtpClient(String host, int port) throws IOException {
        openConnection(host, port);
    }

    /**
     Determine if the connection is open. Since the remote host may close the connection at any time, this method should always be called before a
     connection-specific method is called.
     @return true if the connection is open; false otherwise.
     */
    public boolean isConnectionOpen() {
        return getServerSocket() != null;
    }

    /**
     Get the last response from the host.
     @return a string array of the responses - one line per array element, empty if no responses received.
     */
    public String[] getLastResponse() {
        return (String[])server_response.toArray(new String[0]);
    }

    /**
     Opens a connection to the given host on the default port.
     @throws IOException if the connection could not be opened.
     */
    public void openConnection(String host) throws IOException {
        openConnection(host, DEFAULT_FTP_PORT);
    }

    /**
     Opens a connection to the given host and port.
     @throws IOException if the connection could not be opened.
     */
    public void openConnection(String host, int port) throws IOException {
        // Reopening on a live client sends QUIT and closes the old control socket first, so only
        // one control connection is held at a time.
        if (getServerSocket() != null) {
            closeServer();
        }

        server_sock = new Socket(host, port);
        // Autoflush is on, so each print of a command reaches the server without an explicit
        // flush.
        server_output = new PrintStream(new BufferedOutputStream(getServerSocket().getOutputStream()), true);
        server_input = new BufferedInputStream(getServerSocket().getInputStream());

        //make sure we got the welcome message
        if (readReply() == FTP_ERROR) {
            throw new IOException("Error: Remote host failed to provide welcome message");
        }
    }

    /**
     Closes the socket to the host and cleans up temporary resources.
     @throws IOException if the server connection could not be closed.
     */
    public void closeServer() throws IOException {
        if (isConnectionOpen()) {
            // If QUIT throws, the socket and streams are not reset, so the connection still
            // reports as open.
            issueCommand("QUIT"); //if this fails its ok - we are going offline anyway...
            // Only true if the socket field was cleared during QUIT; otherwise the socket is
            // closed below and the fields are always nulled, even when close throws.
            if (isConnectionOpen() == false) {
                return;
            }
            try {
                getServerSocket().close();
            }
            finally {
                server_sock = null;
                server_input = null;
                server_output = null;
            }
        }
    }

    /**
     Logs in to the host.
     @throws IOException if login failed.
     */
    public void login(String username, String password) throws IOException {
        if (isConnectionOpen() == false) {
            throw new IOException("Error: not connected to host");
        }

        // remember these in case they're needed later
        this.username = username;
        this.password = password;

        //enter username
        if (issueCommand("USER " + this.username) == FTP_ERROR) {
            throw new IOException("Error: User not found");
        }

        //enter pwd if specified
        if (this.password != null) {
            if (issueCommand("PASS " + this.password) == FTP_ERROR) {
                throw new IOException("Error: Wrong Password");
            }
        }
    }

    /**
     Logs in to the host.
     @throws IOException if the username was not recognised.
     */
    public void login(String username) throws IOException {
        if (isConnectionOpen() == false) {
            throw new IOException("Error: Not connected to host");
        }

        // remember these in case they're needed later
        this.username = username;

        //enter username
        if (issueCommand("USER " + username) == FTP_ERROR) {
            throw new IOException("Error: Invalid username");
        }
    }

    /**
     Gets an ascii file from FTP server. A character stream is returned. Use this method for all ascii/text downloads.
     @param filename the name of the file to retrieve.
     @return a BufferedReader stream.
     @exception IOException if retrieval fails.
     */
    public BufferedReader getAscii(String filename) throws IOException {
        Socket s = null;
        // The data socket's streams are returned without a reply check after the transfer, so the
        // server's completion reply stays unread until the next command.
        s = openDataConnection("RETR " + filename);
        try {
            return new BufferedReader(new InputStreamReader(s.getInputStream()));
        }
        catch (IOException ioe) {
            throw createIOException("Error: Couldn't open input stream for ASCII GET", ioe);
        }
    }

    /**
     Gets a binary file from FTP server. A byte stream is returned. Use this method for all binary downloads.
     @param filename The name of the file to retrieve.
     @return A BufferedInputStream.
     @exception IOException if retrieval fails.
     */
    public BufferedInputStream getBinary(String filename) throws IOException {
        Socket s = openDataConnection("RETR " + filename);

        return new BufferedInputStream(s.getInputStream());
    }

    /**
     Puts a file on FTP server in ASCII mode. A character stream is returned. Use this method for all ascii/text uploads.
     @param filename the name of the file to create and retrieve.
     @return a BufferedWriter stream.
     @exception IOException if creation/retrieval of file failed.
     */
    public BufferedWriter putAscii(String filename) throws IOException {
        Socket s = openDataConnection("STOR " + filename);
        try {
            // A 4096-character buffer means data may not reach the server until the writer is
            // flushed or closed.
            return new BufferedWriter(new OutputStreamWriter(s.getOutputStream()), 4096);
        }
        catch (IOException ioe) {
            throw createIOException("Error: Couldn't open output stream for ASCII PUT", ioe);
        }
    }

    /**
     Puts a file on FTP server in BINARY mode. A byte stream is returned. Use this method for all binary uploads.
     @param filename The name of the file to create and retrieve.
     @return A BufferedOutputStream.
     @exception IOException if creation/retrieval failed.
     */
    public BufferedOutputStream putBinary(String filename) throws IOException {
        Socket s = openDataConnection("STOR " + filename);
        try {
            return new BufferedOutputStream(s.getOutputStream());
        }
        catch (IOException ioe) {
            throw createIOException("Error: Couldn't open output stream for BINARY PUT", ioe);
        }
    }

    /**
     Gets a listing of files from the current working directory.
     @return a BufferedReader stream in which the file listing is a single column.
     @exception IOException if retrieval failed.
     */
    public BufferedReader nlist() throws IOException {
        Socket s = openDataConnection("NLST");
        try {
            return new BufferedReader(new InputStreamReader(s.getInputStream()));
        }
        catch (IOException ioe) {
            throw createIOException("Error: Couldn't open input stream for NSLIST", ioe);
        }
    }

    /**
     Gets a listing of files and their permissions from the current working directory as formatted by the LIST command.
     @return A BufferedReader stream in which the file listing is a multi-column.
     @exception IOException if retrieval failed.
     */
    public BufferedReader list() throws IOException {
        Socket s = openDataConnection("LIST");
        try {
            return new BufferedReader(new InputStreamReader(s.getInputStream()));
        }
        catch (IOException ioe) {
            throw createIOException("Error: Couldn't open input stream for LIST", ioe);
        }
    }

    /**
     Change the current working directory on the FTP server.
     @param remote_dir the name of the new directory to change to.
     @exception IOException if change failed.
     */
    public void cd(String remote_dir) throws IOException {
        issueCommandCheck("CWD " + remote_dir);
    }

    /**
     Rename a file on the FTP server.
     @param old_name the old name of the file.
     @param new_name the new name of the file.
     @exception IOException if renaming failed.
     */
    public void rename(String old_name, String new_name) throws IOException {
        issueCommandCheck("RNFR " + old_name);
        // RNTO is only sent after RNFR succeeds; a failed RNFR throws before the second command.
        issueCommandCheck("RNTO " + new_name);
    }

    /**
     Transfer site specific parameters to a server.
     @param params the site information to be sent to the FTP server.
     @exception IOException if the site command failed.
     */
    public void site(String params) throws IOException {
        issueCommandCheck("SITE " + params);
    }

    /**
     Tells FTP server to switch to binary mode.
     @exception IOException If the setting was failed.
     */
    public void binary() throws IOException {
        issueCommandCheck("TYPE I");
        // The mode flag changes only after the server accepts TYPE; a failure leaves it unchanged.
        binary_mode = true;
    }

    /**
     Tells FTP server to switch to ascii mode.
     @exception IOException If the setting was failed.
     */
    public void ascii() throws IOException {
        issueCommandCheck("TYPE A");
        binary_mode = false;
    }

    /**
     Abort current transfer.
     @exception IOException If the abort failed.
     */
    public void abort() throws IOException {
        issueCommandCheck("ABOR");
    }

    /**
     Change the current working directory to be one directory up that of the current working directory.
     @exception IOException If the change dir failed.
     */
    public void cdup() throws IOException {
        issueCommandCheck("CDUP");
    }

    /**
     Makes a direcory on the FTP server.
     There is no guarantee that the MKD command will work on a server.
     @exception IOException If the command failed.
     */
    public void mkdir(String dir_name) throws IOException {
        issueCommandCheck("MKD " + dir_name);
    }

    /**
     Removes a direcory on the FTP server.
     @exception IOException If the command failed.
     */
    public void rmdir(String dir_name) throws IOException {
        issueCommandCheck("RMD " + dir_name);
    }

    /**
     Removes a file from the FTP server.
     @exception IOException If the command failed.
     */
    public void delete(String file_name) throws IOException {
        issueCommandCheck("DELE " + file_name);
    }

    /**
     Get the current working directory (from the FTP server).
     @return the current path (where on the FTP server the user is working at)
     @exception IOException If the command failed.
     */
    public String pwd() throws IOException {
        issueCommandCheck("PWD");
        // Returns the reply text after the three-digit code, including the separator character and
        // line ending.
        return getLastResponseString();
    }

    /**
     Get the operating system type (from the FTP server).
     @exception IOException If the command failed.
     */
    public String syst() throws IOException {
        issueCommandCheck("SYST");
        return getLastResponseString();
    }

    /**
     Use either active (the default) or passive mode of data connection
     @param use_passive_connection  Setting the variable to true means that the data connection will be initiated from the client (as opposed to
     accepted by the client). Setting it to false means accepted (as opposed to initiated by the client).
     */
    public void setUsePassiveDataConnections(boolean use_passive_connection) {
        this.use_passive_connection = use_passive_connection;
    }

    /**
     Retrieve the connection type (active or passive).
     @return true if the connection  for DATA is passive (i.e. client side of the socket); false if it is active.
     */
    public boolean getUsePassiveDataConnections() {
        return use_passive_connection;
    }

    /* Read a response from the server.
     *
     * On successful exit, sets <b>last_reply_code</b> to
     * the return value. That also contains the reply code.
     * The response string is stored in <b>last_response_string<b> and
     * the response lines in <b>server_response</b>. The reply code is available
     * through the <b>getLastReplyCode</b> method. 
     *
     * @return the reply code read from the server.
     *
     * @exception IOException on any Exception.
     */
    private int readServerResponse() throws IOException {
        StringBuffer reply_buffer = new StringBuffer(32);
        int continuingCode = -1;
        int code = -1;

        // Setting the size to zero empties the vector while keeping its storage.
        server_response.setSize(0);

        try {
            int c;
            while (true) {
                if ((c = server_input.read()) != -1) {
                    if (c == '\r') {
                        // A CR not followed by LF is kept, together with the next character read;
                        // a CR LF pair is stored as a single LF.
                        if ((c = server_input.read()) != '\n') {
                            reply_buffer.append('\r');
                        }
                    }

                    reply_buffer.append((char)c);
                    // Characters are collected until LF; end of stream skips this and processes
                    // whatever partial line has been gathered.
                    if (c != '\n') {
                        continue;
                    }
                }

                // a complete line has been read, or the end of the stream has been reached
                String response = reply_buffer.toString();
                reply_buffer.setLength(0);

                try {
                    // Lines shorter than three characters throw StringIndexOutOfBounds and are
                    // skipped, unless the stream has ended, which ends the read. A non-numeric
                    // prefix gives code -1 but the line is still recorded.
                    code = Integer.parseInt(response.substring(0, 3));
                    last_response_string = response.substring(3);
                }
                catch (NumberFormatException e) {
                    code = -1;
                }
                catch (StringIndexOutOfBoundsException e) {
                    if (c == -1) {
                        break;
                    }
                    continue;
                }

                server_response.addElement(response);

                if (continuingCode != -1) {
                    // Multi-line reply rules: "123-" opens it, and only a line with the same code
                    // and no dash at position four closes it. Lines in between with other codes or
                    // dashes are kept and the loop continues.
                    if (code != continuingCode || (response.length() >= 4 && response.charAt(3) == '-')) {
                        continue;
                    }
                    else {
                        // Three digits followed by any character other than a dash marks the end of multiline message
                        continuingCode = -1;
                        break;
                    }
                }
                else {
                    // A single-line reply ends the read right away; a reply ending at end of
                    // stream without a dash also stops here.
                    if (response.length() >= 4 && response.charAt(3) == '-') {
                        continuingCode = code;
                        continue;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            throw createIOException("Error: Error reading server response", e);
        }

        // If the stream ends before any valid line arrives, the code stays -1, which readReply
        // maps to FTP_ERROR.
        last_reply_code = code;
        return last_reply_code;
    }

    /**
     Issue a command to the FTP server.
     @param cmd the command to be sent.
     */
    private void issueRawCommand(String cmd) {
        server_output.print(cmd);
    }

    /**
     Issue a command to the FTP server. As well as sending the command to the server, this method also updates <b>last_command</b> with the command being
     issued. Also, if there is a reply pending '<b>reply_pending</>' from a previous command, this command will read that reply.
     @param cmd the command to be sent.
     @return the FTP server's reply
     @exception IOException if issuing command failed or if reading reply failed.
     */
    private int issueCommand(String cmd) throws IOException {
        last_command = cmd;
        // Any 1xx reply left over from a data command is read first; otherwise its final reply
        // would be taken as the reply to this command.
        if (reply_pending) {
            reply_pending = false;
            if (readReply() == FTP_ERROR) {
                throw new IOException("Error: Error reading pending reply");
            }
            else {
                reply_pending = false;
            }
        }

        int reply;
        do {
            // The command is re-sent for as long as the reply is classed as FTP_TRYAGAIN.
            issueRawCommand(cmd + "\r\n");
            reply = readReply();
        }
        while (reply == FTP_TRYAGAIN);
        return reply;
    }

    /**
     Issue a command to the FTP server.
     If the command fails, an IOException is thrown.
     @param cmd the command to be sent.
     @exception IOException if the command was not successful.
     */
    private void issueCommandCheck(String cmd) throws IOException {
        if (issueCommand(cmd) != FTP_SUCCESS) {
            throw new IOException("Error: Command '" + cmd + "' failed");
        }
    }

    /**
     Get reply to command sent to server. As well as setting and returning the reply, the method also sets the following:
     <li><b>reply_pending</b> is set to true if the reply is not yet complete (eg. command not yet completed).
     @return one of the valid ftp_result constants representing what to do about the message that has been received from the server.
     @exception IOException if reading the sever response failed.
     */
    private int readReply() throws IOException {
        last_reply_code = readServerResponse();
        // The reply class comes from the hundreds digit, for example 227 / 100 = 2.
        switch (getLastReplyCode() / 100) {
            case 1:
                // There is no break here, so a 1xx reply also returns FTP_SUCCESS while flagging
                // that a final reply is still due.
                reply_pending = true;
            case 2:
            case 3:
                return FTP_SUCCESS;
            case 4:
            case 5:
                // A 530 before any login attempt throws; after one, it is returned as FTP_ERROR so
                // that login can report its own message.
                if (getLastReplyCode() == 530) {
                    if (username == null) {
                        throw new IOException("Error: Not logged in");
                    }
                    else {
                        return FTP_ERROR;
                    }
                }
                // Every 550 throws instead of returning, so callers that check only for FTP_ERROR
                // never see it. Other 4xx and 5xx codes fall through to FTP_ERROR.
                if (getLastReplyCode() == 550) {
                    if (getLastCommand().startsWith("PASS")) {
                        throw new IOException("Error: Wrong password");
                    }
                    else {
                        throw new IOException("Error: File not found (" + getLastCommand() + ")");
                    }
                }
            default:
                return FTP_ERROR;
        }
    }

    /**
     Open a socket connection to the FTP server.
     Depending on the value of the <b>use_passive_connection</b> variable, it will call either <b>openPassiveDataConnection</b> or
     <b>openDirectDataConnection</b> to open it.
     @param cmd the command to be run - e.g. RETR test-file.
     @exception IOException if connection was not made.

     */
    private Socket openDataConnection(String cmd) throws IOException {
        if (use_passive_connection) {
            return openPassiveDataConnection(cmd);
        }
        else {
            return openDirectDataConnection(cmd);
        }
    }

    /**
     Open a server data connection to the FTP server.
     Tries to issue the PORT command to the server with a local port to connect to. If the server successfully connects, the new socket for the data
     connection is returned.
     @param the command to be run - e.g. RETR test-file.
     @return the new socket to the server.
     @exception IOException if connection was not made.
     */
    private Socket openDirectDataConnection(String cmd) throws IOException {
        ServerSocket port_socket = null;
        String portCmd = "PORT ";
        InetAddress myAddress = null;
        byte addr[] = null;

        myAddress = getServerSocket().getLocalAddress();

        addr = myAddress.getAddress();
        try {
            // Port 0 lets the system pick a free port, and a backlog of 1 allows a single incoming
            // data connection.
            port_socket = new ServerSocket(0, 1);
        }
        catch (IOException ioe) {
            throw createIOException("Error: Failed to open local socket for data connection", ioe);
        }

        // Each address byte is masked to 0..255, giving for example "PORT 10,0,0,5," before the
        // port bytes are appended.
        for (int i = 0; i < addr.length; i++) {
            portCmd += (addr[i] & 0xFF) + ",";
        }
        // The port is sent as high and low byte: 50000 becomes 195,80, since 195*256 + 80 = 50000.
        portCmd += ((port_socket.getLocalPort() >>> 8) & 0xFF) + ","
                + (port_socket.getLocalPort() & 0xFF);

        /* Issue PORT command */
        if (issueCommand(portCmd) == FTP_ERROR) {
            port_socket.close();
            throw new IOException("Error: PORT command failed");
        }

        /* Issue command requested */
        if (issueCommand(cmd) == FTP_ERROR) {
            port_socket.close();
            throw new IOException("Error: '" + cmd + "' command failed");
        }

        /* Accept connection from server and close local socket */
        try {
            // accept blocks until the server connects back, because no timeout is set on the
            // listening socket.
            data_socket = port_socket.accept();
        }
        catch (IOException ioe) {
            throw createIOException("Error: accept() failed on local data connection", ioe);
        }
        try {
            port_socket.close();
        }
        catch (IOException ioe) {
            throw createIOException("Error: Failed to close local data connection", ioe);
        }

        return data_socket;
    }

    /**
     Open a server data connection to the FTP server.
     Tries to issue the PASV command to the server. If the server sends a valid reply, this will be parsed to determine the ipaddress and port to connect
     to. If successful, the connection's socket is returned.
     @param the command to be run - e.g. RETR test-file.
     @return the new socket for the connection
     @exception IOException if the connection didn't succeed.
     */
    private Socket openPassiveDataConnection(String cmd) throws IOException {
        Socket remote_socket = null;

        String pasv_cmd = "PASV";
        if (issueCommand(pasv_cmd) == FTP_ERROR) {
            throw new IOException("Error: PASV command failed");
        }

        // The address is taken from between the first "(" and the first ")" of the reply, for
        // example "(10,0,0,5,195,80)". A reply without parentheses makes substring throw.
        String remote_host = getLastResponseString().substring(getLastResponseString().indexOf("(") + 1, getLastResponseString().indexOf(")"));
        StringTokenizer strtok = new StringTokenizer(remote_host, ",");
        String ipstr = strtok.nextToken() + "." + strtok.nextToken() + "." + strtok.nextToken() + "." + strtok.nextToken();

        int port = 0;
        try {
            // Rebuilds the port from its two bytes: 195 << 8 | 80 = 50000. Too few tokens throws
            // NoSuchElementException, which is not converted to an IOException here.
            port = (Integer.parseInt(strtok.nextToken()) << 8) | Integer.parseInt(strtok.nextToken());
        }
        catch (NumberFormatException nfe) {
            throw createIOException("Error: Couldn't parse remote address:port in :'" + remote_host + "'", nfe);
        }

        try {
            remote_socket = new Socket(ipstr, port);
        }
        catch (IOException ioe) {
            throw createIOException("Error: Failed to socket for remote data connection", ioe);
        }

        // In passive mode the data socket is connected before the transfer command is sent, the
        // reverse of the active-mode order.
        if (issueCommand(cmd) == FTP_ERROR) {
            remote_socket.close();
            throw new IOException("Error: '" + cmd + "' command failed");
        }

        return remote_socket;
    }

    /**
     Gets the last command so it can be displayed if an exception is thrown.
     @return the command as a string.
     */
    private String getLastCommand() {
        return last_command;
    }

    /**
     Gets the server socket used by the FTP client. The value returned should be checked to see if it isnull.
     @return a socket connection for the server passed to the client.
     */
    private Socket getServerSocket() {
        return server_sock;
    }

    /**
     Gets the last reply code read from ther erver.
     @return the reply code as an integer.
     */
    private int getLastReplyCode() {
        return last_reply_code;
    }

    /**
     Gets the text of the last response from the server.
     @return the response as a string.
     */
    private String getLastResponseString() {
        return last_response_string;
    }

    private IOException createIOException(String message, Throwable cause) {
        // initCause keeps the underlying exception attached while the message stays specific to
        // the step that failed.
        return (IOException)new java.io.IOException(message).initCause(cause);
    }
}
