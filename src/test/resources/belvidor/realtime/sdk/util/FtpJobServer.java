// An FTP server for DownloadApp's test (launched as a source-file program with MockFtpServer on the
// classpath): serves the given files from an in-memory file system to one user on the given port,
// writes "ready" to the given file once it listens, and stops after the given number of seconds.
//   java -cp <classpath> FtpJobServer.java <port> <user> <password> <ready file> <seconds> <path>=<text>...
import java.nio.file.Files;
import java.nio.file.Paths;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FtpJobServer
{
    public static void main(String[] args) throws Exception
    {
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(Integer.parseInt(args[0]));
        UnixFakeFileSystem file_system = new UnixFakeFileSystem();
        file_system.setCreateParentDirectoriesAutomatically(true);
        for (int i = 5; i < args.length; i++)
        {
            int equals = args[i].indexOf('=');
            file_system.add(new FileEntry(args[i].substring(0, equals), args[i].substring(equals + 1)));
        }
        server.setFileSystem(file_system);
        server.addUserAccount(new UserAccount(args[1], args[2], "/"));
        server.start();
        Files.write(Paths.get(args[3]), "ready\n".getBytes());
        Thread.sleep(Long.parseLong(args[4]) * 1000);
        server.stop();
    }
}
